/*
 * Paged list of knowledge titles for one category, with thumbnails. onCreateView reads the
 * category from param, shows a progress dialog, sizes an in-memory bitmap cache and starts
 * KlgListTask for page 1. The task fetches titles through KnowledgeService off the main thread,
 * prefixes image paths and reports to mHandler, which builds the list on message 1 or appends
 * later pages on message 3. Stopping a scroll at the bottom starts the next page, and getView
 * queues an image download on a shared pool for titles with no cached or set bitmap.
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
import android.support.v4.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.team.child.LBSApplication;
import com.team.child.ScLog;
import com.team.child.logic.KnowledgeService;
import com.team.child.model.KnowledgeTitle;
import com.team.child.ui.KnowledgeShowActivity;
import com.team.child.util.Tips;
import com.team.nj.child.R;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

/**
 * 通用的知识内容列表窗体 (包括母乳喂养，儿童先天性疾病，儿童聪慧智力启蒙宜忌规则, 儿童常见疾病知识, 自我体检知识，自我保健指导)
 */
public class KlgListFragment extends CommonTabFragment {
	
	/**
	 * Static, so its ten threads are shared by every instance of this fragment and outlive any one
	 * of them.
	 */
	private static final ScheduledExecutorService ses = Executors.newScheduledThreadPool(10);
	/**
	 * Keyed by "KLG_" plus the title id, and measured in kilobytes through sizeOf.
	 */
	private LruCache<String, Bitmap> mMemoryCache = null;
	private static final String IMG_PATH_URL_PREFIX = "http://www.kidcare.example/children";
	
	private String uid;
	private int typeid = 0; //疾病类别ID
	/**
	 * Last page merged into titleList; only message 3 advances it.
	 */
	private int curPage = 1; 
	
	private KlgListViewAdapter adapter;
	private ListView lv;
	private ProgressDialog proDialog;
	private List<KnowledgeTitle> titleList;
	/**
	 * The running next-page task, kept so that scrolling does not start a second one while it
	 * runs.
	 */
	private KlgListTask pageTask;

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_klglist_fragment, null);
		lv = (ListView) view.findViewById(R.id.lvKlg);
		uid = LBSApplication.getApplication().getUid();

		// param must be a String or null; null or empty gives category 0, and non-numeric text
		// makes parseInt throw.
		String params = (String) param;
		if (params == null || "".equals(params)) {
			typeid = 0;
		} else {
			typeid = Integer.parseInt(params);
		}
		//直接读网上数据
		showProDlg(getString(R.string.loading_content_data));
		//设置图像缓存大小
		initCache();
		//开始执行下载线程
		new KlgListTask().execute(curPage);
		
		return view;
	}
	
	@Override
	public void onDestroy() {
		this.clean();
		super.onDestroy();
	}

	
	/**
	 * 设置图像缓存总大小
	 */
	private void initCache() {
			// 获取应用程序最大可用内存
			int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
			// 设置图片缓存大小为程序最大可用内存的1/8
			int cacheSize = maxMemory / 8;
			// Example: a 64 MB heap gives maxMemory 65536 KB and cacheSize 8192 KB, and a 200x200
			// ARGB_8888 bitmap then counts as 200*200*4/1024 = 156 KB of that.
			mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
					@SuppressLint("NewApi")
					@Override
					protected int sizeOf(String key, Bitmap bitmap) {
							// 重写此方法来衡量每张图片的大小，默认返回图片数量。
							return bitmap.getByteCount() / 1024; 
					}
			};
	}
	
	/**
	 * The first bitmap stored for a key is kept; a later download for the same title does not
	 * replace it.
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
	 * 在UI上展示主知识内容列表
	 */
	@SuppressLint("NewApi")
	private void initListView() {
		// The adapter reads titleList directly, so this makes sure it never finds it null.
		if (titleList == null) {
			titleList = new ArrayList<KnowledgeTitle>();
		}
		
		adapter = new KlgListViewAdapter();
		lv.setAdapter(adapter);
		//按列表项点击事件
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long gid) {
				// The id comes from getItemId, which gives 0 for a position past the end of the
				// list.
				long id = lv.getAdapter().getItemId(position);  
				try {
					Intent intent = new Intent(getActivity(), KnowledgeShowActivity.class);
					Bundle bundle = new Bundle();
					JSONObject json = new JSONObject();
					json.put("uid", uid);
					json.put("titleid", id);
					bundle.putString("json", json.toString());
					intent.putExtras(bundle);
					startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		
		//滚动条移到最末行
		lv.setOnScrollListener(new AbsListView.OnScrollListener() {
			private boolean isLastRow = false;  
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Each idle stop at the bottom asks for curPage + 1. curPage grows only on message
				// 3, so no page is asked for while the last request still runs.
				if (isLastRow && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& (pageTask == null || pageTask.getStatus() == AsyncTask.Status.FINISHED)) {
					//下载下一页
					pageTask = new KlgListTask();
					pageTask.execute(curPage + 1);
					// Reset so that the same stop at the bottom does not ask for another page.
					isLastRow = false;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// True once the last item is visible, e.g. 15 + 5 == 20; totalItemCount > 0 keeps
				// an empty list from counting as the bottom.
				if (firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount > 0) {
					isLastRow = true;  
		        }  	
			}
		});
		
	}
	
	/**
	 * 显示进度条
	 */
	private void showProDlg(String content) {
		// Indeterminate and cancelable, so the user can dismiss it with back while loading
		// continues.
		proDialog = ProgressDialog.show(getActivity(), 
				getString(R.string.loading_title),
				content, true, true);
	}
	
	/**
	 * 关闭进度条
	 */
	private void closeProDlg() {
		if (proDialog != null) proDialog.dismiss();
	}
	
	/**
	 * Rounds to the nearest pixel: at density 2.0, 10 dp gives (int)(20.5) = 20 px.
	 */
	public int dip2px(float dpValue) {  
	   final float scale = getResources().getDisplayMetrics().density;  
	   return (int)(dpValue * scale + 0.5f);  
	}  
	   
	/**
	 * Example: 25 px at density 1.5 gives (int)(16.67 + 0.5) = 17 dp.
	 */
	public int px2dip(float pxValue) {  
	    final float scale = getResources().getDisplayMetrics().density;  
	    return (int) (pxValue / scale + 0.5f);  
    }
	
	/**
	 * Recycles the thumbnail held by each title; downloadThread stores the same Bitmap object in
	 * the cache, so the cached entries are recycled too.
	 */
	private void clean() {
		if (titleList != null && titleList.size() > 0) {
			 for (KnowledgeTitle title : titleList) {
				Bitmap bitmap = title.getBitmapImg();
				if (bitmap != null && !bitmap.isRecycled()) {
					bitmap.recycle();
				}
			 } 
		}
		
		System.gc();
	}
	
	/**
	 * 通用的知识内容列表加载任务
	 */
	class KlgListTask extends AsyncTask<Object, Integer, Integer> {
		@Override
		protected Integer doInBackground(Object... params) {
			try {
				// params[0] must be an Integer page number. Page 1 replaces titleList, while later
				// pages are appended to it by message 3, on the UI thread.
				int pageNum = (Integer)params[0];
				// Later pages go into a local list, so titleList is not touched until the UI
				// thread appends on message 3.
				if (pageNum > 1) {
					List<KnowledgeTitle> pageList = new KnowledgeService().pageList(uid, typeid, pageNum);
					if (pageList != null && pageList.size() > 0) {
						for (KnowledgeTitle title : pageList) {
							String imgPath = title.getImagepath();
							if (imgPath != null && imgPath.length() > 0 && !"null".equalsIgnoreCase(imgPath)) {
								title.setImagepath(IMG_PATH_URL_PREFIX + imgPath);
							}
						}
						mHandler.obtainMessage(3, pageList).sendToTarget();
					} else {
						closeProDlg();
					}
				} else {
					titleList = new KnowledgeService().pageList(uid, typeid, pageNum);
					if (titleList != null && titleList.size() > 0) {
						//对imagepath重新进行设值
						for (int i = 0; i < titleList.size(); i++) {
							KnowledgeTitle title = titleList.get(i);
							String imgPath = title.getImagepath();
							// Example: "/img/a.jpg" becomes IMG_PATH_URL_PREFIX + "/img/a.jpg";
							// null, empty and the text "null" are left as they are.
							if (imgPath != null && imgPath.length() > 0 && !"null".equalsIgnoreCase(imgPath)) {
								imgPath = IMG_PATH_URL_PREFIX + imgPath;
								title.setImagepath(imgPath);
							}
						}
						mHandler.sendEmptyMessage(1);
					} else {
						mHandler.sendEmptyMessage(2);
					}
				}
			} catch (Exception e) {
				// Any failure, including a param that is not an Integer, ends in message 0.
				mHandler.sendEmptyMessage(0);
			}
			return null;
		}
	}
	
	/**
	 * Fetches one title's image with a GET and decodes it. The bitmap is stored in the cache and
	 * on the title, and a redraw is then posted through mHandler. Responses other than 200 are
	 * only logged.
	 */
	class downloadThread extends Thread {
		private String imgurl = "";
		private KnowledgeTitle title;

		public downloadThread(KnowledgeTitle title) {
			this.imgurl = title.getImagepath();
			this.title = title;
		}
		
		@Override
		public void run()  {
			// The URL is copied when the thread is built, so a later change to the title's path
			// does not affect this download.
			if (imgurl != null && !imgurl.equals("")) {
				try {
					ScLog.getInstances().write(">>>loading......");
					HttpGet httprequest = new HttpGet(imgurl);   
					HttpClient httpclient = new DefaultHttpClient();   
					HttpResponse httpresponse = httpclient.execute(httprequest);   
					if(httpresponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						ScLog.getInstances().write(">>>loading  SC_OK......");
						HttpEntity httpentity = httpresponse.getEntity(); 
						InputStream is = httpentity.getContent();   
						Bitmap downloadbitmap = BitmapFactory.decodeStream(is);   
						addBitmapToMemoryCache("KLG_" + title.getId(), downloadbitmap);
						is.close();
						title.setBitmapImg(downloadbitmap);
						// Posting through mHandler runs notifyDataSetChanged on the thread that
						// created the handler, the one that built this fragment.
						mHandler.post(new Runnable() {
							public void run() {
								adapter.notifyDataSetChanged();
							}
						});
					} else {
						ScLog.getInstances().write(">>>loading  not SC_OK......");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Message codes: 0 means failure, 1 means the first page is ready, 2 means the first page is
	 * empty, and 3 carries the next page's list in obj to append.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
					case 0:		//无内容
							closeProDlg();
							Tips.tip(getActivity(), getString(R.string.hklg_msg_none));
							break;
					case 1:		//有内容，初始化数据
							initListView();
							closeProDlg();
							break;
					case 2:
							closeProDlg();
							Tips.tip(getActivity(), "无数据！");
							break;
					case 3:  //加载下一页
							titleList.addAll((List<KnowledgeTitle>) msg.obj);
							adapter.notifyDataSetChanged();
							// Uses 20 rows per page: with curPage 1 the selection is 19, the last
							// row of the first page.
							lv.setSelection(curPage * 20 - 1);
							curPage++;
							closeProDlg();
							break;
				}
			} catch (Exception e) {
				closeProDlg();
				Tips.tip(getActivity(), getString(R.string.hklg_msg_none));
			}
		}
	};
	
	/**
	 * 通用知识内容列表视图适配器
	 */
	class KlgListViewAdapter extends BaseAdapter {
		
		@Override
		public int getCount() {
			
			return titleList == null ? 0 : titleList.size();
		}

		@Override
		public Object getItem(int position) {
			
			// A position past the end returns null instead of throwing.
			return titleList == null || titleList.size() <= position ? null : titleList.get(position);
		}

		@Override
		public long getItemId(int position) {
			KnowledgeTitle title = null;
			if (titleList != null && titleList.size() > position) {
				title = titleList.get(position);
			}
			return title == null ? 0 : title.getId();
		}

		@SuppressLint("NewApi")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Each call inflates a new row, so nothing from a previous row's views carries over.
			LinearLayout ll = (LinearLayout) LayoutInflater.from(getActivity())
							.inflate(R.layout.klg_custlv, null);
			TextView tvTitle = (TextView) ll.findViewById(R.id.lvCustTitle);
			TextView tvDigest = (TextView) ll.findViewById(R.id.lvCustDigest);
			TextView tvKlgHits = (TextView) ll.findViewById(R.id.tvKlgHits);
			ImageView ivImg = (ImageView) ll.findViewById(R.id.ivCustImg);
			
			//数据内容
			KnowledgeTitle title = titleList.get(position);
			if (title != null) {
				tvTitle.setText(title.getTitle());
				tvDigest.setText(title.getDigest());
				tvKlgHits.setText(title.getHits() + "");
				//get image from memory cache
				Bitmap bitmap = getBitmapFromMemCache("KLG_" + title.getId());
				if (bitmap != null) {
					title.setBitmapImg(bitmap);
				} else {
					if (title.getBitmapImg() == null) {
						ses.execute(new downloadThread(title));
					}
				}
				// May be null until the download finishes and its posted notifyDataSetChanged
				// makes the list call getView again.
				ivImg.setImageBitmap(title.getBitmapImg());
			} else {
				tvTitle.setText("无数据！");
			}
			
			return ll;
		}
		
	}
}
