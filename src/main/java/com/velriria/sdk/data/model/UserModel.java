/*
 * Holds a user's account state as a mutable bean and derives two values from it. getBindStatus
 * collapses the raw status into a tourist or formal code, and getShowName uses that code to pick
 * which name to display. The raw value is still available through getStatus, so callers can read
 * either form.
 */
package com.velriria.sdk.data.model;

/**
 * 用户信息
 */
public class UserModel {
	/**
	 * BIND_STATUS_BOUND is only compared against the raw status, while the other two constants are
	 * the only values getBindStatus returns.
	 */
	private static final int BIND_STATUS_TOURIST = 0;
	private static final int BIND_STATUS_BOUND = 2;
	private static final int BIND_STATUS_FORMAL = 3;

	private String email;				// 邮箱
	private int errorCode;				// 错误码
	private String errorMessage;		// 错误信息
	private int formalBind;
	private String loginName;			// 用户名
	private String resetPwdToken;
	private String sign;
	private int status;					// 绑定状态
	private String token;
	private String tokenExpire;
	private String userId;				// 用户ID
	/**
	 * Starts at 0, the same value an unset int would have.
	 */
	private int tpOpen=0;

	/**
	 * Only a raw status of 2 maps to 3; every other value, including 0, 1 and 3 itself, maps to 0,
	 * so this method never returns 2.
	 */
	public int getBindStatus() {
		if (status == BIND_STATUS_BOUND) {
			return BIND_STATUS_FORMAL;
		} else {
			return BIND_STATUS_TOURIST;
		}
	}

	public String getEmail() {
		return email;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public int getFormalBind() {
		return formalBind;
	}

	public String getLoginName() {
		return loginName;
	}

	public String getResetPwdToken() {
		return resetPwdToken;
	}

	/**
	 * Tourist status shows loginName and formal status shows email. Because getBindStatus returns
	 * only 0 or 3, one case always matches, and the result is null whenever the chosen field is
	 * unset. For example, status 2 with email unset gives null.
	 */
	public String getShowName() {
		String showName = "";
		switch (getBindStatus()) {
		case BIND_STATUS_TOURIST:
			showName = loginName;
			break;
		case BIND_STATUS_FORMAL:
			showName = email;
			break;
		}
		return showName;
	}

	public String getSign() {
		return sign;
	}

	public int getStatus() {
		return status;
	}

	public String getToken() {
		return token;
	}

	public String getTokenExpire() {
		return tokenExpire;
	}

	public int getTpOpen() {
		return tpOpen;
	}

	public String getUserId() {
		return userId;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public void setFormalBind(int formalBind) {
		this.formalBind = formalBind;
	}

	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}

	public void setResetPwdToken(String resetPwdToken) {
		this.resetPwdToken = resetPwdToken;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public void setToken(String token) {
		this.token = token;
	}
	public void setTokenExpire(String tokenExpire) {
		this.tokenExpire = tokenExpire;
	}
	public void setTpOpen(int tpOpen) {
		this.tpOpen = tpOpen;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
}
