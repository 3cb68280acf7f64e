/*
 * Groups the listener interfaces the SDK uses to report results to callers: init, generic success
 * and fail, payment outcomes, login outcomes, and raw HTTP results, which the request tasks turn
 * into the others.
 */
package com.velriria.sdk;

import com.velriria.sdk.data.model.UserModel;

import java.io.IOException;

public class WXJCallback {

    public interface IInitCallback {

        public void initFail(String msg);

        public void initSuccess(String msg);

    }

    public interface IBaseCallback {

        public void success(String msg);

        public void fail(String msg);

    }

    public interface IPayCallBack {

        public void paySuccess(String msg);

        public void payFail(String msg);

        public void payClose(String msg);

        public void payError(String msg);

    }

    public interface ILoginCallBack {

        public void loginSuccess(UserModel user);

        public void loginFail(UserModel user);

        public void loginError();

    }

    public interface IRequestCallback {

        /**
         * Transport failures only; a parsed reply with a nonzero error code still arrives through
         * requestSuccess.
         */
        public void requestFail(IOException e);

        public void requestSuccess(String res);

    }
}
