/*
 * Response envelope for a quantum-key fill application: request_sn, code and msg describe the
 * outcome and data holds an ApplyFillKeyResponseBody. The object stores whatever references it
 * receives and does not inspect code.
 */
package com.sd.quantum.ble.modelv.zfill.response;

/**
 * 云端服务器分发申请量子密钥
 */
public class ApplyFillKeyResponse {

	// request_sn: 客户端随机生成的产生数据体的序列号，用于区分客户端发起的请求和异步回调请求的一致性做校验
	private String request_sn;

	// code: 错误码，参考错误码定义。
	private String code;

	// msg: 错误描述信息
	private String msg;

	// data: 数据信息体
	private ApplyFillKeyResponseBody data;

	public String getCode() {
		return code;
	}

	public ApplyFillKeyResponseBody getData() {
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

	public void setData(ApplyFillKeyResponseBody data) {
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
		// Delegates the payload to ApplyFillKeyResponseBody.toString. That method shortens
		// key_cipher when it exceeds 64 characters, so logging this envelope does not dump that
		// cipher whole.
		return "ApplyFillKeyResponse{" +
				"request_sn='" + request_sn + '\'' +
				", code='" + code + '\'' +
				", msg='" + msg + '\'' +
				", data=" + data +
				'}';
	}

	public ApplyFillKeyResponse(String request_sn, String code, String msg,
			ApplyFillKeyResponseBody data) {
		super();
		this.request_sn = request_sn;
		this.code = code;
		this.msg = msg;
		this.data = data;
	}

	public ApplyFillKeyResponse() {
		super();
	}



}
