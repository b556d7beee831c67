/*
 * Stand-in for the Tencent WeChat SDK (billing; WeChat can't be had here). No payment is ever made:
 * the payment state lives on the backend, where orders stay unpaid unless a test marks one paid.
 */
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseReq;

/**
 * A payment request, filled from the order the backend signed.
 */
public class PayReq extends BaseReq {
	public static final int TYPE = 5;

	public String appId;
	public String partnerId;
	public String prepayId;
	public String packageValue;
	public String nonceStr;
	public String timeStamp;
	public String sign;

	@Override
	public int getType() {
		return TYPE;
	}
}
