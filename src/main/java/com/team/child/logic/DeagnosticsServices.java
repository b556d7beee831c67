/*
 * Reads treatment records for the current user from the treatment RPC service. getRecode and
 * getNewRecode fetch lists through list and listTreatment. getDeagnostic, getCeping and getYuZhen
 * all send the same uid, type and id request to queryDetail, but each reads different fields from
 * the reply body. Several text fields are passed through URLDecoder with UTF-8 before being
 * stored. Every failure, including decoding and casting errors, is rethrown as LBSException
 * carrying only its message. The inherited CRUD methods throw, except modInt, which returns 0.
 */
package com.team.child.logic;

import com.team.child.LBSApplication;
import com.team.child.exception.LBSException;
import com.team.child.model.DeaCePing;
import com.team.child.model.Deagnostics;
import com.team.child.model.NewDeagnostics;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.alexd.jsonrpc.JSONRPCException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: DeagnosticsServices 
 */
public class DeagnosticsServices extends BaseService<Deagnostics> {

    @Override
    public int addInt(Deagnostics t) throws LBSException { 
        throw new LBSException("Not implement");
    }

    @Override
    public List<Deagnostics> list(String uid) throws LBSException { 
        throw new LBSException("Not implement");
    }

    @Override
    public String getRelativeUrl() { 

        return "/rpc/treatment.json";
    }

    @Override
    public Deagnostics view(Deagnostics t) throws LBSException { 
        throw new LBSException("Not implement");
    }

    @Override
    public boolean del(Deagnostics t) throws LBSException { 
        throw new LBSException("Not implement");
    }

    @Override
    public Deagnostics mod(Deagnostics t) throws LBSException { 
        throw new LBSException("Not implement");
    }

    @Override
    public int modInt(Deagnostics t) throws LBSException { 

        // Returns 0 without making any RPC call.
        return 0;
    }

    @Override
    public boolean add(Deagnostics t) throws LBSException { 
        throw new LBSException("Not implement");
    }
    
    public  List<Deagnostics> getRecode() throws LBSException {
        List<Deagnostics> list = new ArrayList<Deagnostics>();
        try {
            JSONObject data = new JSONObject();
            data.put("uid", LBSApplication.getApplication().getUid());
            // The request carries only the current uid, wrapped as a single object parameter, and
            // the reply text must contain a body array.
            String resultStr = getClient().callString("list", new Object[] { data });
            JSONObject json = new JSONObject(resultStr);
            JSONArray jsonArr = json.getJSONArray("body");  
            for (int i = 0; i < jsonArr.length(); i++){
                // The cast throws ClassCastException if an element is not an object, and the final
                // catch turns that into LBSException.
                JSONObject obj = (JSONObject) jsonArr.get(i);
                Deagnostics deagnostics = new Deagnostics();
                String createtime = obj.getString("createtime");
                String imagePath = obj.getString("imagePath");
                String address = obj.getString("address");
                deagnostics.setDate(createtime);
                deagnostics.setUrl(imagePath);
                // URLDecoder turns percent escapes and plus signs back into text, e.g. "a%20b+c"
                // becomes "a b c"; createtime and imagePath are stored as received.
                deagnostics.setAddress(URLDecoder.decode(address,"utf-8"));
                list.add(deagnostics);
            } 
            
        } catch (JSONRPCException e) {
            throw new LBSException(e.getMessage());
        } catch (JSONException e) {
            throw new LBSException(e.getMessage());
        }catch (Exception e) {
            // This general catch also covers UnsupportedEncodingException from URLDecoder and
            // ClassCastException from the element cast.
            throw new LBSException(e.getMessage());
        }
        return list;
    }
    
    /**
     * Builds NewDeagnostics entries from listTreatment; unlike getRecode, it accepts a record that
     * has no date.
     */
    public  List<NewDeagnostics> getNewRecode() throws LBSException {
        List<NewDeagnostics> list = new ArrayList<NewDeagnostics>();
        try {
            JSONObject data = new JSONObject();
            data.put("uid", LBSApplication.getApplication().getUid());
            String resultStr = getClient().callString("listTreatment", new Object[] { data });
            JSONObject json = new JSONObject(resultStr);
            JSONArray jsonArr = json.getJSONArray("body");  
            for (int i = 0; i < jsonArr.length(); i++){
                JSONObject obj = (JSONObject) jsonArr.get(i);
                NewDeagnostics deagnostics = new NewDeagnostics();
                // date is optional and left unset when absent, while title, id and type are
                // required; a missing one aborts the whole list.
                if(obj.has("date")){
                    String date = obj.getString("date");
                    deagnostics.setDate(date);
                }
                String title = obj.getString("title");
                String id = obj.getString("id");
                String type = obj.getString("type");
                // Only the title is decoded; id and type are stored as received.
                deagnostics.setTitle(URLDecoder.decode(title,"utf-8"));
                deagnostics.setId(id);
                deagnostics.setType(type);
                list.add(deagnostics);
            }   
        } catch (JSONRPCException e) {
            throw new LBSException(e.getMessage());
        } catch (JSONException e) {
            throw new LBSException(e.getMessage());
        }catch (Exception e) {
            throw new LBSException(e.getMessage());
        }
        return list;
    }
    
    
    
    public Deagnostics getDeagnostic(String type,String id) throws LBSException {
        try {
            JSONObject data = new JSONObject();
            data.put("uid", LBSApplication.getApplication().getUid());
            data.put("type", type);
            data.put("id", id);
            // The same queryDetail call is used by getCeping and getYuZhen; here the body must
            // provide createtime, address and imagePath.
            String resultStr = getClient().callString("queryDetail", new Object[] { data });
            JSONObject json = new JSONObject(resultStr);
            JSONObject body = json.getJSONObject("body");
            Deagnostics deagnostics = new Deagnostics();
            String createtime = body.getString("createtime");
            String address = body.getString("address");
            String imagePath = body.getString("imagePath");
            deagnostics.setDate(createtime);
            deagnostics.setAddress(URLDecoder.decode(address,"utf-8"));
            deagnostics.setUrl(imagePath);
            return deagnostics;
        } catch (JSONRPCException e) {
            throw new LBSException(e.getMessage());
        } catch (JSONException e) {
            throw new LBSException(e.getMessage());
        }catch (Exception e) {
            throw new LBSException(e.getMessage());
        }
        
    }
    
    
    public DeaCePing getCeping(String type,String id) throws LBSException{
        try {
            JSONObject data = new JSONObject();
            data.put("uid", LBSApplication.getApplication().getUid());
            data.put("type", type);
            data.put("id", id);
            String resultStr = getClient().callString("queryDetail", new Object[] { data });
            JSONObject json = new JSONObject(resultStr);
            JSONObject body = json.getJSONObject("body");
            // The titles come from a nested brief object, while date, score and suggestion sit
            // directly in body.
            JSONObject brief = body.getJSONObject("brief");
            DeaCePing deaCePing = new DeaCePing();
            String date = body.getString("date");
            String  title= brief.getString("title");
            String titleDetail = brief.getString("titleDetail");
            String score = body.getString("score");
            String suggestion = body.getString("suggestion");
            // date and score are stored as received, while suggestion, title and titleDetail are
            // URL-decoded.
            deaCePing.setDate(date);
            deaCePing.setScore(score);
            deaCePing.setSuggestion(URLDecoder.decode(suggestion,"utf-8"));
           deaCePing.setTitle(URLDecoder.decode(title,"utf-8"));
           deaCePing.setTitleDetail(URLDecoder.decode(titleDetail,"utf-8"));
            return deaCePing;
        } catch (JSONRPCException e) {
            throw new LBSException(e.getMessage());
        } catch (JSONException e) {
            throw new LBSException(e.getMessage());
        }catch (Exception e) {
            throw new LBSException(e.getMessage());
        }
    }
    
    
    
    public String[] getYuZhen(String type,String id) throws LBSException{
        try {
            JSONObject data = new JSONObject();
            data.put("uid", LBSApplication.getApplication().getUid());
            data.put("type", type);
            data.put("id", id);
            String resultStr = getClient().callString("queryDetail", new Object[] { data });
            JSONObject json = new JSONObject(resultStr);
            JSONObject body = json.getJSONObject("body");
            String result = body.getString("result");
            result = URLDecoder.decode(result,"utf-8");
            String date = body.getString("date");
            // Index 0 holds the decoded result and index 1 the raw date.
            return new String[] { result,date };
        } catch (JSONRPCException e) {
            throw new LBSException(e.getMessage());
        } catch (JSONException e) {
            throw new LBSException(e.getMessage());
        }catch (Exception e) {
            throw new LBSException(e.getMessage());
        }
    }
    
    
}
