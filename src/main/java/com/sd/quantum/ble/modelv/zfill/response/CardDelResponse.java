/*
 * Serializable response envelope for a card deletion: request_sn, code and msg plus a
 * CardDelResponseBody payload. No serialVersionUID is declared, so the JVM computes one from the
 * class shape, and any change to its members alters it.
 */
package com.sd.quantum.ble.modelv.zfill.response;

import java.io.Serializable;

public class CardDelResponse implements Serializable {
	private String request_sn;
	private String code;
	private String msg;
	private CardDelResponseBody data;
	public String getCode() {
		return code;
	}
	public CardDelResponseBody getData() {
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
	public void setData(CardDelResponseBody data) {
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
		// The payload is rendered through its own toString, or as null when absent.
		return "CardDelResponse{" +
				"request_sn='" + request_sn + '\'' +
				", code='" + code + '\'' +
				", msg='" + msg + '\'' +
				", data=" + data +
				'}';
	}

	public CardDelResponse(String request_sn, String code, String msg, CardDelResponseBody data) {
		super();
		this.request_sn = request_sn;
		this.code = code;
		this.msg = msg;
		this.data = data;
	}
	public CardDelResponse() {
		super();
	}

}
