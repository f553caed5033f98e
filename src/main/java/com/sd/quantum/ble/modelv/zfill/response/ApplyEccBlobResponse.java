/*
 * Response envelope for the KEM key-pair request: request_sn, code and msg at the top level, with
 * the payload in an ApplyEccBlobResponseBody. No toString is defined, so logging this object
 * prints the default Object form rather than its fields.
 */
package com.sd.quantum.ble.modelv.zfill.response;

/**
 * 获取服务端与客户端交互量子密钥时KEM密钥对服务响应参数实体
 */
public class ApplyEccBlobResponse {

	private String request_sn;
	private String code;
	private String msg;
	private ApplyEccBlobResponseBody data;
	public String getCode() {
		return code;
	}
	public ApplyEccBlobResponseBody getData() {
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
	public void setData(ApplyEccBlobResponseBody data) {
		this.data = data;
	}
	public void setMsg(String msg) {
		this.msg = msg;
	}
	public void setRequest_sn(String request_sn) {
		this.request_sn = request_sn;
	}

	public ApplyEccBlobResponse(String request_sn, String code, String msg, ApplyEccBlobResponseBody data) {
		super();
		this.request_sn = request_sn;
		this.code = code;
		this.msg = msg;
		this.data = data;
	}
	/**
	 * Leaves all four fields null.
	 */
	public ApplyEccBlobResponse() {
		super();
	}
}
