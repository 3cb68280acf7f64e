/*
 * Keeps the accounts that have logged in on this device and the id of the current one. They are
 * stored in SharedPreferences: the list as JSON under wxj_userlist, the id under wxj_curuser. load
 * must run first, because it stores the context that persist writes through. It reads both keys
 * and moves single-account data from older flat keys into the list before deleting those keys.
 * saveAccount marks an account current, then either replaces the entry with the same user id in
 * place or appends a new one, and writes everything back.
 */
package com.velriria.sdk.session;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velriria.sdk.util.JsonUtils;
import com.velriria.sdk.util.PrefsUtils;
import com.velriria.sdk.util.StringUtils;
import com.velriria.sdk.data.model.UserModel;

import java.util.ArrayList;

public class UserAccountStore {

    private static volatile UserAccountStore instance;

    /**
     * Set only by load; persist and clearLegacyPrefs edit preferences through it.
     */
    private Context context;

    private String currentUid;     // last login uid
    private ArrayList<UserModel> accounts; // user list.

    private UserAccountStore() {
    }

    // 删除 account(uid相同)
    private void removeAccount(UserModel account) {
        // Removes only the first entry with a matching user id.
        for (int i = 0; i < accounts.size(); i++) {
            if (account.getUserId().equals(accounts.get(i).getUserId())) {
                accounts.remove(i);
                break;
            }
        }
    }

    private void loadAccounts(String accountJson) {
        Gson gson = new Gson();
        java.lang.reflect.Type type = new TypeToken<ArrayList<UserModel>>() {
        }.getType();
        // Replaces the in-memory list with the decoded one instead of merging.
        accounts = gson.fromJson(accountJson, type);
    }

    private void clearLegacyPrefs(){
        SharedPreferences.Editor editor = PrefsUtils.edit(context);
        editor.remove("wxj_lastloginname").remove("wxj_lastuid")
                .remove("wxj_token").remove("wxj_thirdnum").remove("wxj_third_0")
                .remove("wxj_bind").remove("wxj_email").remove("wxj_status");
        // commit writes synchronously before returning.
        editor.commit();
    }

    private String serializeAccounts() {
        return JsonUtils.toJson(accounts);
    }

    public static UserAccountStore getInstance() {
        if (instance == null) {
            synchronized (UserAccountStore.class) {
                if (instance == null) {
                    // Fields are filled before the instance is published, so callers never see a
                    // null list or uid.
                    UserAccountStore store = new UserAccountStore();
                    store.currentUid = "";
                    store.accounts = new ArrayList<>();
                    instance = store;
                }
            }
        }
        return instance;
    }

    // 按角标查找账号数据
    public UserModel getAccount(int position) {
        // Out-of-range positions, negatives included, give null instead of throwing.
        if (position >= 0 && position < accounts.size()) {
            return accounts.get(position);
        }
        return null;
    }

    // 按用户ID查找账号数据
    public UserModel findAccount(String uid) {
        // An empty uid or list gives null; otherwise the first entry with that id wins.
        if (accounts.size() > 0 && !TextUtils.isEmpty(uid)) {
            for (UserModel account : accounts) {
                if (uid.equals(account.getUserId())) {
                    return account;
                }
            }
        }
        return null;
    }

    public String getCurrentUid() {
        return currentUid;
    }

    /**
     * 读取上一次成功登录的数据账号
     *
     */
    public void load(Context cxt) {
        this.context = cxt;
        // A missing key reads as "", which leaves the current list as it is.
        String accountsJson = PrefsUtils.getString(cxt, "wxj_userlist", "");
        if (!StringUtils.isEmpty(accountsJson)) {
            loadAccounts(accountsJson); // 账号列表
        }
        String currentUid = PrefsUtils.getString(cxt, "wxj_curuser", "");
        if (!StringUtils.isEmpty(currentUid)) { // 之前已登录过
            setCurrentUid(currentUid);
        } else { // 检查旧格式的历史登录数据
            // Used only when no new-format current id exists.
            String lastUid = PrefsUtils.getString(cxt, "wxj_lastuid", "");
            if (!StringUtils.isEmpty(lastUid)) {  // 之前以旧格式登录过
                UserModel account = new UserModel();
                account.setUserId(lastUid);
                account.setEmail(PrefsUtils.getString(cxt, "wxj_email", ""));
                account.setToken(PrefsUtils.getString(cxt, "wxj_token", ""));
                account.setLoginName(PrefsUtils.getString(cxt, "wxj_lastloginname", ""));
                account.setFormalBind(PrefsUtils.getInt(cxt, "wxj_bind", 0));
                account.setStatus(PrefsUtils.getInt(cxt, "wxj_status", 0));
                // 存储到新的 SP 账户
                saveAccount(account);
                // 清除老数据
                clearLegacyPrefs();
            }
            // 其他情况未登录过任何账号
        }
    }

    /**
     * 添加数据账号 已经在登录页将账号加入列表
     */
    public void saveAccount(UserModel account) {
        // Set before the list update, so the persist at the end writes the new current id.
        setCurrentUid(account.getUserId());
        UserModel lastAccount = findAccount(account.getUserId());
        if (lastAccount != null) {
            updateAccount(account);
        } else {
            // No entry with this id exists, so insertAccount appends it at the end; the index 0
            // has no effect here.
            insertAccount(account, 0);
        }
    }

    /**
     * 持久化 插入账号 满足同步的规则
     *
     * @param account 要插入的账号
     * @param index      存在账号时插入的位置
     */
    public void insertAccount(UserModel account, int index) {
        UserModel oldAccount = findAccount(account.getUserId());
        if(oldAccount != null) {
            // The caller's object takes the old entry's slot. For example, with [A, B, C] and B
            // updated at index 1, removal gives [A, C] and the insert gives [A, B', C].
            removeAccount(oldAccount); // 不能改数组元素值
            accounts.add(index, account);
        } else {
            accounts.add(account);
        }
        persist();
    }

    /**
     * @return 当前账号
     */
    public UserModel getCurrentAccount() {
        // Null when no current uid is set or that id is not in the list.
        return findAccount(currentUid);
    }

    /**
     * 持久化 更新账号 满足于同步的规则
     */
    public void updateAccount(UserModel account) {
        // 找传进来的 account 之前在什么位置(如果存在)
        int index = -1;
        for (int i = 0; i < accounts.size(); i++) {
            if (account.getUserId().equals(accounts.get(i).getUserId())) {
                index = i;
                break;
            }
        }
        // Unknown ids are ignored and nothing is persisted.
        if(index != -1){
            // insertAccount 会先删除旧账号再插入到原位置
            insertAccount(account, index);
        }
    }

    public void setCurrentUid(String currentUid) {
        this.currentUid = currentUid;
    }

    public ArrayList<UserModel> getAccounts() {
        // Returns the live list; caller changes affect the store but reach storage only on the
        // next persist.
        return accounts;
    }

    public void persist() {
        SharedPreferences.Editor editor = PrefsUtils.edit(context);

        // Empty values are skipped, not written, so those keys keep their previous contents; an
        // emptied list is never saved.
        if (!StringUtils.isEmpty(currentUid)) {
            editor.putString("wxj_curuser", currentUid);
        }
        if (accounts.size() > 0) {
            editor.putString("wxj_userlist", serializeAccounts());
        }
        // The version string is written on every persist.
        editor.putString("wxj_sdkver", "1.0.0");
        editor.commit();
    }
}
