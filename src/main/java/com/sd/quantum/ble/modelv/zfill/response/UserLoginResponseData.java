/*
 * Serializable login payload holding the auth token and its validity period, both as strings, with
 * a fixed serialVersionUID.
 */
package com.sd.quantum.ble.modelv.zfill.response;

import java.io.Serializable;

/**
 * 用户登录响应数据体
 */
public class UserLoginResponseData implements Serializable {

	private static final long serialVersionUID = 7702862889437179732L;
	/**
	 * auth_token: 用户请求认证Token信息
	 */
	private String auth_token;
	/**
	 * valid_period: 用户请求认证Token有效期（为csp服务器建议，不强制，实际业务也可有效点以防出现处理时间差出现问题）
	 * int(s)
	 */
	private String valid_period;
	public String getAuth_token() {
		return auth_token;
	}
	/**
	 * Returns the period as text. A caller needing seconds must parse it and handle null or
	 * non-numeric values.
	 */
	public String getValid_period() {
		return valid_period;
	}
	public void setAuth_token(String auth_token) {
		this.auth_token = auth_token;
	}
	public void setValid_period(String valid_period) {
		this.valid_period = valid_period;
	}
	
	@Override
	public String toString() {
		// Prints the auth token unmasked alongside the period.
		return "UserLoginResponseData{" +
				"auth_token='" + auth_token + '\'' +
				", valid_period='" + valid_period + '\'' +
				'}';
	}

	public UserLoginResponseData(String auth_token, String valid_period) {
		super();
		this.auth_token = auth_token;
		this.valid_period = valid_period;
	}

	public UserLoginResponseData() {
		super();
	}

}
