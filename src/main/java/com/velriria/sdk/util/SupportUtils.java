/*
 * Opens support channels: either a prefilled feedback email to the game's support address, or a
 * web page in an app that handles the link.
 */
package com.velriria.sdk.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.velriria.sdk.R;
import com.velriria.sdk.session.LoginManager;
import com.velriria.sdk.session.UserAccountStore;

import de.cketti.mailto.EmailIntentBuilder;

public class SupportUtils {
    public static void sendFeedbackEmail(Context context) {
        StringBuilder sb = new StringBuilder();

        String uid = UserAccountStore.getInstance().getCurrentUid();
        if (uid != null && !("".equals(uid))) {
            sb.append(context.getString(R.string.wxj_txt_uid));
            sb.append(uid);
            sb.append("\r\n");
        }

        sb.append(DeviceInfo.getDeviceInfo(context));
        sb.append("\r\n\r\n");

        try {
            // The recipient is read from the game model at the time of the call.
            Intent intent = EmailIntentBuilder.from(context)
                    .to(LoginManager.getInstance().getGameModel().getSupportMail())
                    .body(sb.toString()).build();
            context.startActivity(intent);
        } catch (Exception e) {
            // 无法打开邮件应用时忽略
        }
    }
    /**
     * Starts a view intent for the given URL, so any app that handles the link may open it.
     */
    public static void openUrl(Context context, String website) {
        Intent fbIntent = new Intent(Intent.ACTION_VIEW,
                Uri.parse(website));
        context.startActivity(fbIntent);
    }
}
