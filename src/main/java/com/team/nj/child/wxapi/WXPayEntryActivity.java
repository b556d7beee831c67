/*
 * Screen that receives the payment SDK's result callback. onCreate and onNewIntent pass the
 * current intent to the SDK, which calls back onResp. On code 0, it shows a progress dialog and
 * runs resultTask to ask the server for the order state by out_trade_no; the reply reaches
 * mHandler on the main thread as message 1000. A SUCCESS reply either binds the order to a
 * preselected address through TradeAddressBind or opens HyManagerActivity tagged as a payment
 * result. Other replies show a toast and leave through tohy, and code -1 shows an error dialog.
 */
package com.team.nj.child.wxapi;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.team.child.LBSApplication;
import com.team.child.ScLog;
import com.team.child.logic.PayServices;
import com.team.child.ui.HyManagerActivity;
import com.team.nj.child.R;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
	
	private static final String TAG = "MicroMsg.SDKSample.WXPayEntryActivity";
	static ScLog log = ScLog.getInstances();
    private IWXAPI api;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_result);
    	api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
        api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes later getIntent calls return this newest intent rather than the one that
		// first launched the screen.
		setIntent(intent);
        api.handleIntent(intent, this);
	}
	
	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		log.write("onPayFinish, errCode = " + resp.errCode+",resp.errStr="+resp.errStr+","+resp.toString());
		// 5: 微信支付回调
		if (resp.getType() == 5) {

			int code = resp.errCode;
			// Only codes 0 and -1 are handled; any other code shows nothing and leaves this screen
			// open.
			if(code == 0){//付款成功，向后台查询结果
		       
		        // Kept in proDialog so that mHandler can dismiss it when the answer or an error
		        // arrives; the user may also cancel it.
		        proDialog = ProgressDialog.show(WXPayEntryActivity.this, getString(R.string.pay_result_querying), getString(R.string.waiting), true, true); 
		        resultTask p = new resultTask();
				p.execute("111");
			}else if(code == -1){
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(R.string.pay_result_callback_msg);
				builder.setMessage(getString(R.string.pay_result_callback_msg, resp.errStr +";code=" + String.valueOf(resp.errCode)));
				builder.show();
			}
		}
	}
	
	class resultTask extends AsyncTask<Object, Integer, Integer> {

		@Override
		protected Integer doInBackground(Object... params) {
            
			PayServices p = new PayServices();
			
			try {
				
				// Runs off the main thread. The server's reply for the stored trade number goes to
				// mHandler as what 1000; any exception sends -1 instead, which shows an error
				// toast and leaves through tohy.
				String result = p.queryPayResult(LBSApplication.getApplication().out_trade_no);
				
				Message m = new Message();
				m.obj = result;
				m.what = 1000;
				mHandler.sendMessage(m);
				
			} catch (Exception e) {

				e.printStackTrace();
				log.write(">>>WXPayEntryActivity " + e.getMessage());
				mHandler.sendEmptyMessage(-1);
			}
	
			return 0;
		}

	}
	
	/**
	 * Takes the trade number, then the address id. It sends 400 when the update reports success
	 * and -404 otherwise; mHandler has no case for either, so they only dismiss any open dialog.
	 */
	class TradeAddressBind extends AsyncTask<Object, Integer, Integer>{

		@Override
		protected Integer doInBackground(Object... params) {
			
			try{
				String tradeno = (String)params[0];
				String addrid = (String)params[1];
		        PayServices p = new PayServices();
		        boolean b = p.updateOrderAddr(tradeno, addrid);
		        
		        if(b){
		        	mHandler.sendEmptyMessage(400);
		        }else{
		        	mHandler.sendEmptyMessage(-404);
		        }
	        
			}catch(Exception e){
				e.printStackTrace();
				mHandler.sendEmptyMessage(-404);
			}
	        
		    return 0;
		}
		
	}
	private ProgressDialog proDialog;
	/**
	 * Created on the main thread along with the activity, so handleMessage runs there and may show
	 * toasts and start activities.
	 */
	private Handler mHandler= new Handler() {
		
		public void handleMessage(Message msg) {
			
			if (proDialog != null) {
				proDialog.dismiss();
			}
			
			switch(msg.what){
				case -500:
					tohy();
					break;
				case -1:
					Toast.makeText(WXPayEntryActivity.this, "获取后台支付结果出错", Toast.LENGTH_LONG).show();
					tohy();
					break;
					
				case 500:
					tohy();
					break;
				case 1000:
					String re= (String)msg.obj;
				
					// Matching is on trimmed, case-sensitive text; any reply other than SUCCESS,
					// NOTPAY or CLOSED is shown as a payment failure.
					if(re.trim().equals("SUCCESS")){//支付成功
						
						String selectaddressid = LBSApplication.getApplication().selectaddressid;
						
						//将订单与用户预选地址绑定
						if(selectaddressid!=null && selectaddressid.trim().length() > 0){
							log.write(">>>selectaddressid has addrid");
							// The binding runs in the background while tohy finishes this screen
							// at once, so its outcome is not shown here.
							TradeAddressBind ad = new TradeAddressBind();
						    ad.execute(LBSApplication.getApplication().out_trade_no, selectaddressid);
						    tohy();
						}else{
							log.write(">>>selectaddressid no addrid");
							if(LBSApplication.getApplication().lasthyactivity!=null){
								LBSApplication.getApplication().lasthyactivity.finish();
							}
							Intent intent = new Intent();
							intent.setClass(WXPayEntryActivity.this, HyManagerActivity.class);
							// Unlike tohy, this path tags the launch with from=pay_result.
							intent.putExtra("from", "pay_result");
							startActivity(intent);
							finish();
						}
					}else if(re.trim().equals("NOTPAY")){
						Toast.makeText(WXPayEntryActivity.this, "未支付", Toast.LENGTH_LONG).show();
						tohy();
					}else if(re.trim().equals("CLOSED")){
						Toast.makeText(WXPayEntryActivity.this, "已关闭", Toast.LENGTH_LONG).show();
						tohy();
					}else{
						Toast.makeText(WXPayEntryActivity.this, "支付失败", Toast.LENGTH_LONG).show();
						tohy();
					}
					
					break;
			}
			
		}
	};
	
	/**
	 * Finishes the activity held in lasthyactivity, if any, then starts HyManagerActivity and
	 * closes this screen.
	 */
	private void tohy(){
	   if(LBSApplication.getApplication().lasthyactivity!=null){
		   LBSApplication.getApplication().lasthyactivity.finish();
	   }	
	   Intent intent = new Intent();
	   intent.setClass(this, HyManagerActivity.class);
	   startActivity(intent);
	   finish();
	}
}
