/*
 * Sends signed form posts and delivers their results on the main thread. The request parameters
 * get a language entry and a sign value, are serialised to JSON, Base64-encoded and sent as a
 * single form field named data. post enqueues the call on a shared client that is created on first
 * use. Responses arrive on the HTTP client's thread and are handed to the caller's callback
 * through the login manager's main-thread poster; successful bodies are Base64-decoded first.
 */
package com.velriria.sdk.util;

import android.text.TextUtils;

import com.velriria.sdk.WXJCallback;
import com.velriria.sdk.session.LoginManager;

import java.io.IOException;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class ApiClient {
    /**
     * Shared by all calls and created lazily by getHttpClient.
     */
    private static OkHttpClient httpClient = null;
    /**
     * Once set, it applies to every later post; an empty or null value keeps the client's default
     * header.
     */
    private static String userAgent;

    private static OkHttpClient getHttpClient() {
        if (httpClient == null) {
            httpClient = new OkHttpClient.Builder().build();
        }
        return httpClient;
    }

    /**
     * A non-null map is changed in place: language, when missing, and sign are both added to the
     * caller's own map.
     */
    public static RequestBody buildSignedBody(Map<String, String> arguments) {
        Map<String, String> params;
        if (arguments == null) {
            params = new HashMap<String, String>();
        } else {
            params = arguments;
        }
        if (!params.containsKey("language")) {
            params.put("language", DeviceInfo.getLanguage());
        }

        // The sign input is the values only, in key order, followed by the fixed key string. For
        // example, a=1, language=x and uid=7 give 1x7 followed by the key. The sign entry is added
        // afterwards, so it is not part of its own input.
        Map<String, String> sortMap = new TreeMap<>(new Comparator<String>() {
            @Override
            public int compare(String o1, String o2) {
                return o1.compareTo(o2);
            }
        });
        sortMap.putAll(params);
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : sortMap.entrySet()) {
            sb.append(entry.getValue());
        }

        String signSourceString = sb.append("YOUR_SIGN_KEY").toString();
        params.put("sign", DigestUtils.md5(signSourceString));


        // The whole parameter map, including sign, travels as one Base64-encoded JSON field.
        return new FormBody.Builder().
                add("data", Base64Util.encodeBase64(JsonUtils.toJson(params))).
                build();
    }

    public static void setUserAgent(String agent) {
        userAgent = agent;
    }

    public static void post(String url, HashMap<String, String> params, final WXJCallback.IRequestCallback callback) {
        Request.Builder builder = new Request.Builder().post(buildSignedBody(params)).url(url);
        if (!TextUtils.isEmpty(userAgent)) {
            // The header is replaced rather than added, so the request carries a single
            // User-Agent.
            builder.removeHeader("User-Agent").addHeader("User-Agent", userAgent);
        }
        Request request = builder.build();

        getHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Logger.logError(e.getLocalizedMessage());
                notifyFailure(e, callback);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Only status 200 counts as success; any other code closes the response and fails
                // with the status message.
                if (response.code() == 200) {
                    // Reading the body as a string consumes it and closes it.
                    String result = response.body().string();
                    notifySuccess(result, callback);
                } else {
                    response.close();
                    notifyFailure(new IOException(response.message()), callback);
                }
            }
        });
    }

    /**
     * Joins the entries as key=value pairs separated by &, in the map's own iteration order, then
     * removes the trailing &; an empty map gives an empty string. For example, {a=1, b=2} in that
     * order gives a=1&b=2.
     */
    public static String toQueryString(Map<String, String> form) {
        StringBuffer str = new StringBuffer("");
        if (!form.isEmpty()) {
            for (Map.Entry<String, String> entry : form.entrySet()) {
                str.append(entry.getKey());
                str.append("=");
                str.append(entry.getValue());
                str.append("&");
            }
            str.deleteCharAt(str.length()-1);
        }
        return str.toString();
    }

    /**
     * A null callback is skipped; otherwise the failure is delivered on the main thread.
     */
    private static void notifyFailure(final IOException e, final WXJCallback.IRequestCallback callback) {
        if (callback != null) {
            LoginManager.getInstance().postToMain(new Runnable() {
                @Override
                public void run() {
                    callback.requestFail(e);
                }
            });
        }
    }

    private static void notifySuccess(final String result, final WXJCallback.IRequestCallback callback) {
        if (callback != null) {
            LoginManager.getInstance().postToMain(new Runnable() {
                @Override
                public void run() {
                    // Decoding runs on the main thread, inside the posted task.
                    callback.requestSuccess(Base64Util.decodeBase64(result));
                }
            });
        }
    }
}
