/*
 * Payload of the KEM key-pair response: the card ID, the apply_token handle to reuse in later
 * requests, the user private-key envelope and key_len. key_len arrives as a String, so any numeric
 * use needs parsing by the caller, who must handle null or non-numeric values.
 */
package com.sd.quantum.ble.modelv.zfill.response;

/**
 * 获取服务端与客户端交互量子密钥时KEM密钥对服务响应参数
 */
public class ApplyEccBlobResponseBody {

	private String card_id; // card_id:芯片SN
	private String apply_token; // apply_token:申请句柄，请牢记后续申请时仍使用该参数。
	private String enveloped_key_blob; // enveloped_key_blob:用户私钥信封
	private String key_len; // key_len：该申请可携带的最大量子密钥条数

	
	public String getApply_token() {
		return apply_token;
	}
	public String getCard_id() {
		return card_id;
	}
	public String getEnveloped_key_blob() {
		return enveloped_key_blob;
	}
	public String getKey_len() {
		return key_len;
	}
	public void setApply_token(String apply_token) {
		this.apply_token = apply_token;
	}
	public void setCard_id(String card_id) {
		this.card_id = card_id;
	}
	public void setEnveloped_key_blob(String enveloped_key_blob) {
		this.enveloped_key_blob = enveloped_key_blob;
	}
	public void setKey_len(String key_len) {
		this.key_len = key_len;
	}
	@Override
	public String toString() {
		// Unlike ApplyFillKeyResponseBody, this prints enveloped_key_blob in full with no
		// truncation. Null fields appear as null.
		return "ApplyEccBlobResponseBody{" +
				"card_id='" + card_id + '\'' +
				", apply_token='" + apply_token + '\'' +
				", enveloped_key_blob='" + enveloped_key_blob + '\'' +
				", key_len='" + key_len + '\'' +
				'}';
	}


	/**
	 * Stores the four arguments as given, in declaration order.
	 */
	public ApplyEccBlobResponseBody(String card_id, String apply_token, String enveloped_key_blob,
			String key_len) {
		super();
		this.card_id = card_id;
		this.apply_token = apply_token;
		this.enveloped_key_blob = enveloped_key_blob;
		this.key_len = key_len;
	}
	public ApplyEccBlobResponseBody() {
		super();
	}

	
	
	


}
