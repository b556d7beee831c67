/*
 * Shows one online question as a chat-style list, where the user can add a follow-up question,
 * attach a photo or rate the answers. onCreate starts OnlineFaqDetailTask with "detail", and the
 * task stores the parsed question in olFaq. The task and the download threads run off the UI
 * thread and report back only through mHandler's numbered messages or runOnUiThread. initListView
 * then flattens olFaq into listItem rows: the question, any pre-diagnosis links and every appended
 * entry, in that order. FaqDetailListViewAdapter draws those rows from listItem and fetches
 * missing avatars and pictures with the two download threads.
 */
package com.team.child.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.util.LruCache;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.team.child.LBSApplication;
import com.team.child.ScLog;
import com.team.child.logic.OnlineFaqService;
import com.team.child.model.OnlineFaq;
import com.team.child.util.Tips;
import com.team.child.util.Utils;
import com.team.nj.child.R;

import java.io.File;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles clicks on the submit icon itself; the back icon, star icon and dialog buttons use their
 * own anonymous listeners.
 */
public class OnlineFaqDetailActivity extends Activity implements
		OnClickListener {

	private ImageView ivfaqSubmit, ivStarLevel;

	private ListView lv;

	private String paramJson, uid;

	/**
	 * Doctor avatars keyed by doctor id as a string; entries are added only on the UI thread by
	 * downloadThread1 and read by getDoctorImg.
	 */
	private Map<String, Drawable> doctorImgMap = new HashMap<String, Drawable>();

	/**
	 * userImg is the current user's avatar, loaded from disk or downloaded; preDiagImg is the
	 * built-in pre-diagnosis avatar, created lazily by getPreDiagImg.
	 */
	private Drawable userImg, preDiagImg;

	private LinearLayout llFaqDetailBottom;

	/**
	 * One map per list row, with keys olfaqDetailUser, olfaqDetailContent, olfaqDetailTime,
	 * olfaqAnswerType, contentType and olfaqDetailUserId; it stays null until initListView runs.
	 */
	private ArrayList<HashMap<String, Object>> listItem = null;

	/**
	 * Downloaded question pictures keyed by file name; it is created in initCache before the first
	 * detail task, so the adapter can read it.
	 */
	private LruCache<String, Bitmap> mMemoryCache;

	/**
	 * Full path of the photo the camera is asked to write; set in showCamera and read back in
	 * onActivityResult.
	 */
	private String mPhotoPath;

	/**
	 * Maps a picture file name to the ImageView waiting for it, so that handler message 5 knows
	 * where to put the downloaded bitmap.
	 */
	private Map<String, Object> picImageViewRel = new HashMap<String, Object>();

	/**
	 * Written by the background "detail" task; read on the UI thread only after message 3, and by
	 * the later "append" and "setStarLevel" tasks.
	 */
	private OnlineFaq olFaq;

	private ProgressDialog proDialog;

	/**
	 * The picture file name is appended directly to this prefix to form the download request.
	 */
	private static final String PIC_DOWNLOAD_URL_PRE = "http://www.childcare.example/children/question/";

	/**
	 * Stays null until initListView has built the rows; message 1 and downloadThread1 call
	 * notifyDataSetChanged on it.
	 */
	FaqDetailListViewAdapter adapter = null;

	/**
	 * Message codes: 0 is a communication error, 1 and 2 are append success and failure, 3 and 4
	 * are detail loaded and detail failed, 5 is a row picture ready, 6 is a full-size picture
	 * ready, and 7 and 8 are rating success and failure. Every code except the default closes the
	 * progress dialog first.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// 通讯异常
				closeProDlg();
				Tips.tip(OnlineFaqDetailActivity.this, "通讯异常！");
				break;
			case 1:
				closeProDlg();
				Tips.tip(OnlineFaqDetailActivity.this, "追加问题成功，请等待医生答复！");

				// The background task's new row is added here, on the UI thread; scroll to it.
				listItem.add((HashMap<String, Object>) msg.obj);
				adapter.notifyDataSetChanged();
				lv.setSelection(listItem.size() - 1);
				break;
			case 2:
				closeProDlg();
				Tips.tip(OnlineFaqDetailActivity.this, "追加问题失败，请重试！");
				break;
			case 3:
				// 加载数据完成后才展示相关空间
				initListView();
				closeProDlg();
				break;
			case 4:
				closeProDlg();
				Tips.tip(OnlineFaqDetailActivity.this, "查询问题明细失败，请重试！");
				// A failed detail load leaves nothing to show, so the screen closes.
				closeActivity();
				break;
			case 5:
				closeProDlg();
				// 配图
				try {
					String fileName = msg.getData().getString("fileName");
					// If no ImageView was registered for this name, iv is null and the resulting
					// exception is caught here.
					ImageView iv = (ImageView) picImageViewRel.get(fileName);
					iv.setImageBitmap(getBitmapFromMemCache(fileName));
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 6:
				closeProDlg();
				String fileName = msg.getData().getString("fileName");
				showBigImg(fileName);
				break;
			case 7:
				// 提交评分成功，重新加载问题
				closeProDlg();
				Tips.tip(OnlineFaqDetailActivity.this, "提交成功，谢谢您的评价！");
				// Reloading the detail rebuilds the rows through message 3, so the status-6 branch
				// of initListView can show the fixed rating.
				new OnlineFaqDetailTask().execute("detail", paramJson);
				break;
			case 8:
				closeProDlg();
				Tips.tip(OnlineFaqDetailActivity.this, "提交评分失败，请重试！");
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Runs initCache before starting the detail task, because the adapter built after message 3
	 * reads mMemoryCache.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_onlinefaq_detail);

		lv = (ListView) findViewById(R.id.olfaqDetailListView);
		ivfaqSubmit = (ImageView) this.findViewById(R.id.ivfaqSubmit);
		ivfaqSubmit.setOnClickListener(this);

		ImageView pre = (ImageView) findViewById(R.id.olfaqdetailpre);
		pre.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				OnlineFaqDetailActivity.this.finish();
			}
		});

		ivStarLevel = (ImageView) this.findViewById(R.id.ivOlfaqStarLevel);

		llFaqDetailBottom = (LinearLayout) findViewById(R.id.llFaqDetailBottom);

		try {
			Bundle bundle = getIntent().getExtras();
			paramJson = bundle.getString("json");

			// 请求服务器查询问题明细
			if (paramJson == null || paramJson.length() == 0) {
				Tips.tip(this, "读取数据失败，请重试！");
				finish();
			} else {
				// uid names the local avatar file in getUserImg and the avatar downloaded for the
				// user's own rows.
				uid = LBSApplication.getApplication().getUid();
				showProDlg(getString(R.string.loading_content_data));
				getUserImg();
				initCache();
				new OnlineFaqDetailTask().execute("detail", paramJson);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Rows are added in this order: the question first, then one row per pre-diagnosis link, then
	 * every appended entry. Any JSON error sends the user back with a tip.
	 */
	private void initListView() {
		if (olFaq == null) {
			Tips.tip(this, "读取数据异常！");
			finish();
		} else {
			try {
				int status = olFaq.getStatus();
				// Status 6 shows a read-only RatingBar in place of the bottom bar. Statuses 0, 2
				// and 4 hide the star icon. Any other status makes the star icon open the rating
				// dialog.
				if (status == 6) {
					// 已评分
					ivStarLevel.setVisibility(View.VISIBLE);
					ivStarLevel
							.setImageResource(R.drawable.commented);
					llFaqDetailBottom.removeAllViews();
					RatingBar rb = new RatingBar(this);
					rb.setRating(olFaq.getStartLevel());
					rb.setIsIndicator(true);
					llFaqDetailBottom.addView(rb);
				} else if (status == 0
						|| status == 2
						|| status == 4) {
					ivStarLevel.setVisibility(View.INVISIBLE);
				} else {
					ivStarLevel.setVisibility(View.VISIBLE);
					ivStarLevel.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// 提交评分
							showSetStarLevel();
						}
					});
				}

				listItem = new ArrayList<HashMap<String, Object>>();

				// 第一条，提交的问题明细
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("olfaqDetailUser", olFaq.getCreatorname());
				map.put("olfaqDetailContent", olFaq.getContent());
				map.put("olfaqDetailTime", olFaq.getQuestiontime());
				// olfaqAnswerType 0 selects a right-side user layout in getView, and any other
				// value selects the left-side layout. contentType is 0 for text, 1 for a picture
				// and -1 for a pre-diagnosis link.
				map.put("olfaqAnswerType", 0);
				map.put("contentType", 0);
				map.put("olfaqDetailUserId", olFaq.getCreatorid());
				listItem.add(map);

				// 预诊断
				JSONArray diagUrl = null;
				if (olFaq.getDiagnosisUrl() != null
						&& !"".equals(olFaq.getDiagnosisUrl())) {
					// The diagnosis URL field holds a JSON array of objects that each carry a
					// "url" string; each object becomes one left-side row with contentType -1.
					diagUrl = new JSONArray(olFaq.getDiagnosisUrl());
					if (diagUrl != null && diagUrl.length() > 0) {
						for (int i = 0; i < diagUrl.length(); i++) {
							JSONObject urlJson = diagUrl.getJSONObject(i);
							HashMap<String, Object> map1 = new HashMap<String, Object>();
							map1.put("olfaqDetailUser", "小丫医生");
							map1.put("olfaqDetailContent",
									urlJson.getString("url"));
							map1.put("olfaqDetailTime", olFaq.getQuestiontime());
							map1.put("olfaqAnswerType", 1);
							map1.put("contentType", -1);
							map1.put("olfaqDetailUserId", olFaq.getCreatorid());
							listItem.add(map1);
						}
					}
				}

				// 获取全部问题明细
				JSONArray append = new JSONArray(olFaq.getAppend());
				if (append != null && append.length() > 0) {
					for (int i = 0; i < append.length(); i++) {
						JSONObject apdJson = append.getJSONObject(i);
						HashMap<String, Object> map1 = new HashMap<String, Object>();
						map1.put("olfaqDetailUser", apdJson.getString("name"));
						map1.put("olfaqDetailContent",
								apdJson.getString("content"));
						map1.put("olfaqDetailTime", apdJson.getString("time"));
						map1.put("olfaqAnswerType",
								apdJson.getInt("answertype"));
						// Entries without a "type" field default to contentType 0, which means
						// plain text.
						map1.put("contentType", apdJson.has("type") ? apdJson
								.getInt("type") : 0);
						map1.put("olfaqDetailUserId", apdJson.getInt("uid"));
						listItem.add(map1);
					}
				}
				adapter = new FaqDetailListViewAdapter();
				lv.setAdapter(adapter);
			} catch (Exception e) {
				Tips.tip(this, "读取数据异常！");
				finish();
			}
		}
	}

	/**
	 * Drops the cached avatar drawables before finishing, so the next visit reloads them.
	 */
	private void closeActivity() {
		if (userImg != null) {
			userImg = null;
		}
		if (preDiagImg != null) {
			preDiagImg = null;
		}
		if (doctorImgMap != null && !doctorImgMap.isEmpty()) {
			doctorImgMap.clear();
		}
		finish();
	}

	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.ivfaqSubmit:
			// 追加问题
			submitQuestion();
			break;
		default:
			break;
		}
	}

	/**
	 * Only the first back press, with repeat count 0, finishes the screen, through closeActivity;
	 * super.onKeyDown is not called.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			closeActivity();
		}
		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 0 comes from showCamera; once a photo is taken, the photo path and question id
		// go to AppendOnlineFaqPicActivity and this screen closes.
		if (requestCode == 0 && resultCode == RESULT_OK) {
			try {
				// 追加图片
				Intent intent = new Intent(this,
						AppendOnlineFaqPicActivity.class);
				intent.putExtra("picPath", mPhotoPath);
				intent.putExtra("qid", olFaq.getQid());
				startActivity(intent);
				closeActivity();
			} catch (Exception e) {
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Worked example: a 64 MB heap gives maxMemory = 65536 KB, so cacheSize = 8192 KB.
	 */
	private void initCache() {
		// Get max available VM memory, exceeding this amount will throw an
		// OutOfMemory exception. Stored in kilobytes as LruCache takes an
		// int in its constructor.
		final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);

		// Use 1/8th of the available memory for this memory cache.
		final int cacheSize = maxMemory / 8;

		mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				// The cache size will be measured in kilobytes rather than
				// number of items.
				return bitmap.getByteCount() / 1024;
			}
		};
	}

	/**
	 * If the key is already present, the existing bitmap is kept and the new one is ignored.
	 */
	private void addBitmapToMemoryCache(String key, Bitmap bitmap) {
		if (getBitmapFromMemCache(key) == null) {
			mMemoryCache.put(key, bitmap);
		}
	}

	private Bitmap getBitmapFromMemCache(String key) {
		return mMemoryCache.get(key);
	}

	/**
	 * 提交问题追加
	 */
	private void submitQuestion() {
		// Builds the follow-up dialog with three buttons: submit text, take a photo, or cancel.
		LinearLayout ll = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.activity_onlinefaq_append, null);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(ll);
		final AlertDialog dialog = builder.show();

		final EditText etContent = (EditText) ll.findViewById(R.id.etFaqContent);

		Button btnSubmit = (Button) ll.findViewById(R.id.btnOlfaqSubmit);
		btnSubmit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String content = etContent.getText().toString();
				if (content == null || "".equals(content)) {
					Tips.tip(OnlineFaqDetailActivity.this, "请输入问题内容！");
				} else {
					showProDlg(getString(R.string.loading_content_opera));
					// The dialog is dismissed only when the content is non-empty; on empty input
					// it stays open after the tip.
					new OnlineFaqDetailTask().execute("append", content);
					dialog.dismiss();
				}
			}
		});

		Button btnCamera = (Button) ll.findViewById(R.id.btnOlfaqCamera);
		btnCamera.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showCamera();
			}
		});

		Button btnCancel = (Button) ll.findViewById(R.id.btnOlfaqCancel);
		btnCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * Picks the folder for the new photo. It uses ChildCamera on external storage when that is
	 * mounted, otherwise the download cache directory, and creates the folder if it does not
	 * exist.
	 */
	protected void showCamera() {
		try {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			String state = Environment.getExternalStorageState();
			if (state.equals(Environment.MEDIA_MOUNTED)) {
				mPhotoPath = Environment.getExternalStorageDirectory()
						+ "/ChildCamera/";
			} else {
				mPhotoPath = Environment.getDownloadCacheDirectory() + "/";
			}
			File f = new File(mPhotoPath);
			if (!f.exists()) {
				f.mkdirs();
			}
			mPhotoPath += getPhotoFileName();
			intent.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(new File(mPhotoPath)));
			// Request code 0 is the one onActivityResult checks before it forwards mPhotoPath.
			startActivityForResult(intent, 0);
		} catch (Exception e) {
		}
	}

	/**
	 * Produces names such as FAQ_ followed by 14 digits (year through seconds) and .jpg. Two
	 * photos taken within the same second get the same name.
	 */
	private String getPhotoFileName() {
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"'FAQ_'yyyyMMddHHmmss", Locale.getDefault());
		return dateFormat.format(date) + ".jpg";
	}

	/**
	 * Reads the bitmap from the memory cache; if it has been evicted, the dialog shows an empty
	 * ImageView.
	 */
	private void showBigImg(String fileName) {
		Bitmap bigPic = getBitmapFromMemCache(fileName);
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setNegativeButton(R.string.onlinefaq_btn_close,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		ImageView iv = new ImageView(this);
		iv.setImageBitmap(bigPic);
		dialog.setView(iv);
		dialog.show();
	}

	/**
	 * 提交评分
	 */
	private void showSetStarLevel() {
		LinearLayout ll = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.activity_onlinefaq_starlevel, null);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(ll);
		final AlertDialog dialog = builder.show();

		final RatingBar rbStarLevel = (RatingBar) ll
				.findViewById(R.id.rbStarLevel);

		Button btnCancel = (Button) ll.findViewById(R.id.btnStarLevelCancel);
		btnCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		Button btnSubmit = (Button) ll.findViewById(R.id.btnStarLevelSubmit);
		btnSubmit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				float starLevel = rbStarLevel.getRating();
				// The float is boxed to a Float here, which is the type doInBackground casts
				// args[1] back to.
				new OnlineFaqDetailTask().execute("setStarLevel", starLevel);
				dialog.dismiss();
			}
		});
	}

	/**
	 * Closes any open progress dialog first, so at most one is shown; the new one is indeterminate
	 * and cancelable.
	 */
	private void showProDlg(String content) {
		closeProDlg();
		proDialog = ProgressDialog.show(this,
				getString(R.string.loading_title), content, true, true);
	}

	private void closeProDlg() {
		if (proDialog != null)
			proDialog.dismiss();
	}

	/**
	 * Uses the avatar file saved on disk as uid + ".jpg" when it exists; otherwise userImg stays
	 * null and getView starts a download.
	 */
	private void getUserImg() {
		String path = Utils.getsaveImgPath() + this.uid + ".jpg";
		File imgFile = new File(path);
		if (imgFile.exists()) {
			userImg = new BitmapDrawable(this.getResources(), path);
			userImg.setBounds(0, 0, 80, 80);
		}
	}

	/**
	 * Looks in doctorImgMap first, then in the saved-image folder. A drawable loaded from disk is
	 * not put into the map, so each call builds it again from the file.
	 */
	private Drawable getDoctorImg(String doctorId) {
		Drawable draw = doctorImgMap.get(doctorId);
		if (draw != null) {
			draw.setBounds(0, 0, 80, 80);
		} else {
			String path = Utils.getsaveImgPath() + doctorId + ".jpg";
			File imgFile = new File(path);
			if (imgFile.exists()) {
				draw = new BitmapDrawable(this.getResources(), path);
				draw.setBounds(0, 0, 80, 80);
			}
		}
		return draw;
	}

	/**
	 * 获取小丫医生的头像
	 */
	private Drawable getPreDiagImg() {
		if (preDiagImg == null) {
			preDiagImg = this.getResources().getDrawable(R.drawable.xiaoya);
			preDiagImg.setBounds(0, 0, 80, 80);
		}
		return preDiagImg;
	}

	/**
	 * getView ignores convertView and inflates a new row every time, so scrolling rebuilds rows
	 * and repeats the avatar and picture lookups.
	 */
	class FaqDetailListViewAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return listItem == null ? 0 : listItem.size();
		}

		@Override
		public Object getItem(int position) {
			return listItem != null && listItem.size() > position ? listItem
					.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = null;

			// If the position is out of range, or an exception happens while filling the row, null
			// is returned.
			if (listItem != null && listItem.size() > position) {
				try {
					HashMap<String, Object> item = listItem.get(position);
					final String content = (String) item
							.get("olfaqDetailContent");
					String user = (String) item.get("olfaqDetailUser");
					int type = (Integer) item.get("olfaqAnswerType");
					int contentType = (Integer) item.get("contentType");

					LayoutInflater inflater = LayoutInflater
							.from(OnlineFaqDetailActivity.this);
					TextView tvContent = null, tvUser = null, tvTime = null;
					ImageView ivPic = null;
					// User rows use the right-side layouts, with a picture variant for non-zero
					// contentType; doctor and pre-diagnosis rows use the left layout.
					if (type == 0) {
						if (contentType == 0) {
							view = inflater.inflate(
									R.layout.onlinefaq_detail_custlv_right,
									null);
						} else {
							view = inflater
									.inflate(
											R.layout.onlinefaq_detail_custlv_right_pic,
											null);
						}
					} else {
						view = inflater.inflate(
								R.layout.onlinefaq_detail_custlv_left, null);
					}
					tvTime = (TextView) view.findViewById(R.id.olfaqDetailTime);
					// Rows with contentType 0 or -1 get the text view; picture rows get the image
					// view instead.
					if (contentType <= 0) {
						tvContent = (TextView) view
								.findViewById(R.id.olfaqDetailContent);
					} else {
						ivPic = (ImageView) view
								.findViewById(R.id.olfaqDetailPic);
					}
					tvUser = (TextView) view.findViewById(R.id.olfaqDetailUser);

					/** 设置用户名和用户头像 */
					if (contentType == -1) {
						// 小丫医生相关
						tvUser.setCompoundDrawables(null,
								getPreDiagImg(), null, null);
						tvContent.setBackgroundResource(R.drawable.xiaoyabg);
						tvContent.setPadding(130, 10, 10, 20);
					} else {
						if (type == 0) {
							// 首次提问，或者追加问题，显示用户头像
							if (userImg != null) {
								tvUser.setCompoundDrawables(null, userImg, null,
										null);
							} else {
								// 头像文件没获取到，启动线程重新获取
								new downloadThread1(tvUser, uid, 0).start();
							}
						} else {
							// 医生头像
							int doctorId = (Integer) item.get("olfaqDetailUserId");
							Drawable draw = getDoctorImg(String
									.valueOf(doctorId));
							if (draw != null) {
								tvUser.setCompoundDrawables(null, draw, null,
										null);
							} else {
								// With flag 1 the avatar is stored in doctorImgMap under this
								// doctor id once it is downloaded.
								new downloadThread1(tvUser, String
										.valueOf(doctorId), 1).start();
							}
						}
					}

					/** 设置时间 */
					String time = (String) item.get("olfaqDetailTime");
					if (time != null && !"".equals(time)) {
						// Drops the seconds. For example, a time ending in 12:30:45 is cut at its
						// last colon and shows 12:30.
						time = time.substring(0, time.lastIndexOf(":"));
					}
					tvTime.setText(time);

					/** 设置内容 */
					if (content == null || "".equals(content)) {
					} else {
						if (contentType == 0) {
							tvContent.setText(content);
						} else if (contentType == 1) {
							// On a cache miss the ImageView is registered under the file name
							// before the download starts, so message 5 can find it.
							Bitmap bitmap = getBitmapFromMemCache(content);
							if (bitmap != null) {
								ivPic.setImageBitmap(bitmap);
							} else {
								showProDlg(getString(R.string.loading_content_data));
								picImageViewRel.put(content, ivPic);
								// memcache中没有，从服务器上下载
								new downloadThread(content, 0).start();
							}
							ivPic.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									// Derives the full-size name by cutting at the last
									// underscore. For example, "q12_small.jpg" becomes "q12.jpg";
									// that name is downloaded with type 1 or shown at once if it
									// is cached.
									String imgName = content;
									imgName = imgName.substring(0, imgName
											.lastIndexOf("_"))
											+ ".jpg";
									Bitmap bitmap = getBitmapFromMemCache(imgName);
									if (bitmap == null) {
										new downloadThread(imgName, 1).start();
									} else {
										showBigImg(imgName);
									}
								}
							});
						} else if (contentType == -1) {
							tvContent.setText(content);
							// Skips the four characters before "http:" in the marker, so url
							// starts at "http:" and runs to the end of the content.
							final String url = content.substring(content
									.indexOf("请点击:http:") + 4);
							view.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent intent = new Intent(
											OnlineFaqDetailActivity.this,
											PreDiagnosisActivity.class);
									intent.putExtra("diagnosisUrl", url);
									startActivity(intent);
								}
							});
						}
					}

					/** 设置用户名 */
					if (user == null || "".equals(user)) {
					} else {
						tvUser.setText(user);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return view;
		}
	}

	/**
	 * args[0] selects the operation: "append", "detail" or "setStarLevel". args[1] carries its
	 * payload: the content string, the request JSON string or a Float. Results go back only as
	 * mHandler messages, and doInBackground always returns null.
	 */
	class OnlineFaqDetailTask extends AsyncTask<Object, Integer, Integer> {

		@Override
		protected Integer doInBackground(Object... args) {
			String method = (String) args[0];
			if ("append".equals(method)) {
				// 追加问题
				try {
					String content = (String) args[1];

					JSONObject json = new JSONObject();
					// Needs olFaq from an earlier "detail" run for the uid and qid.
					json.put("uid", olFaq.getUid());
					json.put("qid", olFaq.getQid());
					json.put("content", content);
					boolean result = new OnlineFaqService().append(json);
					if (result) {
						HashMap<String, Object> map = new HashMap<String, Object>();
						map.put("olfaqDetailUser", "我");
						map.put("olfaqDetailContent", content);
						// 带秒，显示时会截掉最后一个冒号之后的部分
						SimpleDateFormat sdf = new SimpleDateFormat(
								"yyyy-MM-dd HH:mm:ss", Locale.getDefault());
						map.put("olfaqDetailTime", sdf.format(new Date()));
						map.put("olfaqAnswerType", 0);
						map.put("contentType", 0);
						// The new row travels as msg.obj, so listItem is only changed on the UI
						// thread in message 1.
						mHandler.obtainMessage(1, map).sendToTarget();
					} else {
						mHandler.sendEmptyMessage(2);
					}
				} catch (JSONException e) {
					mHandler.sendEmptyMessage(0);
				}
			} else if ("detail".equals(method)) {
				String json = (String) args[1];
				try {
					// A null result from the service sends message 4 and the screen closes; a JSON
					// parse error sends message 0.
					olFaq = new OnlineFaqService().detail(new JSONObject(json));
					if (olFaq != null) {
						// 获取成功，展示问题明细
						mHandler.sendEmptyMessage(3);
					} else {
						mHandler.sendEmptyMessage(4);
					}
				} catch (JSONException e) {
					mHandler.sendEmptyMessage(0);
				}
			} else if ("setStarLevel".equals(method)) {
				// 提交评分
				try {
					// A non-Float argument makes this cast throw; the catch reports it as message
					// 0.
					float starLevel = (Float) args[1];
					JSONObject json = new JSONObject();
					json.put("uid", olFaq.getUid());
					json.put("qid", olFaq.getQid());
					json.put("starlevel", starLevel);
					boolean result = new OnlineFaqService().setStarLevel(json);
					if (result) {
						mHandler.sendEmptyMessage(7);
					} else {
						mHandler.sendEmptyMessage(8);
					}
				} catch (Exception e) {
					mHandler.sendEmptyMessage(0);
				}
			}
			return null;
		}
	}

	/**
	 * Downloads one question picture into the memory cache. With type 0 the picture goes into its
	 * registered row ImageView through message 5; any other type opens the full-size dialog
	 * through message 6.
	 */
	class downloadThread extends Thread {
		private String fileName = "";
		private int type = 0;

		public downloadThread(String fileName, int type) {
			this.fileName = fileName;
			this.type = type;
		}

		@Override
		public void run() {
			if (fileName != null && !fileName.equals("")) {
				try {
					ScLog.getInstances().write(">>>loading......");
					HttpGet httprequest = new HttpGet(PIC_DOWNLOAD_URL_PRE
							+ fileName);
					HttpClient httpclient = new DefaultHttpClient();
					HttpResponse httpresponse = httpclient.execute(httprequest);
					// Any status other than 200, and any exception, is only logged; no handler
					// message is sent.
					if (httpresponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						ScLog.getInstances().write(">>>loading  SC_OK......");
						HttpEntity httpentity = httpresponse.getEntity();
						InputStream is = httpentity.getContent();
						BitmapFactory.Options opt = new BitmapFactory.Options();
						// RGB_565 uses 2 bytes per pixel instead of 4, which halves the size the
						// cache charges for each picture.
						opt.inPreferredConfig = Bitmap.Config.RGB_565;
						opt.inPurgeable = true;
						opt.inInputShareable = true;
						Bitmap downloadbitmap = BitmapFactory.decodeStream(
								is, null, opt);
						// The bitmap is cached before the message is sent, because handlers 5 and
						// 6 read it back from the cache by file name.
						addBitmapToMemoryCache(fileName, downloadbitmap);
						is.close();

						Message msg = new Message();
						Bundle bu = new Bundle();
						bu.putString("fileName", fileName);
						msg.setData(bu);
						if (type == 0) {
							msg.what = 5;// 下载图片
						} else {
							msg.what = 6;// 查看大图
						}
						mHandler.sendMessage(msg);
					} else {
						ScLog.getInstances().write(
								">>>loading  not SC_OK......");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Downloads an avatar. Flag 0 uses the app-user head folder and any other flag the doctor head
	 * folder, and the file is named ownerId + ".jpg".
	 */
	class downloadThread1 extends Thread {
		private String imgurl, ownerId;
		private TextView tvOwnerImg;
		private int ownerFlag = 0;

		public downloadThread1(TextView tvOwnerImg, String ownerId,
				int ownerFlag) {
			this.tvOwnerImg = tvOwnerImg;
			this.imgurl = "http://www.childcare.example/children"
					+ (ownerFlag == 0 ? "/images/apphead/"
							: "/images/doctorhead/") + ownerId + ".jpg";
			this.ownerId = ownerId;
			this.ownerFlag = ownerFlag;
		}

		@Override
		public void run() {
			if (imgurl != null && !imgurl.equals("")) {
				try {
					ScLog.getInstances().write(">>>loading......");
					HttpGet httprequest = new HttpGet(imgurl);
					HttpClient httpclient = new DefaultHttpClient();
					HttpResponse httpresponse = httpclient.execute(httprequest);
					if (httpresponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						ScLog.getInstances().write(">>>loading  SC_OK......");
						HttpEntity httpentity = httpresponse.getEntity();
						InputStream is = httpentity.getContent();
						BitmapFactory.Options opt = new BitmapFactory.Options();
						opt.inPreferredConfig = Bitmap.Config.RGB_565;
						opt.inPurgeable = true;
						opt.inInputShareable = true;
						Bitmap downloadbitmap = BitmapFactory.decodeStream(
								is, null, opt);
						// Saves under the ownerId + ".jpg" name, the same name getUserImg and
						// getDoctorImg build their file paths from.
						Utils.saveFile(downloadbitmap, ownerId + ".jpg");
						is.close();

						final BitmapDrawable bd = new BitmapDrawable(
								OnlineFaqDetailActivity.this.getResources(),
								downloadbitmap);
						// setCompoundDrawables uses the drawable's bounds as set, so without these
						// bounds the avatar would not show.
						bd.setBounds(0, 0, 80, 80);
						// 界面更新需在主线程执行, and so is the keeping of the drawable
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (ownerFlag == 0) {
									userImg = bd;
								} else {
									doctorImgMap.put(ownerId, bd);
								}
								tvOwnerImg.setCompoundDrawables(null, bd, null, null);

								// Redrawing the rows lets getView find the stored drawable instead
								// of starting another download.
								adapter.notifyDataSetChanged();
							}
						});
					} else {
						ScLog.getInstances().write(
								">>>loading  not SC_OK......");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
