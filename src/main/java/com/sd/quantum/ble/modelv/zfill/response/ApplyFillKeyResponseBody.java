/*
 * Holds the fields of one encrypted quantum-key fill: handle and tag, serial and counts, several
 * cipher forms with their hashes, the apply type, algorithm, a last_fill_key value and
 * ecc_apply_token. Every field is a String filled by the seventeen-argument constructor or the
 * setters, and nothing is parsed or verified here. The only logic is toString, which prints most
 * fields in full but shortens key_cipher when it is long.
 */
package com.sd.quantum.ble.modelv.zfill.response;

/**
 * 云端服务器分发申请量子密钥（加密）
 */
public class ApplyFillKeyResponseBody {
	private String apply_token;
	private String key_tag;
	private String key_sn;
	/**
	 * key_len, key_history_len, all_apply_len and enc_key_cipher_len are kept as text. Any
	 * arithmetic on them requires the caller to parse them and to handle null.
	 */
	private String key_len;
	private String key_history_len;
	private String all_apply_len;
	private String key_cipher;
	private String enc_key_cipher;
	private String sm4_key_cipher;
	private String key_cipher_hash;
	private String enc_key_cipher_hash;
	private String enc_key_cipher_len;
	private String key_plain_hash;
	private String apply_type;
	private String alg;
	private String last_fill_key;		//APP注入时，未解密协商密钥暂存，打印用

	/**
	 * Declared apart from the other fields and passed last to the constructor, yet toString prints
	 * it right after all_apply_len.
	 */
	private String ecc_apply_token;

	public String getAlg() {
		return alg;
	}
	public String getAll_apply_len() {
		return all_apply_len;
	}
	public String getApply_token() {
		return apply_token;
	}
	public String getApply_type() {
		return apply_type;
	}

	public String getEcc_apply_token() {
		return ecc_apply_token;
	}
	public String getEnc_key_cipher() {
		return enc_key_cipher;
	}
	public String getEnc_key_cipher_hash() {
		return enc_key_cipher_hash;
	}
	public String getEnc_key_cipher_len() {
		return enc_key_cipher_len;
	}
	public String getKey_cipher() {
		return key_cipher;
	}
	public String getKey_cipher_hash() {
		return key_cipher_hash;
	}
	public String getKey_history_len() {
		return key_history_len;
	}
	public String getKey_len() {
		return key_len;
	}
	public String getKey_plain_hash() {
		return key_plain_hash;
	}
	public String getKey_sn() {
		return key_sn;
	}
	public String getKey_tag() {
		return key_tag;
	}
	public String getLast_fill_key() {
		return last_fill_key;
	}
	public String getSm4_key_cipher() {
		return sm4_key_cipher;
	}
	public void setAlg(String alg) {
		this.alg = alg;
	}
	public void setAll_apply_len(String all_apply_len) {
		this.all_apply_len = all_apply_len;
	}
	public void setApply_token(String apply_token) {
		this.apply_token = apply_token;
	}
	public void setApply_type(String apply_type) {
		this.apply_type = apply_type;
	}

	public void setEcc_apply_token(String ecc_apply_token) {
		this.ecc_apply_token = ecc_apply_token;
	}
	public void setEnc_key_cipher(String enc_key_cipher) {
		this.enc_key_cipher = enc_key_cipher;
	}

	public void setEnc_key_cipher_hash(String enc_key_cipher_hash) {
		this.enc_key_cipher_hash = enc_key_cipher_hash;
	}
	public void setEnc_key_cipher_len(String enc_key_cipher_len) {
		this.enc_key_cipher_len = enc_key_cipher_len;
	}
	public void setKey_cipher(String key_cipher) {
		this.key_cipher = key_cipher;
	}
	public void setKey_cipher_hash(String key_cipher_hash) {
		this.key_cipher_hash = key_cipher_hash;
	}
	public void setKey_history_len(String key_history_len) {
		this.key_history_len = key_history_len;
	}
	public void setKey_len(String key_len) {
		this.key_len = key_len;
	}
	public void setKey_plain_hash(String key_plain_hash) {
		this.key_plain_hash = key_plain_hash;
	}
	public void setKey_sn(String key_sn) {
		this.key_sn = key_sn;
	}
	public void setKey_tag(String key_tag) {
		this.key_tag = key_tag;
	}
	public void setLast_fill_key(String last_fill_key) {
		this.last_fill_key = last_fill_key;
	}
	public void setSm4_key_cipher(String sm4_key_cipher) {
		this.sm4_key_cipher = sm4_key_cipher;
	}
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("ApplyFillKeyResponseBody [apply_token=");
		sb.append(apply_token);
		sb.append(", key_tag=");
		sb.append(key_tag);
		sb.append(", key_sn=");
		sb.append(key_sn);
		sb.append(", key_len=");
		sb.append(key_len);
		sb.append(", key_history_len=");
		sb.append(key_history_len);
		sb.append(", all_apply_len=");
		sb.append(all_apply_len);
		sb.append(", ecc_apply_token=");
		sb.append(ecc_apply_token);
		// A key_cipher longer than 64 characters is logged as its length plus its first and last
		// 16 characters; otherwise it is appended whole, with null printed as null. For a
		// 100-character value the output shows length 100, substring(0, 16) and substring(84,
		// 100).
		try {
			// Null is mapped to length 0, which keeps the later comparison and substring bounds
			// from touching a null reference.
			int key_Cipher_Len = key_cipher == null ? 0 : key_cipher.length();
			// The 64 threshold is above 32, so the head and tail slices never overlap and both
			// substring calls stay in range.
			if (key_cipher != null && key_Cipher_Len > 64) {
				sb.append(", key_cipher length:");
				sb.append(key_Cipher_Len);
				sb.append(", key_cipher head 16 is: ");
				sb.append(key_cipher.substring(0, 16));
				sb.append(", key_cipher tail 16 is: ");
				sb.append(key_cipher.substring(key_Cipher_Len - 16, key_Cipher_Len));
			} else {
				sb.append(", key_cipher=");
				sb.append(key_cipher);
			}
		} catch (Exception e) {
		}

		// From here each remaining field is appended as-is, including enc_key_cipher and
		// sm4_key_cipher, so only key_cipher receives the shortened form.
		sb.append(", enc_key_cipher=");
		sb.append(enc_key_cipher);
		sb.append(", sm4_key_cipher=");
		sb.append(sm4_key_cipher);
		sb.append(", key_cipher_hash=");
		sb.append(key_cipher_hash);
		sb.append(", key_plain_hash=");
		sb.append(key_plain_hash);
		sb.append(", enc_key_cipher_hash=");
		sb.append(enc_key_cipher_hash);
		sb.append(", enc_key_cipher_len=");
		sb.append(enc_key_cipher_len);
		sb.append(", key_plain_hash=");
		sb.append(key_plain_hash);
		sb.append(", apply_type=");
		sb.append(apply_type);
		sb.append(", alg=");
		sb.append(alg);
		// last_fill_key is printed in full as well.
		sb.append(", last_fill_key=");
		sb.append(last_fill_key);

		sb.append("]");
		return sb.toString();
	}

	/**
	 * Parameters follow field declaration order with ecc_apply_token last. All seventeen are
	 * Strings, so a shifted argument compiles and lands in the wrong field.
	 */
	public ApplyFillKeyResponseBody(String apply_token, String key_tag, String key_sn, String key_len,
			String key_history_len, String all_apply_len, String key_cipher, String enc_key_cipher,
			String sm4_key_cipher, String key_cipher_hash, String enc_key_cipher_hash, String enc_key_cipher_len,
			String key_plain_hash, String apply_type, String alg, String last_fill_key, String ecc_apply_token) {
		super();
		this.apply_token = apply_token;
		this.key_tag = key_tag;
		this.key_sn = key_sn;
		this.key_len = key_len;
		this.key_history_len = key_history_len;
		this.all_apply_len = all_apply_len;
		this.key_cipher = key_cipher;
		this.enc_key_cipher = enc_key_cipher;
		this.sm4_key_cipher = sm4_key_cipher;
		this.key_cipher_hash = key_cipher_hash;
		this.enc_key_cipher_hash = enc_key_cipher_hash;
		this.enc_key_cipher_len = enc_key_cipher_len;
		this.key_plain_hash = key_plain_hash;
		this.apply_type = apply_type;
		this.alg = alg;
		this.last_fill_key = last_fill_key;
		this.ecc_apply_token = ecc_apply_token;
	}
	/**
	 * Leaves every field null. toString still works on such an object, printing key_cipher=null.
	 */
	public ApplyFillKeyResponseBody() {
		super();
	}


}
