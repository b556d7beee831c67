/*
 * Stand-in for the Tencent WeChat SDK (billing; WeChat can't be had here). No payment is ever made:
 * the payment state lives on the backend, where orders stay unpaid unless a test marks one paid.
 */
package com.tencent.mm.sdk.modelbase;

/**
 * A request sent to WeChat.
 */
public abstract class BaseReq {
	public String transaction;

	public abstract int getType();
}
