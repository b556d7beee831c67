/*
 * Asks the dwinterval RPC service for the upload interval in minutes and stores it in the
 * DwInterval passed in. Only mod does work; list, view, del and add throw LBSException("Not
 * implement").
 */
package com.team.child.logic;

import android.annotation.SuppressLint;
import android.util.Log;

import com.team.child.LBSApplication;
import com.team.child.exception.LBSException;
import com.team.child.model.DwInterval;

import java.util.List;

import org.alexd.jsonrpc.JSONRPCClient;
import org.alexd.jsonrpc.JSONRPCException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * RPC 数据上传时间间隔接口实现类
 *
 */
public class DwintervalMinsService extends BaseService<DwInterval> {
    private final static String TAG = DwintervalMinsService.class.getName();
  

    @Override
    public String getRelativeUrl() { 
        return "/rpc/dwinterval.json";
    }

    @Override
    public List<DwInterval> list(String uid) throws LBSException { 
        throw new LBSException("Not implement");
    }

    @SuppressLint("SimpleDateFormat")
    @Override
    public DwInterval mod(DwInterval t) throws LBSException { 
        try {    
            // Sends the object's username under uname, together with the application's current uid
            // rather than a uid taken from t.
            JSONObject data = new JSONObject();
            data.put("uname", t.getUsername());
            data.put("uid", LBSApplication.getApplication().getUid());
            Log.d(TAG, "DwInterval: " + data.toString());  
            JSONRPCClient client = getClient();
            client.setDebug(true);
            
            // The reply must be an integer. It overwrites mins on t, and that same instance is
            // returned, so a reply of 15 sets mins to 15 on the caller's object.
            int result = client.callInt("dwinterval",
                    new Object[] { data });
            t.setMins(result);
            // The result is logged only after it has been stored, so a failed call leaves t
            // unchanged and surfaces as LBSException.
            Log.d(TAG, "dwintervalresult: " + String.valueOf(result));
        
        } catch (JSONRPCException e) {
            throw new LBSException(e.getMessage());
        } catch (JSONException e) {
            throw new LBSException(e.getMessage());
        }
        return t;
    }

    @Override
    public DwInterval view(DwInterval t) throws LBSException { 
        throw new LBSException("Not implement");
    }

    @Override
    public boolean del(DwInterval t) throws LBSException { 
        throw new LBSException("Not implement");
    }

    @Override
    public boolean add(DwInterval t) throws LBSException { 
        throw new LBSException("Not implement");
    }

}
