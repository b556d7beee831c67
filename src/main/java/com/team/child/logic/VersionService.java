/*
 * Asks the "/rpc/version.json" service for the latest app version. mod is the only working
 * operation: it sends the uid from the given VersionInfo, reads versionid, url and filename from
 * the reply's "body" and writes them back into that same object. All other CRUD methods throw
 * LBSException.
 */
package com.team.child.logic;

import com.team.child.VersionInfo;
import com.team.child.exception.LBSException;

import java.util.List;

import org.alexd.jsonrpc.JSONRPCClient;
import org.alexd.jsonrpc.JSONRPCException;
import org.json.JSONObject;

/**
 * 检查更新的service
 * 
 */
public class VersionService extends BaseService<VersionInfo> {
  private static final String TAG = VersionService.class.getName();

  @Override
  public String getRelativeUrl() {
    return "/rpc/version.json";
  }

  @Override
  public List<VersionInfo> list(String uid) throws LBSException {
    throw new LBSException("Not implement");
  }

  @Override
  public VersionInfo mod(VersionInfo t) throws LBSException {
    try {
      JSONObject map = new JSONObject();
      map.put("uid", t.getUid());

      JSONRPCClient client = getClient();
      // The reply is fetched as a raw string and parsed here, so a missing "body" or field throws
      // JSONException.
      String result = client.callString("version", new Object[] { map });
      JSONObject body = new JSONObject(result).getJSONObject("body");
      t.setVersioncode(body.getString("versionid"));
      t.setUrl(body.getString("url"));
      t.setFilename(body.getString("filename"));
      return t;
    } catch (JSONRPCException e) {
      e.printStackTrace();
      // RPC and parsing failures alike are rethrown as LBSException carrying only the original
      // message.
      throw new LBSException(e.getMessage());
    } catch (Exception e) {
      e.printStackTrace();
      throw new LBSException(e.getMessage());
    }
  }

  @Override
  public VersionInfo view(VersionInfo t) throws LBSException {
    throw new LBSException("Not implement");
  }

  @Override
  public boolean del(VersionInfo t) throws LBSException {
    throw new LBSException("Not implement");
  }

  @Override
  public boolean add(VersionInfo t) throws LBSException {
    throw new LBSException("Not implement");
  }
}
