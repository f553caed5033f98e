/*
 * Serializable payload with the card ID and a domain string. It has only the implicit empty
 * constructor and plain setters.
 */
package com.sd.quantum.ble.modelv.zfill.response;

import java.io.Serializable;

public class ReportCardInfoResponseBody implements Serializable {
	private String card_id;
	private String domain; // 扫码注入返回ECM域名，使用该域名进行注入
	public String getCard_id() {
		return card_id;
	}
	public String getDomain() {
		return domain;
	}
	public void setCard_id(String card_id) {
		this.card_id = card_id;
	}
	public void setDomain(String domain) {
		this.domain = domain;
	}
	
}
