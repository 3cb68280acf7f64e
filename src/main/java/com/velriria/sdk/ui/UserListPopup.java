/*
 * Shows the saved-account list in a popup window and reports the choice. A tap records the
 * position and forwards it to the adapter, which saves that account, and then the tap dismisses
 * the popup. The dismissal is what notifies the listener. An adapter must be set for a tap to
 * reach the account store.
 */
package com.velriria.sdk.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.velriria.sdk.R;

public class UserListPopup extends PopupWindow implements
        AdapterView.OnItemClickListener {
    private UserListAdapter adapter;
    private ListView listView;
    private UserListAdapter.OnAccountSelectedListener listener;
    /**
     * Last tapped position; it stays 0 until a row is tapped.
     */
    private int selectedPosition;
    private final Context context;
    public UserListPopup(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    private void initView() {
        View contentView = LayoutInflater.from(context).inflate(
                R.layout.wxj_layout_user_list, null);
        setContentView(contentView);
        // Focusable so the popup takes input focus while it is shown.
        setFocusable(true);
        listView = contentView
                .findViewById(R.id.account_list_view);
        listView.setOnItemClickListener(this);
    }

    private void notifySelected(int position) {
        selectedPosition = position;
        if (adapter != null) {
            adapter.selectUser(position);
        }
    }

    public void setOnAccountSelectedListener(UserListAdapter.OnAccountSelectedListener listener) {
        this.listener = listener;
    }

    public void setAdapter(UserListAdapter adapter) {
        this.adapter = adapter;
        listView.setAdapter(adapter);
    }

    /**
     * Notifies the listener on every dismissal, not only after a tap, so closing without a choice
     * reports the last recorded position.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        if (listener != null) {
            listener.onAccountSelected(selectedPosition);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // The selection is stored before dismiss so the listener receives the new position.
        notifySelected(position);
        dismiss();
    }

}
