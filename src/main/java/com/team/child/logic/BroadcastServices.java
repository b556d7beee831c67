/*
 * Fetches the launch image and the slide images from the slide RPC service and records each
 * image's file name and server path in LBSPreference. It then starts a DownloadThread for any
 * image that is not yet saved in the local image folder. The constructor binds the preference
 * store to the application context, and getImgs drives the whole flow. Along the way,
 * parseFilename turns a server path into a local file name, and getsaveImgPath picks the folder
 * and creates it. The generic CRUD methods either return null or throw LBSException, so getImgs is
 * the only method here that does real work.
 */
package com.team.child.logic;

import android.content.Context;
import android.os.Environment;

import com.team.child.LBSApplication;
import com.team.child.LBSPreference;
import com.team.child.exception.LBSException;
import com.team.child.util.DownloadThread;

import java.io.File;
import java.util.List;

import org.alexd.jsonrpc.JSONRPCException;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @ClassName: BroadcastServices 
 * @Description: 广播接口的业务实现类
 */
public class BroadcastServices extends BaseService<String> {
    
    /**
     * Preference store that getImgs writes to; each service instance creates it once from the
     * application context.
     */
    LBSPreference preference;
    
    public BroadcastServices(){
        Context ctx = LBSApplication.getContext();
        preference = new LBSPreference(ctx);
    }

    @Override
    public List<String> list(String uid) { 
        // Returns null rather than a list, so callers must not iterate the result.
        return null;
    }

    @Override
    public String getRelativeUrl() { 

        return "/rpc/slide.json";
    }

    @Override
    public String view(String t) throws LBSException { 
        throw new LBSException("Not implement");
    }

    @Override
    public boolean del(String t) throws LBSException { 
        throw new LBSException("Not implement");
    }

    @Override
    public String mod(String t) throws LBSException { 
        throw new LBSException("Not implement");
    }

    @Override
    public boolean add(String t) throws LBSException { 
        throw new LBSException("Not implement");
    }
    
    /**
     * @Title: getImgs 
     * @Description: 获取启动图和轮播图，保存文件名到配置，本地不存在的图片开始下载
     * @throws LBSException
     */ 
    public void getImgs()
            throws LBSException {
        try {  
            // The list call sends no parameters and returns the reply as raw text, which is parsed
            // into JSON here.
            String resultStr = getClient().callString("list");
            JSONObject json = new JSONObject(resultStr);
            String code = json.getString("code");
            // Only a code of "0" is processed; any other code returns without touching preferences
            // or starting downloads.
            if("0".equals(code)){
                JSONObject resultJSONobj = json.getJSONObject("body");
                String loadImg = resultJSONobj.getString("loadImg");
                if(loadImg != null && loadImg.length()>0){
                    String fname = parseFilename(loadImg );
                    // Both the bare file name and the full server path are stored, e.g.
                    // "/img/start.png" saves "start.png" under loadImg and "/img/start.png" under
                    // loadImgallpath.
                    preference.putStringAndCommit("loadImg", fname);
                    preference.putStringAndCommit("loadImgallpath", loadImg);
                    String allfinename = getsaveImgPath()+"/"+fname;
                    File allfile = new File(allfinename);
                    // A download starts only when the file is absent, so images already on disk
                    // are not fetched again.
                    if(!allfile.exists()){
                        DownloadThread downloadthread = new DownloadThread("http://www.child-app.example/children"+ loadImg, fname);
                        downloadthread.start();
                    }
                }
                
                JSONArray slideArray = resultJSONobj.getJSONArray("slides");
                for(int i=0;i<slideArray.length();i++){
                    String preview = (String)slideArray.get(i);
                    String slideKey = parseFilename(preview);
                    // Slide keys use the array position, so the first slide is stored under
                    // broadcastImg0 and broadcastImgallpath0.
                    preference.putStringAndCommit("broadcastImg"+i, slideKey);
                    preference.putStringAndCommit("broadcastImgallpath"+i, preview);
                    
                    String allkeyfinename = getsaveImgPath()+"/"+slideKey;
                    File allkeyfile = new File(allkeyfinename);
                    if(!allkeyfile.exists()){
                        DownloadThread downloadthread = new DownloadThread("http://www.child-app.example/children"+preview, slideKey);
                        downloadthread.start();
                    }
                }
            }
        } catch (JSONRPCException e) {
            throw new LBSException(e.getMessage());
        } catch (Exception e) {
            throw new LBSException(e.getMessage());
        }  
  
    }
    
    /**
     * @Title: parseFilename 
     * @Description: 获取文件名
     * @param name
     * @return String
     */ 
    private String parseFilename(String name){
        // With no slash, lastIndexOf returns -1, so sep + 1 is 0 and the whole name is returned;
        // "a/b/c.jpg" yields "c.jpg".
        int sep = name.lastIndexOf("/");
        return name.substring(sep + 1);
    }
    
    private String getsaveImgPath(){//保存照片的文件夹以及路径  
        String mPhotoPath;  
        // Uses a ChildCamera folder under external storage when that storage is mounted, and the
        // download cache directory otherwise; mkdir creates only the last folder level.
        if(Environment.getExternalStorageState()  
                .equals(Environment.MEDIA_MOUNTED)) {  
            mPhotoPath = Environment.getExternalStorageDirectory()  
            + "/ChildCamera/";  
        } else {  
            mPhotoPath = Environment.getDownloadCacheDirectory() + "/";  
        }  
        File file = new File(mPhotoPath);  
        if(!file.exists()) {  
            file.mkdir();  
        }  
        return mPhotoPath;  
    }  

}
