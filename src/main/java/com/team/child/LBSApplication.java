/*
 * Holds process-wide state for the app. It registers itself as a static singleton and reads and
 * writes login, user, child and alarm settings through an LBSPreference store. It also starts a
 * Baidu location client and installs a crash handler. onCreate must run before anything else here
 * is used, because getContext and getApplication return null until it assigns mApplication, and
 * the preference accessors use the prefs it creates. Location fixes flow from the LocationClient
 * into MyLocationListener, which logs them and copies them into a gpsdata object. An uncaught
 * exception becomes stack-trace text, is appended to a daily file under DIR, and is then passed to
 * the handler that was installed before.
 */
package com.team.child;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import com.baidu.frontia.FrontiaApplication;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.team.child.ui.FirstPageTabActivity;
import com.team.child.ui.HyManagerActivity;
import com.team.child.util.SysConst;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class LBSApplication extends FrontiaApplication{
	private List<Activity> list = new ArrayList<Activity>();
	private LBSPreference prefs = null;
	private static LBSApplication mApplication;
	private boolean bLogined =false;

	private String uid;
	private String cid;
	private int alarmtempature=39;
	private int rggy = 10;
	private String userName;
	public boolean selfdisconnect= false;
	public PendingIntent pi = null;
	public HyManagerActivity lasthyactivity = null;
	
	/**
	 * Starts at Long.MAX_VALUE until setFirstdisconnecttime stores a time; it lives in memory
	 * only, unlike the preference-backed settings below.
	 */
	private long firstdisconnecttime = Long.MAX_VALUE;

	public long getFirstdisconnecttime() {
		return firstdisconnecttime;
	}

	public void setFirstdisconnecttime(long firstdisconnecttime) {
		this.firstdisconnecttime = firstdisconnecttime;
	}

	@Override
	public void onCreate() {
		Log.d("LBSApplication", "start application at "
				+ Calendar.getInstance().getTimeInMillis());
		
		super.onCreate();
		Log.d("LBSApplication", "end application at "
				+ Calendar.getInstance().getTimeInMillis());
		// Assigned before prefs is built because LBSPreference is given getContext(), which
		// returns this field; swapping the two lines would pass null.
		mApplication = this;
		prefs = new LBSPreference(getContext());
		setLocation();
		
		// The previous default handler is kept and called after writeErrorLog, so the process
		// still ends as the system would end it.
		previousHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(uncaughtExceptionHandler);
	}
	
	/**
	 * The listener is registered and the options applied before start(), so the first fix already
	 * uses these options and reaches MyLocationListener. Each call builds a new client and
	 * listener and replaces mLocationClient.
	 */
	public void setLocation(){
		mLocationClient = new LocationClient(getApplicationContext());
		mMyLocationListener = new MyLocationListener();
		mLocationClient.registerLocationListener(mMyLocationListener);
		setLocationOption();
		mLocationClient.start();
	
}
	
	/**
	 * Sends a broadcast through a PendingIntent to the settings app's widget provider, with data
	 * custom:3. A cancelled PendingIntent is only printed, and nothing reports whether GPS
	 * changed; isOpen can check afterwards.
	 */
	public static final void openGPS(Context context) {
        Intent gpsIntent = new Intent();
        gpsIntent.setClassName("com.android.settings",
                "com.android.settings.widget.SettingsAppWidgetProvider");
        gpsIntent.addCategory("android.intent.category.ALTERNATIVE");
        gpsIntent.setData(Uri.parse("custom:3"));
        try {
            PendingIntent.getBroadcast(context, 0, gpsIntent, 0).send();
        } catch (PendingIntent.CanceledException e) {
            e.printStackTrace();
        }
    }

    /**
     * True only when the GPS provider itself is enabled; network location alone does not count.
     */
    public static final boolean isOpen(final Context context) {
        LocationManager locationManager = (LocationManager) context
                .getSystemService(Context.LOCATION_SERVICE);
        return locationManager
                .isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

	/**
	 * Both return null until onCreate has run.
	 */
	public static LBSApplication getApplication() {
		return mApplication;
	}

	public static Context getContext() {
		return mApplication;
	}
	public boolean isCheckNewVersionOnStartup(){
		return prefs.getBoolean(SysConst.PREFS_KEY_VERSION_CHECK_ON_STARTUP, true);
	}

	public boolean isLogined(){
		return prefs.getBoolean("logined");
	}


	public void setLogined(boolean logined) {
	prefs.putBooleanAndCommit("logined", logined);
	}
	
	public String getUid() {
		    return  prefs.getString("uid");
	}
	
	
	public void setUid(String uid) {
		this.prefs.putStringAndCommit("uid", uid);
	}
	
	public String getCid() {
			return  prefs.getString("cid");
	}
	
	public void setCid(String cid) {
		this.prefs.putStringAndCommit("cid", cid);
	}
	public String getCidName() {
			return  prefs.getString("cidname");
	}
	
	public void setCidName(String name) {
		this.prefs.putStringAndCommit("cidname", name);
	}
	/**
	 * A non-blank cached name wins; otherwise the stored value is read, so after a restart reads
	 * go to preferences until setUserName fills the cache.
	 */
	public String getUserName() {
		
		if(null!=userName&&userName.trim().length()>0)
			return userName;
		else
		    return  prefs.getString("userName");
	}
	public void setUserName(String cUserName) {
		this.prefs.putStringAndCommit("userName", cUserName);
		userName = cUserName;
	}
	
	public void addActivity(Activity msg)
	{
		list.add(msg);
	}
	
	public boolean isautoLogin()
	{
		
	          return	prefs.getBoolean("autologin");
		
	}
	
	public void setautoLogin(boolean value) {
		prefs.putBooleanAndCommit("autologin", value);
	}
	
	public boolean isDisConnectAlarm(){
		
        return	prefs.getBoolean("isdisconnectalarm",true);
	
}
	public void setDisconnectalarm(boolean isdiscon)
	{
		prefs.putBooleanAndCommit("isdisconnectalarm", isdiscon);
		
	}
	
	/**
	 * Writes both the preference and the field; getAlarmTempature reads only the preference and
	 * returns 39 when none is stored.
	 */
	public void setAlarmTempature(int value)
	{
		prefs.putIntAndCommit("AlarmTempature", value);
		alarmtempature = value;
	}
	
	public int getAlarmTempature()
	{
	   return prefs.getInt("AlarmTempature",39);
	}
	public void setRggy(int value)
	{
		prefs.putIntAndCommit("rggy", value);
		rggy = value;
	}
	
	/**
	 * A missing value gives 10, and stored values of 5 or less, or above 120, also fall back to
	 * 10. For example, 5 gives 10, 6 gives 6, 120 gives 120 and 121 gives 10.
	 */
	public int getRggy()
	{
	   int rggy=prefs.getInt("rggy",10);
	   if(rggy<=5||rggy>120)
		   rggy = 10;
	   return rggy;	
	}

	/**
	 * Only brings the home screen to the front by starting the launcher intent; no activity is
	 * finished here.
	 */
	public void exit(Context contex){
	    Intent  intent = new  Intent();
	    intent.setAction(Intent.ACTION_MAIN); 
	    intent.addCategory(Intent.CATEGORY_HOME); 
	    contex.startActivity(intent); 

	}
	
	  public FirstPageTabActivity oldfirsttab;
	  public String selectaddressid;
	  public String out_trade_no;
	  

	  private MyLocationListener mMyLocationListener;
	  public LocationClient mLocationClient = null;
	   /**
	    * The static block below runs after this initializer in textual order and may replace this
	    * value.
	    */
	   public static String DIR = 
	Environment.getExternalStorageDirectory().getAbsolutePath()+"/child/log/";

	
	public class MyLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			StringBuffer sb;
			// The gps time stored below comes from the device clock at delivery in this pattern,
			// not from location.getTime().
			SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmssSSS");

		
					sb = new StringBuffer(256);
					sb.append("time : ");
					sb.append(location.getTime());
					sb.append("\nerror code : ");
					sb.append(location.getLocType());
					sb.append("\nlatitude : ");
					sb.append(location.getLatitude());
					sb.append("\nlontitude : ");
					sb.append(location.getLongitude());
					sb.append("\naddress:");
					sb.append(location.getAddrStr());
					Log.i("BaiduLocationApiDem", sb.toString());
				
			gpsdata result = new gpsdata();
			
				result.setLatitude(location.getLatitude());
				result.setLongitude(location.getLongitude());
				Date curDate   =   new   Date(System.currentTimeMillis());
				result.setGpsTime(formatter.format(curDate));
				result.setLocaltype(location.getLocType());
			
			}
	}
	/**
	 * Asks for high-accuracy mode, bd09ll coordinates, GPS use and full address text. Any
	 * exception is only printed, and setLocation still goes on to start the client.
	 */
	private void setLocationOption(){
       
		try {
			LocationClientOption option = new LocationClientOption();
			option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
			option.setCoorType("bd09ll");
			option.setOpenGps(true);
			option.setIsNeedAddress(true);
			option.setAddrType("all");
			mLocationClient.setLocOption(option);

		} catch (Exception e) {
			e.printStackTrace();
		}
		

	}
	static{
		// With external storage mounted, logs go to child/log on it; otherwise they go under the
		// download cache directory.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				DIR = Environment.getExternalStorageDirectory().getAbsolutePath()+"/child/log/";
	             }else{
	            	 DIR = Environment.getDownloadCacheDirectory()+"/child/log/";
	             }
	}
	 
	  public static final String appVersion = "3.1.9";
	  public static final int versionCode = 21;

	  /**
	   * Set in onCreate to whatever default handler existed then; if that was null, the crash
	   * handler only writes the log.
	   */
	  private Thread.UncaughtExceptionHandler previousHandler;

	  private  Thread.UncaughtExceptionHandler uncaughtExceptionHandler = 
				 new Thread.UncaughtExceptionHandler(){
				@Override
				public void uncaughtException(Thread thread, Throwable ex) {

				    // The stack trace is printed into an in-memory stream and its bytes are turned
				    // into text with the default charset; if that step throws, info stays null.
				    ByteArrayOutputStream baos = null;
				    PrintStream printStream = null;
				    String info = null;
				    try {
				        baos = new ByteArrayOutputStream();
				        printStream = new PrintStream(baos);
				        ex.printStackTrace(printStream);
				        byte[] data = baos.toByteArray();
				        info = new String(data);
				        
				    } catch (Exception e) {
				        e.printStackTrace();
				    } finally {
				    	try {
							if (printStream != null) {
							    printStream.close();
							}
							if (baos != null) {
							    baos.close();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
				    }

				    writeErrorLog(info);
				    if (previousHandler != null) {
				        previousHandler.uncaughtException(thread, ex);
				    }
				  }
				
			};

			/**
			 * Creates DIR if needed and appends the text to one file per day, named childc_dump_
			 * plus a yyyy-MM-dd stamp and .txt, so crashes on the same day collect in one file.
			 * File errors are printed and otherwise ignored.
			 */
			protected void writeErrorLog(String ex) {
				
				File file = new File(DIR);
			    if (!file.exists()) {
			     file.mkdirs();
			    }
			    file = new File(file,"childc_dump_"+getCurrentDateString()+".txt");
			    FileOutputStream fos=null;
			    try {
			     fos = new FileOutputStream(file,true);
			    
			     fos.write(ex.getBytes());
			     fos.close();
			   
			    } catch (FileNotFoundException e) {
			     e.printStackTrace();
			    } catch (IOException e) {
			     e.printStackTrace();
			    }
				
			}
			
			/**
			 * Day stamp for the dump file name, in the default locale. A new SimpleDateFormat is
			 * built on each call because that class is not safe to share between threads.
			 */
			private static String getCurrentDateString() {
			    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
			    Date nowDate = new Date();
			    return sdf.format(nowDate);
			}
}
