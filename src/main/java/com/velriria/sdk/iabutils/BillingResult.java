/*
 * Holds a response code and a message with that code appended: (3, "x") gives "x (response: 3)".
 * Only code 0 counts as success.
 */
package com.velriria.sdk.iabutils;

/**
 * 谷歌支付操作结果: 响应码与信息
 */
public class BillingResult {
    private final int response;
    private final String message;

    public BillingResult(int response, String message) {
        this.response = response;
        this.message = message + " (response: " + response + ")";
    }

    public boolean isSuccess() {
        return response == BillingHelper.BILLING_RESPONSE_RESULT_OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    public String getMessage() {
        return message;
    }
}
