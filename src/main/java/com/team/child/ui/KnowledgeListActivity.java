/*
 * Shows a paged list of knowledge titles for one type, each with a thumbnail. onCreate reads the
 * uid and type id and starts a background type request. When a type comes back, its name goes to
 * the handler as message 4, and the handler then requests page 1; that page fills titleList and
 * builds the adapter. Scrolling to the last row requests the next page, which is appended through
 * message 3. Thumbnails come from the memory cache, then from storage, and otherwise are
 * downloaded on a shared pool, stored in both places and shown after a refresh on the UI thread.
 */
package com.team.child.ui;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.util.LruCache;
import android.view.KeyEvent;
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
import com.team.child.model.KnowledgeType;
import com.team.child.util.Tips;
import com.team.nj.child.R;

import java.io.File;
import java.io.FileOutputStream;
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

public class KnowledgeListActivity extends FragmentActivity {
	
	private ProgressDialog proDialog;
	private ListView lv;
	private KlgListViewAdapter adapter;
	private List<KnowledgeTitle> titleList;
	private KlgListTask pageTask;
	/**
	 * Static, so all instances share ten threads; downloadThread objects are submitted as plain
	 * Runnables, so their run executes on a pool thread and no thread of their own is started.
	 */
	private static final ScheduledExecutorService ses = Executors.newScheduledThreadPool(10);
	/**
	 * Prepended to the relative image paths the service returns, to form full download URLs.
	 */
	private static final String IMG_PATH_URL_PREFIX = "http://www.kidcare.example/children";

	/**
	 * Keyed as KLG_ plus the title id, with sizes counted in kilobytes.
	 */
	private LruCache<String,Bitmap> mMemoryCache;
	
	private String uid = null;
	/**
	 * Parsed from the params extra; 0 when that extra is missing or empty.
	 */
	private int typeId = 0;
	/**
	 * Once set, a later type request does nothing.
	 */
	private String typeName = null;
	
	/**
	 * 0 when no pre extra was passed; returnActivity then opens FirstPageTabActivity before
	 * finishing.
	 */
	private int preActivity = 0;
	/**
	 * Last page merged into titleList; it only advances when a non-empty later page arrives.
	 */
	private int curPage = 1;
	private TextView tvTitle;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_klglist);
        
        lv = (ListView)findViewById(R.id.lvKlg);
        tvTitle = (TextView)findViewById(R.id.tvKlglisttype);
        
        ImageView pre = (ImageView)findViewById(R.id.klglistpre);
        pre.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				returnActivity();
			}
        	
        });

        uid = LBSApplication.getApplication().getUid();
        // A missing or empty uid is sent to the service as -1.
        uid = (uid == null || "".equals(uid))?"-1":uid;
        String params = getIntent().getStringExtra("params");
        preActivity = getIntent().getIntExtra("pre", 0);
        // A non-numeric params extra makes parseInt throw here.
        typeId = (params == null || "".equals(params))?0:Integer.parseInt(params);
        
        // The dialog stays up until the handler gets a result message.
        showProDlg();
        
        initCache();
        
        // Starts the chain: type request, then message 4, then page 1 of the titles.
        new KlgListTask().execute("type");
    }
	
	/**
	 * Only the first press of Back leaves the screen; auto-repeat events are ignored and false is
	 * returned for every key.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getRepeatCount() == 0) {
			returnActivity();
		}

		return false;

	}
	
	@Override
	protected void onDestroy() {
		// Title bitmaps are recycled before the superclass teardown.
		clean();
		super.onDestroy();
	}
	
	private void returnActivity(){
		if(preActivity == 0){
			Intent intent = new Intent(this, FirstPageTabActivity.class);
			startActivity(intent);
		}
		finish();
	}
	
	//初始化缓存
	private void initCache(){
		// 获取该应用程序最大的可用内存
		int maxMemory = (int) (Runtime.getRuntime().maxMemory()/1024);

		// 设置图片缓存大小为程序最大可用内存的1/8
		int cacheSize = maxMemory / 8;
		// Example: with a 64 MB heap, maxMemory is 65536 KB and the cache gets 8192 KB; a 200 by
		// 150 RGB_565 bitmap is 60000 bytes and counts as 58 KB.
		mMemoryCache = new LruCache<String, Bitmap>(cacheSize){
			 @Override  
		        protected int sizeOf(String key, Bitmap bitmap) {  
		            // 重写此方法来衡量每张图片的大小，默认返回图片数量  
		            return bitmap.getByteCount()/1024; 
		        }  
		};
	}
	
	private void addBitmapToMemoryCache(String key, Bitmap bitmap) {
	
		// An existing entry is kept, so a repeated download does not replace the cached bitmap.
		if (getBitmapFromMemCache(key) == null) {
		
			mMemoryCache.put(key, bitmap);
		
		}
	}

	private Bitmap getBitmapFromMemCache(String key) {
	
		return mMemoryCache.get(key);
	
	}
    
    private void initListView(){
    	// Titles that were found neither in memory nor on disk are queued for download; a null or
    	// empty first page becomes an empty list, so the adapter and paging still work.
    	if(titleList != null && titleList.size()>0){
    		for (int i = 0; i < titleList.size(); i++) {
    			KnowledgeTitle title = titleList.get(i);
        		if(title.getBitmapImg() == null){
        			ses.execute(new downloadThread(title));
        		}
			}
    	}else{
    		titleList = new ArrayList<KnowledgeTitle>();
    	}

    	adapter = new KlgListViewAdapter();
    	lv.setAdapter(adapter);
    	lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

    		public void onItemClick(AdapterView<?> adapterView, View view, int position, long gid) {
    			// The adapter gives the title id, or 0 for a position outside the list.
    			long id = lv.getAdapter().getItemId(position);
    			try{
    				Intent intent = new Intent(KnowledgeListActivity.this, KnowledgeShowActivity.class);
    				Bundle bundle = new Bundle();
    				// KnowledgeShowActivity receives uid and titleid packed as one JSON string
    				// under the json key.
    				JSONObject json = new JSONObject();
    				json.put("uid",uid);
    				json.put("titleid",id);
    				bundle.putString("json", json.toString());
    				intent.putExtras(bundle);
    				startActivity(intent);
    			}catch(Exception e){
    				e.printStackTrace();
    			}

    		}
    	});
    	
    	lv.setOnScrollListener(new AbsListView.OnScrollListener() {
            // Set by onScroll when the last row is on screen, and cleared once a next-page request
            // starts.
            private boolean isLastRow = false;
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            	// A page is requested only after scrolling stops at the end and no earlier page
            	// task is still running, so page requests never overlap.
            	if (isLastRow && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
            			&& (pageTask == null || pageTask.getStatus() == AsyncTask.Status.FINISHED)){
            		pageTask = new KlgListTask();
            		// curPage itself is not advanced here; the handler raises it when the page
            		// comes back.
            		pageTask.execute("title",curPage+1);
            		isLastRow = false;
                }
            }

            public void onScroll(AbsListView view, int firstVisibleItem,
            		int visibleItemCount, int totalItemCount) {
                // Example: 20 rows, first visible 12 and 8 visible gives 12 + 8 = 20, so the last
                // row is showing.
                if ((firstVisibleItem + visibleItemCount == totalItemCount)
                		&& (totalItemCount > 0)){
                	isLastRow = true;
                }
            }
        });
    }
    
    //下载图片并保存
    class downloadThread extends Thread{  
    	
    	private String imgurl = "";  
    	private String fname; 
    	private KnowledgeTitle title;
    	
    	public downloadThread(KnowledgeTitle title){          
    		this.imgurl = title.getImagepath();
    		// The file is named by title id with a .jpg extension, whatever the URL's extension
    		// is.
    		this.fname = title.getId()+".jpg";  
    		this.title = title;
    	}  
    	 
    	public void run() {
    		// Titles with no image path are skipped and keep a null bitmap.
    		if(imgurl != null && !imgurl.equals("")){
    			try {
    				ScLog.getInstances().write(">>>loading......");
    				HttpGet httprequest=new HttpGet(imgurl);  
                
    				HttpClient httpclient = new DefaultHttpClient();  
                
    				HttpResponse httpresponse = httpclient.execute(httprequest);  
                
    				if(httpresponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK){  
    					ScLog.getInstances().write(">>>loading  SC_OK......");
    					HttpEntity httpentity = httpresponse.getEntity();  
    					InputStream is = httpentity.getContent();
    					
    					BitmapFactory.Options opt = new BitmapFactory.Options();
    					// RGB_565 uses two bytes per pixel, half of ARGB_8888, and drops
    					// transparency.
    					opt.inPreferredConfig = Bitmap.Config.RGB_565;
    					opt.inPurgeable = true;
    					opt.inInputShareable = true;
    					Bitmap downloadbitmap = BitmapFactory.decodeStream(is,null,opt);  
    					// LruCache throws on a null value, so an undecodable stream ends in the
    					// catch below without saving or refreshing.
    					addBitmapToMemoryCache("KLG_"+title.getId(),downloadbitmap);
    					// Writes a JPEG copy under getSaveImgPath so that getBitmap can look for
    					// it on later loads.
    					saveFile(downloadbitmap,this.fname);
						is.close();
    					// getView reads this field, so the image appears after the refresh below.
    					title.setBitmapImg(downloadbitmap);
    					// the adapter may only be notified on the UI thread
    					runOnUiThread(new Runnable() {
    						public void run() {
    							adapter.notifyDataSetChanged();
    						}
    					});
    				}else{
    					ScLog.getInstances().write(">>>loading  not SC_OK......");
    				}
    			} catch (Exception e) {  
		    		e.printStackTrace();  
		    	} 
    		}
    	}  
    }
    
    //保存至SDCARD
	private void saveFile(Bitmap bmp, String filename) {
		ScLog.getInstances().write(">>>loading  filename=."+filename);
		
		String path = getSaveImgPath();
		// Nothing is written for a null bitmap or a null path.
		if(bmp != null && path != null){
			FileOutputStream out = null;  
			try {  
				File f = new File(path);
				if(!f.exists()){
					f.mkdirs();
					ScLog.getInstances().write(">>>loading mkdir....");
				}
				out = new FileOutputStream(path + "/" + filename);  
				
				// The stream is flushed and closed in finally even when compress throws.
				bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);  
			} catch (Exception e) {  
				e.printStackTrace();  
			} finally {  
				if(out != null){
					try {  
						out.flush();  
						out.close();  
					} catch (Exception e) {  
						e.printStackTrace();  
					}  
				}
			}
		}
	}
	
	private String getSaveImgPath(){
		String mPhotoPath = "";
		// The path always ends with a slash, so callers append a file name directly.
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			mPhotoPath = Environment.getExternalStorageDirectory()+"/DCIMChildCamera/";
		}else{
			mPhotoPath = Environment.getDownloadCacheDirectory()+"/";
		}
		File f = new File(mPhotoPath);
		if(!f.exists()){
			f.mkdir();
		}
		return mPhotoPath;
	}
	
	private Bitmap getBitmap(KnowledgeTitle t){
		// Checks memory first, then a file named by the id plus the path's last extension, e.g. id
		// 7 with a path ending a.png gives 7.png.
		Bitmap bitmap = getBitmapFromMemCache("KLG_"+t.getId());
		if(bitmap == null){
			String imgPath = t.getImagepath();
			// A dot is required after the first character; otherwise no file lookup happens.
			if(imgPath != null && imgPath.indexOf(".") > 0){
				String suffix = imgPath.substring(imgPath.lastIndexOf("."));
				String filePath = getSaveImgPath()+t.getId()+suffix;
				File imgFile = new File(filePath);
				if(imgFile.exists()){
					BitmapFactory.Options opt = new BitmapFactory.Options();
					opt.inPreferredConfig = Bitmap.Config.RGB_565;
					opt.inPurgeable = true;
					opt.inInputShareable = true;
					bitmap = BitmapFactory.decodeFile(filePath,opt);
				}
			}
		}
		return bitmap;
	}
    
    private void showProDlg(){
    	// Closing any earlier dialog first keeps only one dialog on screen.
    	closeProDlg();
		// Indeterminate and cancelable, so Back can dismiss it while a request runs.
		proDialog = ProgressDialog.show(KnowledgeListActivity.this, getString(R.string.loading_title), getString(R.string.loading_content_data), true,true);
	}

	private void closeProDlg(){
		if(proDialog != null){
			proDialog.dismiss();
		}
	}
	
	private void clean(){
		// Recycles every title bitmap; the cache holds the same bitmap objects the downloads set
		// on the titles.
		if(titleList != null && titleList.size()>0){
			Bitmap t = null;
    		for (int i = 0; i < titleList.size(); i++) {
    			KnowledgeTitle title = titleList.get(i);
        		t = title.getBitmapImg();
        		if(t != null && !t.isRecycled()){
        			t.recycle();
        			t = null;
        		}
			}
    	}
    	
    	System.gc();
	}
    
    @SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			try{
				switch (msg.what) {
				case 0:
					closeProDlg();
					Tips.tip(KnowledgeListActivity.this, "通讯异常！");
					break;
				case 1:
					initListView();
					closeProDlg();
					break;
				case 2:
					closeProDlg();
					Tips.tip(KnowledgeListActivity.this, "无数据！");
					break;
				case 3:
					List<KnowledgeTitle> page = (List<KnowledgeTitle>) msg.obj;
					titleList.addAll(page);
					for (KnowledgeTitle title : page) {
						if(title.getBitmapImg() == null){
							ses.execute(new downloadThread(title));
						}
					}
					adapter.notifyDataSetChanged();
					// With curPage 1, this selects row 19, the last row of the first 20-row page.
					lv.setSelection(curPage*20-1);
					curPage++;
					closeProDlg();
					break;
				case 4:
					tvTitle.setText(typeName);
					new KlgListTask().execute("title",curPage);
					break;
				}
			}catch(Exception e){
				// Any exception while a message is handled closes the dialog and shows the
				// communication error tip.
				closeProDlg();
				Tips.tip(KnowledgeListActivity.this, "通讯异常！");
			}
		}
	};
	
	class KlgListTask extends AsyncTask<Object, Integer, Integer> {

		/**
		 * params[0] picks the request; title also needs the page number as an Integer in
		 * params[1].
		 */
		protected Integer doInBackground(Object... params) {
			String method = (String)params[0];
			KnowledgeService ks = new KnowledgeService();
			try{
				if("type".equals(method)){
					// typeName is written here on the worker thread and read by the handler after
					// message 4.
					if(typeName == null){
						KnowledgeType type = ks.getType(uid,typeId);
						if(type != null){
							typeName = type.getName();
							mHandler.sendEmptyMessage(4);
						}
					}
				}else if("title".equals(method)){
					int pageNum = (Integer)params[1];
					
					// Later pages go to the handler as the message object instead of being
					// assigned to titleList here.
					if(pageNum > 1){
						List<KnowledgeTitle> pageList = new KnowledgeService().pageList(uid,typeId,pageNum);
						if(pageList != null && pageList.size()>0){
							for (KnowledgeTitle title : pageList) {
								String imgPath = title.getImagepath();
								// Service paths are relative; empty values and the literal text
								// null are left without the prefix.
								if(imgPath != null && imgPath.length()>0 && !"null".equalsIgnoreCase(imgPath)){
									title.setImagepath(IMG_PATH_URL_PREFIX+imgPath);
								}
								// May read a file on this worker thread, so titles with a cached
								// or saved image arrive already filled in.
								title.setBitmapImg(getBitmap(title));
							}
							mHandler.obtainMessage(3, pageList).sendToTarget();
						}else{
							// No message is sent, so curPage stays the same and the next scroll to
							// the end asks for the same page.
							closeProDlg();
						}
					}else{
						// The first page replaces titleList outright, and message 1 then builds
						// the adapter around it.
						titleList = new KnowledgeService().pageList(uid,typeId,pageNum);
						if(titleList != null && titleList.size()>0){
							for (int i = 0; i < titleList.size(); i++) {
								KnowledgeTitle title = titleList.get(i);
								String imgPath = title.getImagepath();
								if(imgPath != null && imgPath.length()>0 && !"null".equalsIgnoreCase(imgPath)){
									title.setImagepath(IMG_PATH_URL_PREFIX+imgPath);
								}
								title.setBitmapImg(getBitmap(title));
							}
							mHandler.sendEmptyMessage(1);
						}else{
							mHandler.sendEmptyMessage(2);
						}
					}
				}
			}catch(Exception e){
				// Any failure, including a bad params cast, reaches the handler as message 0.
				mHandler.sendEmptyMessage(0);
			}
			return null;
		}
	}
	
	class KlgListViewAdapter extends BaseAdapter {
		
		public int getCount() {
		
			// Returns 0 while titleList is null, so the list can exist before the first page.
			return (titleList == null)? 0 : titleList.size();

		}

		public Object getItem(int position) {
		
			return (titleList != null && titleList.size() > position) ? titleList.get(position) : null;
		
		}

		public long getItemId(int position) {
			KnowledgeTitle title =  (titleList != null && titleList.size() > position)? titleList.get(position) : null;
			return (title == null)?0 : title.getId();
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call instead of reusing convertView.
			LinearLayout ll = (LinearLayout) LayoutInflater.from(KnowledgeListActivity.this).inflate(R.layout.klg_custlv, null);
		
			TextView tvTitle = (TextView) ll.findViewById(R.id.lvCustTitle);
			TextView tvDigest = (TextView) ll.findViewById(R.id.lvCustDigest);
			TextView tvKlgHits = (TextView) ll.findViewById(R.id.tvKlgHits);
			ImageView ivImg = (ImageView) ll.findViewById(R.id.ivCustImg);
			
			KnowledgeTitle title = titleList.get(position); 
			
			if (title != null) {
				tvTitle.setText(title.getTitle()); 
				tvDigest.setText(title.getDigest());
				tvKlgHits.setText(title.getHits()+"");
				// A null bitmap leaves the image empty until its download finishes and the adapter
				// is refreshed.
				ivImg.setImageBitmap(title.getBitmapImg());
			}else{
				tvTitle.setText("无数据！"); 
			}
			
			return ll;

		}

	}

}
