/*
 * Retrieves a user's customers by calling listCustomer on the order RPC path, and maps each array
 * element to a Customer with a name, uid and cid. The remaining CRUD methods throw
 * LBSException("Not implement").
 */
package com.team.child.logic;

import android.util.Log;

import com.team.child.exception.LBSException;
import com.team.child.model.Customer;

import java.util.ArrayList;
import java.util.List;

import org.alexd.jsonrpc.JSONRPCException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * RPC 订单接口实现类
 *
 * 1、获取订单列表(查询客户服务)
 *
 */
public class CustomerService extends BaseService<Customer> {
    private final static String TAG = CustomerService.class.getName();

    @Override
    public String getRelativeUrl() { 
        return "/rpc/order.json";
    }

    @Override
    public List<Customer> list(String uid) throws LBSException { 
        List<Customer> data = new ArrayList<Customer>();
        try {
            // The uid goes as a positional parameter, and the reply must be a JSON array; an empty
            // array yields an empty list.
            JSONArray json = getClient().callJSONArray("listCustomer",uid);
            Log.d(TAG, json.toString());  
            for (int i = 0; i < json.length(); i++){
                JSONObject obj = json.getJSONObject(i);  
                Customer c  =new Customer();
                c.setName(obj.getString("name"));
                // uid and cid are read as ints, so a non-numeric value or a missing key throws
                // JSONException. That is rethrown as LBSException, and any entries already read
                // are discarded.
                c.setUid(obj.getInt("uid"));
                c.setCid(obj.getInt("cid"));  
                data.add(c);
            } 
        } catch (JSONRPCException e) {
            // Only RPC failures are logged before being rethrown; JSON parse failures are rethrown
            // without a log entry.
            Log.e(TAG, e.getMessage());  
            throw new LBSException(e.getMessage());
        } catch (JSONException e) {
            throw new LBSException(e.getMessage());
        }
        return data;
    }

    @Override
    public Customer view(Customer t) throws LBSException { 
        throw new LBSException("Not implement");
    }

    @Override
    public boolean del(Customer t) throws LBSException { 
        throw new LBSException("Not implement");
    }

    @Override
    public boolean add(Customer t) throws LBSException { 
        throw new LBSException("Not implement");
    }

    @Override
    public Customer mod(Customer t) throws LBSException { 
        throw new LBSException("Not implement");
    }

}
