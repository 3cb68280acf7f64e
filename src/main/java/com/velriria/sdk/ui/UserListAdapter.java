/*
 * Feeds a list view with the saved accounts, reading the account store on every call instead of
 * keeping its own copy, so the rows always follow the store's current list. Each row shows an
 * account's display name and is highlighted when its user id matches the store's current uid.
 * selectUser saves the chosen account and redraws the rows.
 */
package com.velriria.sdk.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velriria.sdk.R;
import com.velriria.sdk.data.model.UserModel;
import com.velriria.sdk.session.UserAccountStore;
import com.velriria.sdk.util.Logger;

import java.util.Objects;

public class UserListAdapter extends BaseAdapter {
    private final LayoutInflater inflater;

    public UserListAdapter(Context context) {
        super();
        inflater = LayoutInflater.from(context);
    }

    /**
     * An index for which the store returns no account is ignored; otherwise that account is saved
     * and the rows refresh so the highlight moves.
     */
    public void selectUser(int index) {
        UserModel accountModel = UserAccountStore.getInstance().getAccount(index);
        if (accountModel != null) {
            UserAccountStore.getInstance().saveAccount(accountModel);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return UserAccountStore.getInstance().getAccounts().size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null for an empty store instead of asking it for a position.
        if (getCount() > 0) {
            return UserAccountStore.getInstance().getAccount(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView,
                        ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated once and its holder kept as the view's tag; recycled rows reuse
        // that holder instead of looking up the text view again.
        if (convertView == null) {
            holder = new ViewHolder();
            try {
                convertView = inflater.inflate(
                        R.layout.wxj_layout_user, null);
                holder.nameText = convertView
                        .findViewById(R.id.user_name);
                convertView.setTag(holder);
            }
            catch (Exception ex) {
                Logger.logError(ex.getLocalizedMessage());
            }
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        UserModel accountModel = UserAccountStore.getInstance().getAccount(position);
        if (accountModel != null) {
            try {
                holder.nameText.setText(accountModel.getShowName());
            }
            catch (Exception ex) {
                Logger.logError(ex.getLocalizedMessage());
            }
            // Both branches set a colour because a recycled row keeps the previous row's
            // background; the current account gets light grey and every other account gets white.
            if (accountModel.getUserId().equals(UserAccountStore.getInstance().getCurrentUid())) {
                Objects.requireNonNull(convertView).setBackgroundColor(0xffefeff4);
            }
            else {
                convertView.setBackgroundColor(0xffffffff);
            }
        }
        return convertView;
    }

    class ViewHolder {
        TextView nameText;
    }

    /**
     * Callback through which a popup reports the chosen list position.
     */
    public interface OnAccountSelectedListener {
        void onAccountSelected(int position);
    }
}
