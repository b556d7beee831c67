/*
 * Handles daily reports through the dr RPC service. Listing and viewing convert the reply into
 * DailyReport objects with JSONTools. Add, mod and del send uid-based requests and return either
 * the server's boolean or the report that was passed in. Each method that builds its own client
 * turns on the client's debug mode before sending.
 */
package com.team.child.logic;

import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.team.child.exception.LBSException;
import com.team.child.model.DailyReport;
import com.team.child.util.JSONTools;

import java.util.List;

import org.alexd.jsonrpc.JSONRPCClient;
import org.alexd.jsonrpc.JSONRPCException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * RPC Daily Report接口实现类
 *
 */
public class DailyReportService extends BaseService<DailyReport> {
    private final static String TAG = DailyReportService.class.getName();

    @Override
    public String getRelativeUrl() { 
        return "/rpc/dr.json";
    }

    @Override
    public List<DailyReport> list(String uid) throws LBSException { 
        List<DailyReport> dl;
        try {
            JSONArray json = getClient().callJSONArray("list",uid);
            // The array text is converted into a List of DailyReport through the generic type
            // carried by the TypeToken; only JSONRPCException is caught.
            dl = (List) JSONTools.JsonToObject(json.toString(), new TypeToken<List<DailyReport>>() {}.getType());  
            Log.d(TAG, json.toString());   
        } catch (JSONRPCException e) {
            throw new LBSException(e.getMessage());
        }
        return dl;
    }

    @Override
    public DailyReport view(DailyReport dr) throws LBSException { 
        try {
            JSONRPCClient client = getClient();
            client.setDebug(true);
            JSONObject json = client.callJSONObject("view",dr.getUid(),dr.getDrid());
            Log.d(TAG, json.toString());
             
            // The reply replaces dr with a new object, and the caller's report is not filled in.
            dr = (DailyReport) JSONTools.JsonToObject(json.toString(), new TypeToken<DailyReport>() {}.getType());  
        } catch (JSONRPCException e) {
            throw new LBSException(e.getMessage());
        }
        return dr;
    }

    @Override
    public boolean add(DailyReport dr) throws LBSException { 
        try {
            JSONRPCClient client = getClient();
            client.setDebug(true);
            // New reports carry no drid; only uid, whattime and content are sent, together as one
            // object parameter.
            JSONObject data = new JSONObject();
            data.put("uid", dr.getUid());
            data.put("whattime", dr.getWhattime());
            data.put("content", dr.getContent());
            return client.callBoolean("add", new Object[] { data });
        } catch (JSONRPCException e) {
            throw new LBSException(e.getMessage());
        } catch (JSONException e) {
            throw new LBSException(e.getMessage());
        }
    }
    
    @Override
    public DailyReport mod(DailyReport dr) throws LBSException { 
        try {
            JSONRPCClient client = getClient();
            client.setDebug(true);
            JSONObject data = new JSONObject();

            data.put("uid", dr.getUid());
            data.put("whattime", dr.getWhattime());
            data.put("content", dr.getContent());
            // Unlike add, mod also sends drid to identify the report.
            data.put("drid", dr.getDrid());
            // The boolean result is ignored, and the same dr is returned whether or not the server
            // applied the change; only exceptions signal failure.
            client.callBoolean("mod", new Object[] { data });
        } catch (JSONRPCException e) {
            throw new LBSException(e.getMessage());
        } catch (JSONException e) {
            throw new LBSException(e.getMessage());
        }
        return dr;
    }

    @Override
    public boolean del(DailyReport dr) throws LBSException { 
        try {
            JSONRPCClient client = getClient();
            client.setDebug(true);
            // Delete passes uid and drid as positional parameters instead of a JSON object, and
            // returns the server's boolean.
            return client.callBoolean("del",dr.getUid(),dr.getDrid());
        } catch (JSONRPCException e) {
            throw new LBSException(e.getMessage());
        }
    }

}
