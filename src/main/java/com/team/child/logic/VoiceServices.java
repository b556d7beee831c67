/*
 * Fetches a page of music-story entries from "/rpc/musicstory.json" and maps each one onto a
 * Voice. getVoice is the only operation that does anything: list returns null and the other CRUD
 * methods throw LBSException.
 */
package com.team.child.logic;

import com.team.child.exception.LBSException;
import com.team.child.model.Voice;

import java.util.ArrayList;
import java.util.List;

import org.alexd.jsonrpc.JSONRPCException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 音乐故事的service
 * 
 */

public class VoiceServices extends BaseService<Voice> {

  /**
   * 得到音乐故事的列表
   * 
   * @param page
   *          第几页
   * @param row
   *          一页多少条
   * 
   * @throws LBSException
   */
  public List<Voice> getVoice(String page, String row) throws LBSException {
    // page and row are passed through as strings and are not checked; row is sent under the key
    // "rows".
    List<Voice> list = new ArrayList<Voice>();
    try {
      JSONObject map = new JSONObject();
      map.put("page", page);
      map.put("rows", row);
      String result = getClient().callString("queryMsList", new Object[] { map });
      // Unlike the other services, this reply is expected to be a top-level JSON array, not an
      // object with a "body" field.
      JSONArray array = new JSONArray(result);
      for (int i = 0; i < array.length(); i++) {
        JSONObject item = (JSONObject) array.get(i);
        Voice v = new Voice();
        // "ms.id" is required: if it is absent, getLong throws, and the whole page fails with
        // LBSException.
        v.setId(item.getLong("ms.id"));
        // The remaining fields are optional and are left unset when missing; "ms.description"
        // fills aim and "ms.path" fills voiceurl.
        if (item.has("ms.description")) {
          v.setAim(item.getString("ms.description"));
        }
        if (item.has("ms.name")) {
          v.setTitle(item.getString("ms.name"));
        }

        if (item.has("ms.content")) {
          v.setContent(item.getString("ms.content"));
        }
        if (item.has("ms.path")) {
          v.setVoiceurl(item.getString("ms.path"));
        }
        list.add(v);
      }
      return list;
    } catch (JSONRPCException e) {
      e.printStackTrace();
      // RPC and JSON failures are both rethrown as LBSException with the original message, so no
      // partial list is returned.
      throw new LBSException(e.getMessage());
    } catch (JSONException e) {
      e.printStackTrace();
      throw new LBSException(e.getMessage());
    }

  }

  @Override
  public List<Voice> list(String uid) {
    return null;
  }

  @Override
  public String getRelativeUrl() {
    return "/rpc/musicstory.json";
  }

  @Override
  public Voice view(Voice t) throws LBSException {
    throw new LBSException("Not implement");
  }

  @Override
  public boolean del(Voice t) throws LBSException {
    throw new LBSException("Not implement");
  }

  @Override
  public Voice mod(Voice t) throws LBSException {
    throw new LBSException("Not implement");
  }

  @Override
  public boolean add(Voice t) throws LBSException {
    throw new LBSException("Not implement");
  }

}
