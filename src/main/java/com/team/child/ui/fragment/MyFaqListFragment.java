/*
 * Shows the signed-in user's questions as a list, either all of them or one category, and opens a
 * question's detail screen on tap. onCreateView shows a progress dialog and starts MyFaqListTask,
 * which loads faqList off the main thread and reports back to mHandler with code 0 (failure), 1
 * (rows found) or 2 (empty); code 1 sorts the list and attaches MyFaqListViewAdapter. Each row's
 * avatar comes from imgMap, then from a local image file, then from a downloadThread that saves
 * the file, fills imgMap and refreshes the list. onDestroy recycles the cached bitmaps and nulls
 * imgMap, so every later lookup checks it for null.
 */
package com.team.child.ui.fragment;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.team.child.LBSApplication;
import com.team.child.ScLog;
import com.team.child.logic.OnlineFaqService;
import com.team.child.model.OnlineFaq;
import com.team.child.ui.OnlineFaqDetailActivity;
import com.team.child.util.Tips;
import com.team.child.util.Utils;
import com.team.nj.child.R;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public class MyFaqListFragment extends CommonTabFragment {

	/**
	 * Category filter taken from param. A value of 0 lists all of the user's questions and
	 * prefixes each title with its category name; any other value is sent to the service as
	 * "type", and titles are then shown bare.
	 */
	private int typeid;
	
	private ListView lv;

	private ProgressDialog proDialog;
	
	/**
	 * Signed-in user's id, sent with every list and detail request and used as the asker's avatar
	 * id for unanswered questions.
	 */
	private String uid;
	
	/**
	 * Written by the background task and read by the adapter on the main thread; it stays null
	 * until the task finishes.
	 */
	private List<OnlineFaq> faqList;
	
	private MyFaqListViewAdapter adapter;
	
	/**
	 * Avatar bitmaps keyed by user id and filled only by downloadThread; onDestroy sets it to
	 * null, so every reader checks for null first.
	 */
	private Map<String, Bitmap> imgMap = new HashMap<String, Bitmap>();
	
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				switch(msg.what) {
				case 0:
					closeProDlg();
					Tips.tip(getActivity(), "通讯异常！");
					break;
					
				case 1:
					initListView();
					closeProDlg();
					break;
					
				case 2:
					closeProDlg();
					Tips.tip(getActivity(), "无数据！");
					break;
				}
			} catch(Exception e) {
				closeProDlg();
				Tips.tip(getActivity(), "通讯异常！");
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_onlinefaq_myfaq, null);

		lv = (ListView) view.findViewById(R.id.lvMyFaq);

		// 登录用户ID
		uid = LBSApplication.getApplication().getUid();

		// A null param means the unfiltered list; param is supplied through the base tab fragment.
		this.typeid = (param == null) ? 0 : (Integer) param;

		// The dialog is shown before the task starts, so the handler always has a dialog to close
		// whichever code it receives.
		showProDlg();

		new MyFaqListTask().execute();

		return view;
	}

	@Override
	public void onDestroy() {
		// Bitmaps are recycled before the map is dropped; imgMap is nulled afterwards so avatars
		// still downloading skip caching into it.
		if (imgMap != null && imgMap.size() > 0) {
			for (Bitmap bm : imgMap.values()) {
				if (bm != null && !bm.isRecycled()) {
					bm.recycle();
				}
			}
			imgMap.clear();
			imgMap = null;
		}

		super.onDestroy();
	}

	private void initListView() {
		try {
			// Guards against a null list so the sort and the adapter still work with zero rows.
			if (faqList == null) {
				faqList = new ArrayList<OnlineFaq>();
			}

			// 按提问时间降序，使得新问题在上面。
			Collections.sort(faqList, new Comparator<OnlineFaq>() {
				@Override
				public int compare(OnlineFaq faq1, OnlineFaq faq2) {
					// Returned when either entry is null, which places the first argument ahead.
					int cpResult = -1;

					if (faq1 != null && faq2 != null) {
						String time1 = faq1.getQuestiontime() == null ? "" : faq1.getQuestiontime();
						String time2 = faq2.getQuestiontime() == null ? "" : faq2.getQuestiontime();

						// Question times are compared as plain strings, so the order is
						// chronological only when all times share one fixed-width format; a null
						// time becomes the empty string and sorts last. For example, with faq1 at
						// "1005" and faq2 at "0930", "0930".compareTo("1005") is negative, so faq1
						// comes first.
						cpResult = time2.compareTo(time1);
					}

					return cpResult;
				}

			});

			adapter = new MyFaqListViewAdapter();
			lv.setAdapter(adapter);

			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long rowId) {
					try {
						// getItemId returns the row's qid, or 0 when the position has no entry.
						// The detail screen receives uid and qid packed into one JSON string under
						// the "json" extra.
						long id = lv.getAdapter().getItemId(position);
						Intent intent = new Intent(getActivity(),
								OnlineFaqDetailActivity.class);
						Bundle bundle = new Bundle();
						JSONObject json = new JSONObject();
						json.put("uid", uid);
						json.put("qid", id);
						bundle.putString("json", json.toString());
						intent.putExtras(bundle);
						startActivity(intent);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

			// Tracks whether the last row is visible: the flag is set when the list reaches the
			// bottom and is cleared once scrolling stops there.
			lv.setOnScrollListener(new AbsListView.OnScrollListener() {
				private boolean isLastRow = false;

				@Override
				public void onScrollStateChanged(AbsListView view,
						int scrollState) {
					if (isLastRow && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
						isLastRow = false;
					}
				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {
					if (firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount > 0) {
						isLastRow = true;
					}
				}

			});

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void showProDlg() {
		// Closing first keeps at most one dialog open when this is called again; the new dialog is
		// indeterminate and cancelable.
		closeProDlg();	
		proDialog = ProgressDialog.show(getActivity(), getString(R.string.loading_title), getString(R.string.loading_content_data),true,true);
	}	
	
	private void closeProDlg() {
		if(proDialog!= null)
		{
			proDialog.dismiss();
		}
	}
	
	/**
	 * Maps the numeric category to its Chinese display name; 4 and every unknown value, including
	 * 0, give the same general category name.
	 */
	private String getType(int typeId) {
		String type = null;
		
		switch (typeId) {
		case 1:
			type = "心理健康";
			break;
		case 2:
			type = "内科";
			break;
		case 3:
			type = "外科";
			break;
		case 4:
			type = "综合";
			break;
		case 5:
			type = "儿童保健";
			break;
		case 6:
			type = "早教";
			break;
		default:
			type = "综合";
			break;
		}
		
		return type;
	}
	
	/**
	 * Looks in imgMap first, then decodes userId + ".jpg" from the local image folder. It returns
	 * null when neither has the image, which tells getView to start a download. A bitmap read from
	 * disk is not added to imgMap, so it is decoded again on each call.
	 */
	private Bitmap getUserImg(String userId) {
		Bitmap userImg = null;
		
		if(imgMap != null && !imgMap.isEmpty()) {
			userImg = imgMap.get(userId);
		}
		
		if (userImg == null) {
			String path = Utils.getsaveImgPath() + userId + ".jpg";
			File imgFile = new File(path);
			if (imgFile.exists()) {
				BitmapFactory.Options opt = new BitmapFactory.Options();
				// RGB_565 stores two bytes per pixel instead of four, which halves avatar memory
				// and gives up transparency.
				opt.inPreferredConfig = Bitmap.Config.RGB_565;
				opt.inPurgeable = true;
				opt.inInputShareable = true;
				userImg = BitmapFactory.decodeFile(path, opt); 
			}	
		}
		
		return userImg;
	}
	
	class MyFaqListTask extends AsyncTask<Object, Integer, Integer> {

		/**
		 * Runs on a worker thread. With typeid 0 it fetches the whole list by uid; otherwise it
		 * sends uid and type to listByType. The result reaches the main thread only as a message
		 * code.
		 */
		@Override
		protected Integer doInBackground(Object... args) {
			try {
				if (typeid == 0) {
					faqList = new OnlineFaqService().list(uid);
				} else {
					JSONObject json = new JSONObject();
					json.put("uid", uid);
					json.put("type", typeid);
					faqList = new OnlineFaqService().listByType(json);
				}
				// A null or empty result becomes code 2, so the user sees the no-data tip instead
				// of a blank list.
				if (faqList != null && faqList.size() > 0) {
					mHandler.sendEmptyMessage(1);
				} else {
					mHandler.sendEmptyMessage(2);
				}
			} catch (Exception e) {
				// Any failure in the service call or in building the JSON becomes code 0, the
				// communication-error tip.
				mHandler.sendEmptyMessage(0);
			}
			return null;
		}
	}

	class MyFaqListViewAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return (faqList == null) ? 0 : faqList.size();
		}

		@Override
		public Object getItem(int position) {
			return (faqList != null && faqList.size() > position) ? faqList.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			// Uses the same bounds check as getItem, so an out-of-range position yields id 0
			// instead of throwing.
			OnlineFaq faq = (faqList != null && faqList.size() > position) ? faqList.get(position) : null;
			return (faq == null) ? 0 : faq.getQid();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			try {
				// A new row is inflated on every call; convertView is returned only when building
				// the row throws.
				View view = LayoutInflater.from(getActivity()).inflate(R.layout.onlinefaq_custlv, null);

				TextView tvTitle = (TextView) view.findViewById(R.id.olfaqTitle);
				TextView tvAnswername = (TextView) view.findViewById(R.id.olfaqAnswername);
				ImageView olfaqAskImg = (ImageView) view.findViewById(R.id.olfaqAskImg);
				
				// Default avatar, shown until a cached or downloaded image replaces it.
				olfaqAskImg.setImageResource(R.drawable.wenda_man);
				
				OnlineFaq faq = faqList.get(position);

				if (faq != null) {
					String title = faq.getTitle();
					String typeName = getType(faq.getType());
					if (typeid == 0) {
						tvTitle.setText("[" + typeName + "] " + title);
					} else {
						tvTitle.setText(title);
					}
					String userId = null;
					int userFlag = 0;
					// Status decides the label and whose avatar is shown. Status 6 shows "rated"
					// with the star level and the answerer's avatar, and 1, 3 and 5 show
					// "answered" with the answerer's avatar. Anything else shows "unanswered",
					// with a fixed auto-reply image when getAutoReply is 1 and the asker's own
					// avatar otherwise. userFlag 1 makes the download use the doctor image folder,
					// and 0 the user folder.
					int status = faq.getStatus();
					if (status == 6) {
						userId = String.valueOf(faq.getAnswerid());
						userFlag = 1;
						tvAnswername.setText("已评价: " + faq.getStartLevel());
					} else if (status == 1 || status == 3 || status == 5) {
						userId = String.valueOf(faq.getAnswerid());
						userFlag = 1;
						tvAnswername.setText("已答复");
					} else {
						if (faq.getAutoReply() == 1) {
							olfaqAskImg.setImageResource(R.drawable.xiaoya);
						} else {
							userId = uid;
						}
						tvAnswername.setText("未答复");
					}
					
					// Auto-replied questions leave userId null, so no lookup or download is made
					// for them.
					if (userId != null && !"".equals(userId)) {
						Bitmap userImg = getUserImg(userId);
						if (userImg != null) {
							olfaqAskImg.setImageBitmap(userImg);
						} else {							
							// The thread saves the file and fills imgMap, so the next getView for
							// this user finds the image without downloading it again.
							new downloadThread(olfaqAskImg, userId, userFlag).start();
						}
					}
				} else {
					view = null;
				}
				
				return view;
			} catch (Exception e) {
				e.printStackTrace();
				return convertView;
			}
		}
		
	}
	
	/**
	 * Fetches one avatar over HTTP on its own thread and saves it locally as ownerId + ".jpg". It
	 * then hands the bitmap to the UI thread through the ImageView.
	 */
	class downloadThread extends Thread {
        private String imgurl;//图片路径
        private ImageView ivUserImg;
        private String ownerId;
        
        //ownerFlag=0表示用户，ownerFlag=1表示医生。
        public downloadThread(ImageView ivUserImg, String ownerId, int ownerFlag) {
            this.ivUserImg = ivUserImg;
            // The URL picks the user or doctor image folder from ownerFlag and ends in ownerId +
            // ".jpg", the same name getUserImg looks for on disk.
            this.imgurl = "http://www.kidshealth.example/children" + ((ownerFlag == 0) ? "/images/apphead/" : "/images/doctorhead/") + ownerId + ".jpg";
            this.ownerId = ownerId;
        }
        
        @Override
        public void run() {
            if (imgurl != null && !imgurl.equals("")) {
                try {
                	ScLog.getInstances().write(">>>loading......");
                    HttpGet httprequest = new HttpGet(imgurl);
                    HttpClient httpclient = new DefaultHttpClient();
                    HttpResponse httpresponse = httpclient.execute(httprequest);//取得HTTP response
                    // Only a 200 response is decoded; any other status leaves the default avatar
                    // in place.
                    if (httpresponse.getStatusLine().getStatusCode() == 200) {
                        HttpEntity httpentity = httpresponse.getEntity();
                        InputStream is = httpentity.getContent();
                        BitmapFactory.Options opt = new BitmapFactory.Options();
                        opt.inPreferredConfig = Bitmap.Config.RGB_565;
                        opt.inPurgeable = true;
                        opt.inInputShareable = true;
                        final Bitmap downloadbitmap = BitmapFactory.decodeStream(is, null, opt); //InputStream转化为Bitmap
                        // The file is saved before the post, so a later getUserImg still finds it
                        // on disk even after imgMap has been dropped.
                        Utils.saveFile(downloadbitmap, ownerId + ".jpg");
                        is.close();
                        // 视图只能在UI线程中更新; the map too, and it is gone once the screen is destroyed
                        ivUserImg.post(new Runnable() {
                            @Override
                            public void run() {
                                if (imgMap == null) return;
                                imgMap.put(ownerId, downloadbitmap);
                                ivUserImg.setImageBitmap(downloadbitmap);
                                // Refreshes the list so rows built before the download finished
                                // are redrawn and pick up the bitmap from imgMap.
                                adapter.notifyDataSetChanged();
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();  
                }
            }
            
        }
	}

}
