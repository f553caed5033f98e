/*
 * Wraps a login request: a client-chosen serial number, the card ID, and a nested
 * UserLoginRequestDataBody holding the signed login fields. The nested body is held by reference,
 * so later changes to it show through this wrapper.
 */
package com.sd.quantum.ble.modelv.zfill.request;

/**
 * 用户登录请求数据体
 */
public class UserLoginRequestBody {

	/**
	 * request_sn: 客户端随机生成的产生数据体的序列号，用于区分客户端发起的请求和异步回调请求的一致性做校验
	 */
	private String request_sn;
	/**
	 * card_id: 合法卡的ID信息
	 */
	private String card_id;
	/**
	 * data 数据体
	 */
	private UserLoginRequestDataBody data;
	public String getCard_id() {
		return card_id;
	}
	public UserLoginRequestDataBody getData() {
		return data;
	}
	public String getRequest_sn() {
		return request_sn;
	}
	public void setCard_id(String card_id) {
		this.card_id = card_id;
	}
	public void setData(UserLoginRequestDataBody data) {
		this.data = data;
	}
	public void setRequest_sn(String request_sn) {
		this.request_sn = request_sn;
	}
	
	@Override
	public String toString() {
		// Null fields print as the text null. data is rendered through its own toString, so the
		// output includes the nested signature.
		return "UserLoginRequestBody{" +
				"request_sn='" + request_sn + '\'' +
				", card_id='" + card_id + '\'' +
				", data=" + data +
				'}';
	}
	public UserLoginRequestBody(String request_sn, String card_id, UserLoginRequestDataBody data) {
		super();
		this.request_sn = request_sn;
		this.card_id = card_id;
		this.data = data;
	}
	public UserLoginRequestBody() {
		super();
	}
}
