/*
 * Lists, views and adds customer visits through the cv RPC service. Replies to list and view are
 * converted whole into model objects by JSONTools, using a Gson TypeToken. For add, getRequestData
 * builds the request by hand, copying the visit header and each CustomerVisitDetail into a JSON
 * object. Delete and modify throw LBSException("Not implement").
 */
package com.team.child.logic;

import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.team.child.exception.LBSException;
import com.team.child.model.CustomerVisit;
import com.team.child.model.CustomerVisitDetail;
import com.team.child.util.JSONTools;

import java.util.List;

import org.alexd.jsonrpc.JSONRPCClient;
import org.alexd.jsonrpc.JSONRPCException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * RPC 回访单接口实现类
 *
 */
public class CustomerVisitService extends BaseService<CustomerVisit> {
    private final static String TAG = CustomerVisitService.class.getName();

    @Override
    public String getRelativeUrl() { 
        return "/rpc/cv.json";
    }

    @Override
    public List<CustomerVisit> list(String uid) throws LBSException { 
        List<CustomerVisit> data;
        try {
            JSONArray json = getClient().callJSONArray("list",uid);
            // The array is converted from its text form into a list of CustomerVisit, using the
            // generic type carried by the TypeToken; only JSONRPCException is caught in this
            // method.
            data = (List) JSONTools.JsonToObject(json.toString(), new TypeToken<List<CustomerVisit>>() {}.getType());  
            Log.d(TAG, json.toString());   
        } catch (JSONRPCException e) {
            throw new LBSException(e.getMessage());
        }
        return data;
    }

    @Override
    public CustomerVisit view(CustomerVisit t) throws LBSException { 
        try {
            JSONRPCClient client = getClient();
            client.setDebug(true);
            // The visit is looked up by its uid and cvid, passed as positional parameters.
            JSONObject json = client.callJSONObject("view",t.getUid(),t.getCvid());
            Log.d(TAG, json.toString());
            
            // The returned visit is a new object built from the reply; the argument is not
            // updated, so callers must use the return value.
            t = (CustomerVisit) JSONTools.JsonToObject(json.toString(), new TypeToken<CustomerVisit>() {}.getType());  
        } catch (JSONRPCException e) {
            throw new LBSException(e.getMessage());
        }  
        return t;
    }

    @Override
    public boolean del(CustomerVisit t) throws LBSException { 

        throw new LBSException("Not implement");
    }

    @Override
    public boolean add(CustomerVisit t) throws LBSException { 
        try {
            JSONRPCClient client = getClient();
            client.setDebug(true);
            JSONObject data = getRequestData(t, true);
            // The server's boolean reply is returned as is; the request never carries a cvid
            // because add passes true.
            return client.callBoolean("add", new Object[] { data });
        } catch (JSONRPCException e) {
            throw new LBSException(e.getMessage());
        } catch (JSONException e) {
            throw new LBSException(e.getMessage());
        }
    }
    
    /**
     * With add set to true the cvid is omitted; otherwise it is included. t.getDetails() must not
     * be null, because the loop iterates it directly.
     */
    private JSONObject getRequestData(CustomerVisit t, boolean add) 
            throws JSONException{
        JSONObject data = new JSONObject(); 
        data.put("uid", t.getUid());

        if (!add) {
            data.put("cvid", t.getCvid());
        }
        data.put("visittime", t.getVisittime());
        
        JSONArray ja = new JSONArray();
        for (CustomerVisitDetail cvd : t.getDetails()) 
        {
            JSONObject obj = new JSONObject(); 
            obj.put("cid", cvd.getCid());
            obj.put("starttime", cvd.getStarttime());
            obj.put("endtime", cvd.getEndtime());
            obj.put("record", cvd.getRecord());
            ja.put(obj);
        }
        // The details key is sent only when at least one detail exists; an empty detail list
        // leaves it out entirely.
        if (ja.length() > 0) {
            data.put("details", ja);
        }
        
        return data;
    }

    @Override
    public CustomerVisit mod(CustomerVisit t) throws LBSException { 
        throw new LBSException("Not implement");
    }

}
