/*
 * Holds game configuration values as a plain mutable bean, where each field is written by its own
 * setter and read by its own getter with no validation or derived logic. Fields that are never set
 * keep the Java defaults of 0 or null, and tpOpen is given 0 explicitly.
 */
package com.velriria.sdk.data.model;

/**
 * 游戏配置
 */
public class GameModel {
	private String website;
	private String language;
	private String supportMail;
	private int errorCode;
	private String errorMessage;
	private int assativeOpen;
	private int storeStatus;
	/**
	 * The getter returns the same array reference the setter stored, so changes a caller makes to
	 * that array show through in this object.
	 */
	private int [] czmethods;
	
	public int getAssativeOpen() {
		return assativeOpen;
	}
	public int getErrorCode() {
		return errorCode;
	}
	public String getErrorMessage() {
		return errorMessage;
	}
	public int[] getCzmethods() {
		return czmethods;
	}
	public String getLanguage() {
		return language;
	}
	public int getStoreStatus() {
		return storeStatus;
	}
	public String getSupportMail() {
		return supportMail;
	}
	public String getWebsite() {
		return website;
	}
	public void setAssativeOpen(int assativeOpen) {
		this.assativeOpen = assativeOpen;
	}
	public void setCzmethods(int[] czmethods) {
		this.czmethods = czmethods;
	}
	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}
	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}
	public void setLanguage(String language) {
		this.language = language;
	}
	public void setStoreStatus(int storeStatus) {
		this.storeStatus = storeStatus;
	}
	public void setSupportMail(String supportMail) {
		this.supportMail = supportMail;
	}
	public void setWebsite(String website) {
		this.website = website;
	}
	/**
	 * Explicitly set to 0, which matches the int default, so an order never set through setTpOpen
	 * reads as 0.
	 */
	private int tpOpen=0;
	
	public int getTpOpen() {
		return tpOpen;
	}
	public void setTpOpen(int tpOpen) {
		this.tpOpen = tpOpen;
	}
}
