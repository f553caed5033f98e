/*
 * Response envelope carrying request_sn, code, msg and a CspInfoResponseData payload, set through
 * the four-argument constructor or the setters.
 */
package com.sd.quantum.ble.modelv.zfill.response;

public class CspInfoResponse {
	
	private String request_sn;
	private String code;
	private String msg;
	private CspInfoResponseData data;
	public String getCode() {
		return code;
	}
	public CspInfoResponseData getData() {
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
	public void setData(CspInfoResponseData data) {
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
		// Builds a one-line summary. Null fields read as null, and data contributes whatever its
		// own toString returns.
		return "CspInfoResponse{" +
				"request_sn='" + request_sn + '\'' +
				", code='" + code + '\'' +
				", msg='" + msg + '\'' +
				", data=" + data +
				'}';
	}
	public CspInfoResponse(String request_sn, String code, String msg, CspInfoResponseData data) {
		super();
		this.request_sn = request_sn;
		this.code = code;
		this.msg = msg;
		this.data = data;
	}
	/**
	 * Leaves all fields null, for callers that fill the object through the setters.
	 */
	public CspInfoResponse() {
		super();
	}
	
	
	

}
