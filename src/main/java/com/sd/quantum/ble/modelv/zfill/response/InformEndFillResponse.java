/*
 * Response envelope for the end-of-fill report: request_sn, code and msg describe the result, and
 * data carries the card ID and user name in an InformEndFillResponseBody. It only stores and
 * prints values.
 */
package com.sd.quantum.ble.modelv.zfill.response;

/**
 * 芯片注入完成后，上报芯片注入完毕信息响应
 */
public class InformEndFillResponse {

	//request_sn: 客户端随机生成的产生数据体的序列号，用于区分客户端发起的请求和异步回调请求的一致性做校验
	private String request_sn;
	
	//code: 错误码，参考错误码定义。
	private String code;
	
	//msg: 错误描述信息
	private String msg;

	//data 数据体
	private InformEndFillResponseBody data;
	public String getCode() {
		return code;
	}
	public InformEndFillResponseBody getData() {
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
	public void setData(InformEndFillResponseBody data) {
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
		// Nests the body's own toString output, so the log line shows card_id and user_name
		// inline.
		return "InformEndFillResponse{" +
				"request_sn='" + request_sn + '\'' +
				", code='" + code + '\'' +
				", msg='" + msg + '\'' +
				", data=" + data +
				'}';
	}
	/**
	 * Stores all four arguments without checks. A null data is kept and later printed as null.
	 */
	public InformEndFillResponse(String request_sn, String code, String msg, InformEndFillResponseBody data) {
		super();
		this.request_sn = request_sn;
		this.code = code;
		this.msg = msg;
		this.data = data;
	}
	public InformEndFillResponse() {
		super();
	}


}
