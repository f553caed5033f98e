/*
 * Serializable login response envelope: request_sn, code, msg and a UserLoginResponseData payload
 * carrying the auth token. The serialVersionUID is fixed, so serialized instances stay readable as
 * long as the field set stays compatible.
 */
package com.sd.quantum.ble.modelv.zfill.response;

import java.io.Serializable;

/**
 * 用户登录响应数据实体
 */
public class UserLoginResponse implements Serializable {
	private static final long serialVersionUID = -2350591276228800331L;
	
	/**
	 * request_sn: 客户端随机生成的产生数据体的序列号，用于区分客户端发起的请求和异步回调请求的一致性做校验
	 */
	private String request_sn;

	/**
	 * code: 错误码，参考错误码
	 */
	private String code = "200";
	/**
	 * msg: 错误描述信息
	 */
	private String msg;
	/**
	 * data: 数据信息体
	 */
	private UserLoginResponseData data;
	public String getCode() {
		return code;
	}
	public UserLoginResponseData getData() {
		return data;
	}
	public String getMsg() {
		return msg;
	}

	public String getRequest_sn() {
		return request_sn;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public void setData(UserLoginResponseData data) {
		this.data = data;
	}
	public void setMsg(String msg) {
		this.msg = msg;
	}
	public void setRequest_sn(String request_sn) {
		this.request_sn = request_sn;
	}
	
	@Override
	public String toString() {
		// The nested payload's toString prints the auth token in full.
		return "UserLoginResponse{" +
				"request_sn='" + request_sn + '\'' +
				", code='" + code + '\'' +
				", msg='" + msg + '\'' +
				", data=" + data +
				'}';
	}
	
	public UserLoginResponse(String request_sn, String code, String msg, UserLoginResponseData data) {
		super();
		this.request_sn = request_sn;
		this.code = code;
		this.msg = msg;
		this.data = data;
	}

	public UserLoginResponse() {
		super();
	}

}
