package com.sd.quantum.ble.modelv.zfill.response;

/**
 * 获取服务端与客户端交互量子密钥数据接口响应缓存
 */
public class ApplyEccBlobResponseCache {

	//SDK缓存
	private String card_id; // card_id:芯片SN
	/**
	 * Declares the same fields as ApplyEccBlobResponseBody plus ecm_id, but has no accessors or
	 * constructors.
	 */
	private String apply_token; // apply_token:申请句柄，请牢记后续申请时仍使用该参数。
	private String enveloped_key_blob; // enveloped_key_blob:用户私钥信封
	private String key_len; // key_len：该申请可携带的最大量子密钥条数

	//SDK缓存
	private String ecm_id;			//芯片对应SR Key ID 号码
}
