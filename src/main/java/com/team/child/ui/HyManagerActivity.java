/*
 * Shows the user's membership status, lets them pick a package from a spinner and pay for it
 * through the WeChat SDK, and attaches a delivery address to paid orders. Each network call runs
 * in an AsyncTask that posts a Message to mHandler, and mHandler switches on msg.what to update
 * views or start the next task. Buying runs from wxpaybutton to getAddressTask (100), then an
 * address choice, then payorderTask (900), then pay(). On start, querynoaddorderTask (80) looks
 * for paid orders with no address and chains getAddressTradeTask (809) into TradeAddressBind (400
 * or -404). The chosen address id and trade number live in fields on LBSApplication, so the
 * dialogs, the tasks and onActivityResult all share them.
 */
package com.team.child.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.team.child.LBSApplication;
import com.team.child.adapter.PackageSpinerAdapeter;
import com.team.child.logic.AddressServices;
import com.team.child.logic.LoginService;
import com.team.child.logic.PayServices;
import com.team.child.model.Address;
import com.team.child.model.CacheUserInfo;
import com.team.child.model.PayOrder;
import com.team.child.model.PayPackage;
import com.team.nj.child.R;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class HyManagerActivity extends Activity {
	private TextView hy_manager_textview;
	/**
	 * Replaced with a fresh request on each pay() call, so the instance built in onCreate is never
	 * sent.
	 */
	private PayReq req;
	private ImageView hypre;
	private ProgressDialog proDialog;
	private Spinner sp;
	/**
	 * Latest address list from the server; both case 100 and case 809 overwrite it, and the
	 * dialogs index into it with addressindex.
	 */
	private List<Address> addlist;
	/**
	 * Index picked in the single-choice address dialog; reset to 0 each time a dialog is built,
	 * matching the item that is checked by default.
	 */
	private int addressindex;
	/**
	 * Paid orders that have no address, from case 80; only the first element is ever bound.
	 */
	private List<PayOrder> orderlist;
	/**
	 * Created when the field is initialised, with the activity as context; the app id is
	 * registered in onCreate and again in pay().
	 */
	final IWXAPI msgApi = WXAPIFactory.createWXAPI(this, null);

	private Button wxpaybutton;
	// 所选择套餐id
	private String selectedpackageid;

	/**
	 * Created on the main thread during construction, so every reply from the background tasks is
	 * handled on the UI thread, where the views can be touched.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Dismissed before every case, so any reply ends the progress dialog that was shown
			// before its task started.
			if (proDialog != null) {
				proDialog.dismiss();
			}
			switch (msg.what) {
			case -1:
				Toast.makeText(HyManagerActivity.this, "获取会员状态信息出错", Toast.LENGTH_LONG)
						.show();
				break;
			case -15:
				Toast.makeText(HyManagerActivity.this, "获取套餐信息出错", Toast.LENGTH_LONG)
						.show();
				break;
			case -25:
				Toast.makeText(HyManagerActivity.this, "从何服务器获取预单失败",
						Toast.LENGTH_LONG).show();
				break;
			case 100:
				// 获取到地址信息
				List<Address> list = (List<Address>) msg.obj;
				addlist = list;
				// With no saved address the order is placed at once, with selectaddressid cleared
				// to an empty string.
				if (list == null || list.size() == 0) {
					LBSApplication.getApplication().selectaddressid = "";
					proDialog = ProgressDialog.show(HyManagerActivity.this,
							getString(R.string.doing),
							getString(R.string.waiting), true, true);
					// 下单
					payorderTask p = new payorderTask();
					p.execute("111");
				} else {
					// Starts at 0 because setSingleChoiceItems below checks item 0, so pressing OK
					// without tapping picks the first address.
					addressindex = 0;
					int size = list.size();
					String[] addressname = new String[size];
					for (int i = 0; i < size; i++) {
						addressname[i] = addlist.get(i).getAddress();
					}
					AlertDialog.Builder builder = new AlertDialog.Builder(
							HyManagerActivity.this);
					builder.setTitle("请选择收货地址")
							.setIcon(android.R.drawable.ic_dialog_info)
							.setSingleChoiceItems(addressname, 0,
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											addressindex = which;
										}
									})
							.setNegativeButton("取消", null)
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											if (addressindex > addlist.size()) {
												addressindex = 0;
											}
											// Kept on the application object; onActivityResult and
											// case 809 write the same field.
											LBSApplication.getApplication().selectaddressid = addlist
													.get(addressindex).getId();
											proDialog = ProgressDialog
													.show(HyManagerActivity.this,
															getString(R.string.doing),
															getString(R.string.waiting),
															true, true);
											// 下单
											payorderTask p = new payorderTask();
											p.execute("111");
										}
									}).show();
				}

				break;
			case 500:
				// 获取会员状态返回
				CacheUserInfo st = (CacheUserInfo) msg.obj;
				// Going by the branch comments below, "0" means not a member, "1" an active member
				// and "2" an expired member; any other value leaves txt empty.
				String sta = st.getApp_level();
				String txt = "";
				String begin = st.getMemberbegindat();
				// Longer date strings are cut to their first 10 characters before being joined as
				// "begin~end".
				if (begin.length() > 10) {
					begin = begin.substring(0, 10);
				}
				String end = st.getMemberexpiredate();
				if (end.length() > 10) {
					end = end.substring(0, 10);
				}
				String othertxt = begin + "~" + end;
				hy_manager_textview.setTextColor(Color.BLACK);
				String basetxt = "会员尊享服务:\n"
						+ " 1.365天在线咨询服务支持，\n"
						+ " 2.儿童健康档案管理， \n"
						+ " 3.儿童疫苗种植提醒, \n"
						+ " 4.在线测评，一年4次的健康评估与指导，\n"
						+ " 5.儿童疾病预防知道， \n"
						+ " 6.儿童心里健康，营养与运动指导， \n"
						+ " 7.儿童护理知识推送服务。";
				// Shown by default; only the active-member branch hides the pay button and the
				// package spinner.
				wxpaybutton.setVisibility(View.VISIBLE);
				sp.setVisibility(View.VISIBLE);
				if (sta.trim().equals("0")) {
					// 非会员
					txt = basetxt;
				} else if (sta.trim().equals("1")) {
					// 会员
					String username = LBSApplication.getApplication()
							.getUserName();
					txt = "尊敬的" + username
							+ "会员：\n 你所订购的会员服务周期时间\n" + "  " + othertxt
							+ "， \n十分感谢您对我们的理解与支持。\n" + basetxt;
					wxpaybutton.setVisibility(View.INVISIBLE);
					sp.setVisibility(View.INVISIBLE);
				} else if (sta.trim().equals("2")) {
					// 会员已过期
					String username = LBSApplication.getApplication()
							.getUserName();
					txt = "尊敬的" + username + "会员，您的会员协议期已过，请您尽快续费，谢谢！";
					hy_manager_textview.setTextColor(Color.RED);
				}

				hy_manager_textview.setText(txt);
				// For expired members a dialog also opens: its OK button just closes it, and its
				// other button closes this whole screen.
				if (sta.trim().equals("2")) {
					final Dialog expireDialog = new Dialog(HyManagerActivity.this,
							R.style.MyDialog);
					expireDialog.setContentView(R.layout.expiredialog);
					expireDialog.show();
					expireDialog.setCancelable(true);
					
					Button ac_ok_button = (Button) expireDialog.findViewById(R.id.ac_ok_button);
					ac_ok_button.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							expireDialog.dismiss();
						}
					});
					
					Button ac_no_button = (Button) expireDialog.findViewById(R.id.ac_no_button);
					ac_no_button.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							finish();
						}
					});
					
				}
				break;
			case 700:
				// 获取套餐返回
				List<PayPackage> l = (List<PayPackage>) msg.obj;
				PackageSpinerAdapeter adapter = new PackageSpinerAdapeter(
						HyManagerActivity.this, l);
				sp.setAdapter(adapter);
				sp.setEnabled(true);
				break;
			case 900:
				// 获取预单号与签名等信息返回
				PayOrder ord = (PayOrder) msg.obj;
				pay(ord);
				break;
			case 80:
				// 查询无地址订单
				List<PayOrder> olist = (LinkedList<PayOrder>) msg.obj;
				// A null or empty list ends the flow here; otherwise the orders are kept and the
				// address list is fetched so one can be bound.
				if (olist == null || olist.size() == 0) {
					// 否则代表没有订单，直接return
				} else {
					orderlist = olist;
					getAddressTradeTask t = new getAddressTradeTask();
					t.execute("111");
				}

				break;
			case 400:
				// 关联收货地址成功
				Toast.makeText(HyManagerActivity.this, "订单关联地址成功", Toast.LENGTH_LONG)
						.show();
				break;
			case 809:
				// 关联订单时用地址
				List<Address> addlist = (List<Address>) msg.obj;
				// The local list has the same name as the field, so the field is set explicitly
				// through the outer instance.
				HyManagerActivity.this.addlist = addlist;
				if (addlist == null || addlist.size() == 0) {
					// With no address yet, the first order's trade number is stored so that
					// onActivityResult can bind the address created in AddressEdit to it.
					String tradeno = orderlist.get(0).getOut_trade_no();
					LBSApplication.getApplication().out_trade_no = tradeno;
					// 当前没有地址需要添加
					upNoAddress();
				} else {
					addressindex = 0;
					int size = addlist.size();
					String[] addressname = new String[size];
					for (int i = 0; i < size; i++) {
						addressname[i] = HyManagerActivity.this.addlist.get(i)
								.getAddress();
					}
					AlertDialog.Builder builder = new AlertDialog.Builder(
							HyManagerActivity.this);
					builder.setTitle("请为已经支付订单选择收货地址")
							.setIcon(android.R.drawable.ic_dialog_info)
							.setSingleChoiceItems(addressname, 0,
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											addressindex = which;
										}
									})
							.setNegativeButton("取消", null)
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											if (addressindex > HyManagerActivity.this.addlist
													.size()) {
												addressindex = 0;
											}
											LBSApplication.getApplication().selectaddressid = HyManagerActivity.this.addlist
													.get(addressindex).getId();
											proDialog = ProgressDialog
													.show(HyManagerActivity.this,
															getString(R.string.doing),
															getString(R.string.waiting),
															true, true);
											// 关联订单与收货地址
											String tradeno = orderlist.get(0)
													.getOut_trade_no();
											LBSApplication.getApplication().out_trade_no = tradeno;
											TradeAddressBind ad = new TradeAddressBind();
											ad.execute(tradeno,
													LBSApplication
															.getApplication().selectaddressid);
										}
									}).show();
				}
				break;
			case -30:
				Toast.makeText(HyManagerActivity.this, "读取收货地址错误,请稍后再试", Toast.LENGTH_LONG)
						.show();
				break;
			case -404:
				Toast.makeText(HyManagerActivity.this, "订单关联地址失败", Toast.LENGTH_LONG)
						.show();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstance) {

		// Records this instance on the application before anything else in onCreate runs.
		LBSApplication.getApplication().lasthyactivity = this;

		super.onCreate(savedInstance);
		setContentView(R.layout.activity_hymanagement);
		req = new PayReq();
		msgApi.registerApp("wx_app_id_placeholder");

		hy_manager_textview = (TextView) findViewById(R.id.hy_manager_textview);
		wxpaybutton = (Button) findViewById(R.id.wxpaybutton);
		sp = (Spinner) findViewById(R.id.packagetask);
		hypre = (ImageView) findViewById(R.id.hypre);
		hypre.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				HyManagerActivity.this.finish();
			}
		});

		// Starts with an empty, disabled spinner until PackageTask answers with 700.
		PackageSpinerAdapeter adapter = new PackageSpinerAdapeter(this,
				new ArrayList<PayPackage>());
		sp.setAdapter(adapter);
		sp.setEnabled(false);
		sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				PackageSpinerAdapeter adapter = (PackageSpinerAdapeter) parent
						.getAdapter();
				PayPackage p = (PayPackage) adapter.getItem(position);
				// selectedpackageid stays null until the spinner reports a selection; payorderTask
				// sends whatever value it holds.
				selectedpackageid = p.getId();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		wxpaybutton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				proDialog = ProgressDialog.show(HyManagerActivity.this,
						getString(R.string.doing), getString(R.string.waiting),
						true, true);
				getAddressTask address = new getAddressTask();
				address.execute("111");
			}
		});

		String from = getIntent().getStringExtra("from");
		// When opened with from=pay_result, the unbound-order query is skipped and the user is
		// asked straight away to add an address.
		if (from != null && from.trim().equals("pay_result")) {
			// 当前没有地址需要添加
			upNoAddress();
		} else {
			// 查询是否存在无收货地址的订单数据
			querynoaddorderTask q = new querynoaddorderTask();
			q.execute("111");
		}

		// Membership status and the package list are fetched on every start, whichever branch ran
		// above.
		hyTask up = new hyTask();
		up.execute("111");

		PackageTask pa = new PackageTask();
		pa.execute("111");

	}

	/**
	 * Builds a payment request from the prepay id, nonce, timestamp and signature returned by
	 * payorderTask; packageValue is the fixed "Sign=WXPay" string that the SDK's app payment uses.
	 */
	public void pay(PayOrder ord) {
		msgApi.registerApp("wx_app_id_placeholder");
		req = new PayReq();
		req.appId = "wx_app_id_placeholder";
		req.partnerId = "partner_id_placeholder";
		req.prepayId = ord.getPrepay_id();

		req.packageValue = "Sign=WXPay";
		req.nonceStr = ord.getNonce_str();

		req.timeStamp = ord.getTimestamp();
		req.sign = ord.getSign();

		msgApi.sendReq(req);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK is handled, with request codes ignored; the returned "addrid" extra is
		// bound to the trade number stored earlier by payorderTask or by case 809.
		switch (resultCode) {
		case Activity.RESULT_OK:
			Bundle bundle = data.getExtras();
			String id = bundle.getString("addrid");
			LBSApplication.getApplication().selectaddressid = id;
			TradeAddressBind ad = new TradeAddressBind();
			ad.execute(LBSApplication.getApplication().out_trade_no, id);
			break;

		}
	}

	/**
	 * Confirming opens AddressEdit with from=trade through startActivityForResult with request
	 * code 0, so the new address comes back through onActivityResult; cancelling does nothing.
	 */
	private void upNoAddress() {
		Dialog alertDialog = new AlertDialog.Builder(this).setTitle("无收货地址")
				.setMessage("您还没有设置收货地址，点击确认进行收货地址设置？")
				.setIcon(R.drawable.ic_launcher)
				.setPositiveButton("确认", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// 去绑定地址
						Intent bintent = new Intent(HyManagerActivity.this,
								AddressEdit.class);
						bintent.putExtra("from", "trade");
						startActivityForResult(bintent, 0);
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// 点击“取消”后不做任何操作
					}
				}).create();// 创建对话框
		alertDialog.show();// 显示对话框

	}

	/**
	 * Posts 700 with the package list, or -15 on any exception; the Integer result is not used.
	 */
	class PackageTask extends AsyncTask<Object, Integer, Integer> {

		@Override
		protected Integer doInBackground(Object... params) {
			PayServices pay = new PayServices();
			try {
				List<PayPackage> list = pay.getPackage();
				Message m = new Message();
				m.obj = list;
				m.what = 700;
				mHandler.sendMessage(m);
			} catch (Exception e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(-15);
			}
			return 0;
		}

	}

	/**
	 * Looks up the current user by uid and posts 500 with the result, or -1 on any exception.
	 */
	class hyTask extends AsyncTask<Object, Integer, Integer> {

		@Override
		protected Integer doInBackground(Object... params) {
			LoginService l = new LoginService();
			CacheUserInfo t = new CacheUserInfo();
			t.setUid(LBSApplication.getApplication().getUid());
			try {
				CacheUserInfo u = l.view(t);
				Message m = new Message();
				m.obj = u;
				m.what = 500;
				mHandler.sendMessage(m);
			} catch (Exception e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(-1);
			}
			return 0;
		}

	}

	/**
	 * Creates an order for selectedpackageid and stores its trade number on the application before
	 * posting 900, so a later address binding can find it.
	 */
	class payorderTask extends AsyncTask<Object, Integer, Integer> {

		@Override
		protected Integer doInBackground(Object... params) {
			PayServices pay = new PayServices();
			try {
				PayOrder or = pay.createorder(selectedpackageid);
				LBSApplication.getApplication().out_trade_no = or
						.getOut_trade_no();
				Message m = new Message();
				m.obj = or;
				m.what = 900;
				mHandler.sendMessage(m);
			} catch (Exception e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(-25);
			}
			return 0;
		}

	}

	/**
	 * Posts 80 with the orders that have no bound address, or -80 on any exception.
	 */
	class querynoaddorderTask extends AsyncTask<Object, Integer, Integer> {

		@Override
		protected Integer doInBackground(Object... params) {
			PayServices pay = new PayServices();
			try {
				List<PayOrder> orderlist = pay.queryNoBindAddrOrder();
				Message m = new Message();
				m.obj = orderlist;
				m.what = 80;
				mHandler.sendMessage(m);
			} catch (Exception e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(-80);
			}
			return 0;
		}
	}

	/**
	 * Same address lookup as getAddressTradeTask; only the message code differs (100 here), which
	 * sends the reply into the purchase flow rather than the binding flow.
	 */
	class getAddressTask extends AsyncTask<Object, Integer, Integer> {

		@Override
		protected Integer doInBackground(Object... params) {
			AddressServices address = new AddressServices();
			try {
				List<Address> list = address.list(LBSApplication
						.getApplication().getUid());
				Message m = new Message();
				m.obj = list;
				m.what = 100;
				mHandler.sendMessage(m);
			} catch (Exception e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(-30);
			}
			return 0;
		}

	}

	class getAddressTradeTask extends AsyncTask<Object, Integer, Integer> {

		@Override
		protected Integer doInBackground(Object... params) {
			AddressServices address = new AddressServices();
			try {
				List<Address> list = address.list(LBSApplication
						.getApplication().getUid());
				Message m = new Message();
				m.obj = list;
				m.what = 809;
				mHandler.sendMessage(m);
			} catch (Exception e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(-30);
			}
			return 0;
		}

	}

	/**
	 * params[0] is the trade number and params[1] the address id; posts 400 when updateOrderAddr
	 * returns true, and -404 when it returns false or throws.
	 */
	class TradeAddressBind extends AsyncTask<Object, Integer, Integer> {
		@Override
		protected Integer doInBackground(Object... params) {
			try {
				String tradeno = (String) params[0];
				String addrid = (String) params[1];
				PayServices p = new PayServices();
				boolean b = p.updateOrderAddr(tradeno, addrid);
				if (b) {
					mHandler.sendEmptyMessage(400);
				} else {
					mHandler.sendEmptyMessage(-404);
				}

			} catch (Exception e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(-404);
			}
			return 0;
		}

	}

}
