/*
 * Holds the seven string attributes of a reported card: identity, issuer, manufacturer, version,
 * alias, signing public key and algorithm. Both constructors only store values. Nothing is
 * validated, trimmed or decoded, so null and out-of-format strings pass through unchanged.
 */
package com.sd.quantum.ble.modelv.zfill.request;

public class ReportCardInfoRequestBodyCard {
	// card_id:(芯片SN)模组IMEI，取值标准号段为15位，允许部分厂家有不同长度
	private String card_id;
	 // issuer:颁发证书的manufacturer
	private String issuer;
	// manufacturer:制卡厂家编号
	private String manufacturer;
	// version:[0-9]{1,3}
	private String version;
	// alias:设备别名，my self card 等
	private String alias;
	//sign_public_key:设备模组的平台证书中再签名的公钥证书，Base64编码
	private String sign_public_key;
	//alg:签名算法
	private String alg;

	public String getAlg() {
		return alg;
	}

	public String getAlias() {
		return alias;
	}

	public String getCard_id() {
		return card_id;
	}

	public String getIssuer() {
		return issuer;
	}

	public String getManufacturer() {
		return manufacturer;
	}

	public String getSign_public_key() {
		return sign_public_key;
	}

	public String getVersion() {
		return version;
	}

	public void setAlg(String alg) {
		this.alg = alg;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public void setCard_id(String card_id) {
		this.card_id = card_id;
	}

	public void setIssuer(String issuer) {
		this.issuer = issuer;
	}

	public void setManufacturer(String manufacturer) {
		this.manufacturer = manufacturer;
	}

	public void setSign_public_key(String sign_public_key) {
		this.sign_public_key = sign_public_key;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	/**
	 * Assigns each argument to the field of the same name, in parameter order. Every parameter is
	 * a String, so swapping two arguments at a call site compiles without error and silently
	 * mislabels the card.
	 */
	public ReportCardInfoRequestBodyCard(String card_id, String issuer, String manufacturer, String version,
                                         String alias, String sign_public_key, String alg) {
		super();
		this.card_id = card_id;
		this.issuer = issuer;
		this.manufacturer = manufacturer;
		this.version = version;
		this.alias = alias;
		this.sign_public_key = sign_public_key;
		this.alg = alg;
	}

	/**
	 * Leaves every field null until the setters fill it.
	 */
	public ReportCardInfoRequestBodyCard() {
		super();
	}

}
