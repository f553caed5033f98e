/*
 * One mutable field with a getter, a setter and a toString that quotes it.
 */
package com.sd.quantum.ble.modelv.zfill.response;

import java.io.Serializable;

/**
 * Body of the delete-card reply: the id of the card that was deleted. Serializable like the
 * CardDelResponse that holds it.
 */
public class CardDelResponseBody implements Serializable {
	/**
	 * Stays null until setCard_id runs.
	 */
	private String card_id;
	public String getCard_id() {
		return card_id;
	}
	public void setCard_id(String card_id) {
		this.card_id = card_id;
	}
	@Override
	public String toString() {
		return "CardDelResponseBody{" +
				"card_id='" + card_id + '\'' +
				'}';
	}
}
