/*
 * Stand-in for the Tencent WeChat SDK (billing; WeChat can't be had here). No payment is ever made:
 * the payment state lives on the backend, where orders stay unpaid unless a test marks one paid.
 */
package com.tencent.mm.sdk.modelbase;

/**
 * WeChat's answer to a request.
 */
public abstract class BaseResp {
	public int errCode;
	public String errStr;
	public String transaction;

	public abstract int getType();

	@Override
	public String toString() {
		return getClass().getSimpleName() + "{type=" + getType() + ", errCode=" + errCode + ", errStr=" + errStr + "}";
	}
}
