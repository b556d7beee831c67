/*
 * Loads a user's contact list from the contact RPC service and turns each JSON object in the reply
 * array into a Contact with a name and a phone. All other operations throw LBSException("Not
 * implement").
 */
package com.team.child.logic;

import android.util.Log;

import com.team.child.exception.LBSException;
import com.team.child.model.Contact;

import java.util.ArrayList;
import java.util.List;

import org.alexd.jsonrpc.JSONRPCException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * RPC Contact接口实现类
 *
 */
public class ContactService extends BaseService<Contact> {
    private final static String TAG = ContactService.class.getName();

    @Override
    public String getRelativeUrl() { 
        return "/rpc/contact.json";
    }

    @Override
    public List<Contact> list(String uid) throws LBSException { 
        List<Contact> data = new ArrayList<Contact>();
        try {
            // The uid is passed as a positional argument, and the reply must itself be a JSON
            // array; an empty array gives an empty list.
            JSONArray json = getClient().callJSONArray("list",uid);
            Log.d(TAG, json.toString());  
            for (int i = 0; i < json.length(); i++){
                JSONObject obj = json.getJSONObject(i);  
                Contact c  =new Contact();
                // Both fields are required: an entry missing name or phone raises JSONException,
                // which aborts the whole list as an LBSException.
                c.setName(obj.getString("name"));
                c.setPhone(obj.getString("phone"));
                data.add(c);
            } 
        } catch (JSONRPCException e) {
            // Only RPC failures are logged before being rethrown; JSON failures are rethrown
            // without a log entry.
            Log.e(TAG, e.getMessage());  
            throw new LBSException(e.getMessage());
        } catch (JSONException e) {
            throw new LBSException(e.getMessage());
        }
        return data;
    }

    @Override
    public Contact view(Contact t) throws LBSException { 
        throw new LBSException("Not implement");
    }

    @Override
    public boolean del(Contact t) throws LBSException { 
        throw new LBSException("Not implement");
    }

    @Override
    public boolean add(Contact t) throws LBSException { 
        throw new LBSException("Not implement");
    }

    @Override
    public Contact mod(Contact t) throws LBSException { 
        throw new LBSException("Not implement");
    }

}
