/*
 * One mutable field with a getter, a setter and a quoting toString; csp_id stays null until set,
 * and there is no other state.
 */
package com.sd.quantum.ble.modelv.zfill.response;

/**
 * Body of the CSP info reply: the id of the key service provider (csp_id, as group members and
 * cross-CSP keys name it).
 */
public class CspInfoResponseData {
	private String csp_id;
	public String getCsp_id() {
		return csp_id;
	}
	public void setCsp_id(String csp_id) {
		this.csp_id = csp_id;
	}
	@Override
	public String toString() {
		return "CspInfoResponseData{" +
				"csp_id='" + csp_id + '\'' +
				'}';
	}
}
