/*
 * Two-field payload naming the card and user whose fill was reported complete. Both are plain
 * strings set by the constructor or the setters.
 */
package com.sd.quantum.ble.modelv.zfill.response;

/**
 * 芯片注入完成后，上报芯片注入完毕信息
 */
public class InformEndFillResponseBody {
	
	/**
	 * card_id 合法卡的ID信息
	 */
	private String card_id;
	
	/**
	 * user_name信息
	 */
	private String user_name;
	public String getCard_id() {
		return card_id;
	}
	public String getUser_name() {
		return user_name;
	}
	public void setCard_id(String card_id) {
		this.card_id = card_id;
	}
	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}
	@Override
	public String toString() {
		return "InformEndFillResponseBody{" +
				"card_id='" + card_id + '\'' +
				", user_name='" + user_name + '\'' +
				'}';
	}
	/**
	 * Takes card_id first, then user_name. Both are Strings, so the compiler does not check their
	 * order.
	 */
	public InformEndFillResponseBody(String card_id, String user_name) {
		super();
		this.card_id = card_id;
		this.user_name = user_name;
	}
	public InformEndFillResponseBody() {
		super();
	}
	
	
}
