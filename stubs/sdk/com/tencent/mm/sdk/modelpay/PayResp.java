/*
 * Stand-in for the Tencent WeChat SDK (billing; WeChat can't be had here). No payment is ever made:
 * the payment state lives on the backend, where orders stay unpaid unless a test marks one paid.
 */
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseResp;

/**
 * The answer to a PayReq.
 */
public class PayResp extends BaseResp {
	public String prepayId;

	@Override
	public int getType() {
		return PayReq.TYPE;
	}
}
