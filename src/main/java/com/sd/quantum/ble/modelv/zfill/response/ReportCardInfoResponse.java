/*
 * Envelope for the card-report response with code, data, msg and request_sn. It declares no
 * constructor or toString, so it is built empty, filled through setters, and logs in the default
 * Object form.
 */
package com.sd.quantum.ble.modelv.zfill.response;

public class ReportCardInfoResponse {
	private String code;
	private ReportCardInfoResponseBody data;
	private String msg;
	private String request_sn;
	public String getCode() {
		return code;
	}
	public ReportCardInfoResponseBody getData() {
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
	public void setData(ReportCardInfoResponseBody data) {
		this.data = data;
	}
	public void setMsg(String msg) {
		this.msg = msg;
	}
	public void setRequest_sn(String request_sn) {
		this.request_sn = request_sn;
	}
}
