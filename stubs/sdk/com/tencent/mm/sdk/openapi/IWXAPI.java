/*
 * Stand-in for the Tencent WeChat SDK (billing; WeChat can't be had here). No payment is ever made:
 * the payment state lives on the backend, where orders stay unpaid unless a test marks one paid.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {
	boolean registerApp(String appId);

	boolean sendReq(BaseReq req);

	boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
