/*
 * Stand-in for the Tencent WeChat SDK (billing; WeChat can't be had here). No payment is ever made:
 * the payment state lives on the backend, where orders stay unpaid unless a test marks one paid.
 */
package com.tencent.mm.sdk.openapi;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

/**
 * Makes the API object. Its sendReq(PayReq) plays the WeChat app: the user comes back from the
 * payment page and WeChat starts &lt;package&gt;.wxapi.WXPayEntryActivity with its answer, which is
 * errCode -1 (no payment was made) unless a test has called answerPaidOnce.
 */
public class WXAPIFactory {
	private static boolean paidOnce;

	/** For tests only: the next payment request is answered errCode 0; the backend's order state still decides. */
	public static void answerPaidOnce() {
		paidOnce = true;
	}

	static final String EXTRA_TYPE = "_wxapi_command_type";
	static final String EXTRA_ERR_CODE = "_wxapi_baseresp_errcode";
	static final String EXTRA_ERR_STR = "_wxapi_baseresp_errstr";
	static final String EXTRA_PREPAY_ID = "_wxapi_payresp_prepayid";

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new StandInApi(context);
	}

	static class StandInApi implements IWXAPI {
		private final Context context;
		private boolean registered;

		StandInApi(Context context) {
			this.context = context;
		}

		@Override
		public boolean registerApp(String appId) {
			registered = true;
			return true;
		}

		@Override
		public boolean sendReq(BaseReq req) {
			if (!registered || !(req instanceof PayReq)) {
				return false;
			}
			PayReq pay = (PayReq) req;
			String pkg = context.getPackageName();
			Intent intent = new Intent();
			intent.setComponent(new ComponentName(pkg, pkg + ".wxapi.WXPayEntryActivity"));
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra(EXTRA_TYPE, PayReq.TYPE);
			intent.putExtra(EXTRA_ERR_CODE, paidOnce ? 0 : -1);
			intent.putExtra(EXTRA_ERR_STR, paidOnce ? "" : "未付款");
			paidOnce = false;
			intent.putExtra(EXTRA_PREPAY_ID, pay.prepayId);
			context.startActivity(intent);
			return true;
		}

		@Override
		public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
			if (intent == null || intent.getIntExtra(EXTRA_TYPE, 0) != PayReq.TYPE) {
				return false;
			}
			PayResp resp = new PayResp();
			resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, -1);
			resp.errStr = intent.getStringExtra(EXTRA_ERR_STR);
			resp.prepayId = intent.getStringExtra(EXTRA_PREPAY_ID);
			handler.onResp(resp);
			return true;
		}
	}
}
