/*
 * Carries the five login fields (key type, application type, account, timestamp, signature) as
 * plain strings, filled either through the five-argument constructor or the setters. The timestamp
 * is kept as a String, so its format and unit are whatever the caller supplies.
 */
package com.sd.quantum.ble.modelv.zfill.request;

/**
 * 用户登录请求体
 */
public class UserLoginRequestDataBody {

	private String pk_type;
	private String app_type;
	private String account;
	private String timestamp;
	private String signature;
	public String getAccount() {
		return account;
	}
	public String getApp_type() {
		return app_type;
	}
	public String getPk_type() {
		return pk_type;
	}
	public String getSignature() {
		return signature;
	}
	public String getTimestamp() {
		return timestamp;
	}
	public void setAccount(String account) {
		this.account = account;
	}
	public void setApp_type(String app_type) {
		this.app_type = app_type;
	}
	public void setPk_type(String pk_type) {
		this.pk_type = pk_type;
	}
	public void setSignature(String signature) {
		this.signature = signature;
	}
	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}
	
	@Override
	public String toString() {
		// Prints every field in declaration order, the signature included. A null field appears as
		// the word null.
		return "UserLoginRequestDataBody{" +
				"pk_type='" + pk_type + '\'' +
				", app_type='" + app_type + '\'' +
				", account='" + account + '\'' +
				", timestamp='" + timestamp + '\'' +
				", signature='" + signature + '\'' +
				'}';
	}
	/**
	 * Parameters follow declaration order, which differs from the alphabetical order of the
	 * getters. All five are Strings, so a misordered call still compiles.
	 */
	public UserLoginRequestDataBody(String pk_type, String app_type, String account, String timestamp,
			String signature) {
		super();
		this.pk_type = pk_type;
		this.app_type = app_type;
		this.account = account;
		this.timestamp = timestamp;
		this.signature = signature;
	}
	public UserLoginRequestDataBody() {
		super();
	}

	
	
}
