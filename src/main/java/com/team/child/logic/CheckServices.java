/*
 * Calls the check RPC service to fetch a check's summary and suggestion and the URL of its report.
 * Each request is keyed by the current user's uid plus a cid and a check-up id. The inherited CRUD
 * methods are stubs that return fixed values: empty strings, true or null.
 */
package com.team.child.logic;

import com.team.child.LBSApplication;
import com.team.child.exception.LBSException;

import java.util.List;

import org.alexd.jsonrpc.JSONRPCException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: CheckServices 
 */
public class CheckServices extends BaseService<String> {

    @Override
    public String mod(String t) throws LBSException { 

        return "";
    }

    @Override
    public boolean del(String t) throws LBSException { 

        return true;
    }

    @Override
    public boolean add(String t) throws LBSException { 

        return true;
    }

    @Override
    public String getRelativeUrl() { 

        return "/rpc/checkrpc.json";
    }

    @Override
    public List<String> list(String uid) throws LBSException { 

        // Returns null, not an empty list.
        return null;
    }

    @Override
    public String view(String t) throws LBSException { 

        return "";
    }
    
    public String[] getSuggest(String cid, String checkcnt) 
            throws LBSException {
        // Stays null only when an exception is thrown, and in that case it is never returned.
        String[] strArr = null;
        try {
            JSONObject data = new JSONObject();
            data.put("uid", LBSApplication.getApplication().getUid());
            data.put("cid",cid);
            data.put("checkupid", checkcnt);
            // The request object is passed as the single positional RPC parameter, and checkcnt is
            // sent under the key checkupid.
            String resultStr = getClient().callString("summarysuggestion", new Object[] { data });
            JSONObject json = new JSONObject(resultStr);
            // The reply's code field is not checked; a missing body, summary or suggestion raises
            // JSONException, which is rethrown as LBSException.
            JSONObject body = json.getJSONObject("body");
            String summary = body.getString("summary");
            String suggestion = body.getString("suggestion");
            // The order is fixed: index 0 is the summary and index 1 the suggestion.
            strArr = new String[]{summary,suggestion};
        } catch (JSONRPCException e) {
            throw new LBSException(e.getMessage());
        } catch (JSONException e) {
            throw new LBSException(e.getMessage());
        }
        return strArr;
    }


    /**
     * @Title: getcheckUrl 
     * @Description: 获取报告的url
     * @param cid
     * @param checkcnt
     * @return String
     * @throws LBSException
     */ 
    public String getcheckUrl(String cid, String checkcnt) 
            throws LBSException {
        String urls = "";
        try {
            JSONObject data = new JSONObject();
            data.put("uid", LBSApplication.getApplication().getUid());
            data.put("cid",cid);
            data.put("checkupid", checkcnt);
            String resultStr = getClient().callString("getURL", new Object[] { data });
            JSONObject resultJSON = new JSONObject(resultStr);
            JSONObject bodyJSON = resultJSON.getJSONObject("body");
            // Sends the same request shape as getSuggest, this time to getURL. The result is
            // body.url, and a missing field throws instead of returning the empty default.
            urls = bodyJSON.getString("url");
        } catch (JSONRPCException e) {
            throw new LBSException(e.getMessage());
        } catch (JSONException e) {
            throw new LBSException(e.getMessage());
        }
        return urls;
    }
}
