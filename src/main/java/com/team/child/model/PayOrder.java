/*
 * Holds the five strings of one payment request: prepay_id, sign, nonce_str, timestamp and
 * out_trade_no.
 */
package com.team.child.model;

/**
 * Plain data holder; field names follow the server's JSON keys.
 */
public class PayOrder {
	private String prepay_id;
	/**
	 * Stored as set; nothing here computes sign or checks it against the other four values.
	 */
	private String sign;
	private String nonce_str;
	/**
	 * Kept as text, not as a number, so no conversion happens on set or get.
	 */
	private String timestamp;
	private String out_trade_no;

	public String getPrepay_id() {
		return prepay_id;
	}

	public void setPrepay_id(String prepay_id) {
		this.prepay_id = prepay_id;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public String getNonce_str() {
		return nonce_str;
	}

	public void setNonce_str(String nonce_str) {
		this.nonce_str = nonce_str;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	public String getOut_trade_no() {
		return out_trade_no;
	}

	public void setOut_trade_no(String out_trade_no) {
		this.out_trade_no = out_trade_no;
	}
}
