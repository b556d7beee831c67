/*
 * Looks up a user's vaccination records over JSON-RPC and builds a fixed 24-entry childhood
 * vaccination schedule. getVacInfoList joins the two: it takes the built-in schedule, fetches the
 * finished-vaccine history for a uid and cid through getFinishList, and sets status 1 on each
 * schedule entry whose id appears in that history. updateVacInfo forwards a caller-built JSON
 * object to the "updateVaccine" remote method. Failures are printed and turned into null, false or
 * an unmarked list rather than thrown.
 */
package com.team.child.logic;

import com.google.gson.reflect.TypeToken;
import com.team.child.VacFshInfo;
import com.team.child.VaccineInfo;
import com.team.child.exception.LBSException;
import com.team.child.util.JSONTools;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 计划接种记录服务类
 * 
 */
public class VaccineService extends BaseService<VaccineInfo> {
  @Override
  public String getRelativeUrl() {
    return "/rpc/childinfo.json";
  }

  @Override
  public List<VaccineInfo> list(String uid) throws LBSException {
    // A null or empty uid returns null without making any remote call.
    if (uid == null || "".equals(uid)) {
      return null;
    }
    try {
      JSONObject param = new JSONObject();
      param.put("uid", uid);
      JSONObject jsonObj = getClient().callJSONObject("listVaccine", new Object[] { param });
      JSONArray jsonArr = null;
      if (jsonObj != null) {
        // getJSONArray throws if "body" is missing or is not an array; the catch below then turns
        // that into a null result.
        jsonArr = jsonObj.getJSONArray("body");
      }
      // An empty body array also yields null rather than an empty list, so callers must treat null
      // as both "no records" and "failed".
      if (jsonArr != null && jsonArr.length() > 0) {
        List<VaccineInfo> list = new ArrayList<VaccineInfo>();
        for (int i = 0; i < jsonArr.length(); i++) {
          // Each element is turned back into a string and mapped onto VaccineInfo by JSONTools
          // using a Gson type token.
          VaccineInfo vInfo = (VaccineInfo) JSONTools.JsonToObject(jsonArr.getJSONObject(i).toString(),
              new TypeToken<VaccineInfo>() {
              }.getType());
          list.add(vInfo);
        }
        return list;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return null;
  }

  @Override
  public VaccineInfo view(VaccineInfo t) throws LBSException {
    return null;
  }

  @Override
  public boolean del(VaccineInfo t) throws LBSException {
    return false;
  }

  @Override
  public boolean add(VaccineInfo t) throws LBSException {
    return false;
  }

  @Override
  public VaccineInfo mod(VaccineInfo t) throws LBSException {
    return null;
  }

  /**
   * Every call builds new VaccineInfo objects, so the status marks that getVacInfoList sets do not
   * carry over between calls.
   */
  public List<VaccineInfo> getAllVaccine() {
    // id, effect, months, name, times, type
    Object[][] data = { { 1, "乙型病毒性肝炎", 0, "乙肝疫苗", "第一针", 1 }, { 2, "结核病", 0, "卡介苗", "第一针", 1 },
        { 3, "乙型病毒性肝炎", 1, "乙肝疫苗", "第二针", 1 }, { 4, "脊髓灰质炎(小儿麻痹)", 2, "脊灰疫苗", "第一针", 1 },
        { 5, "脊髓灰质炎(小儿麻痹)", 3, "脊灰疫苗", "第二针", 1 }, { 6, "百日咳、白喉、破伤风", 3, "无细胞百白破疫苗", "第一针", 1 },
        { 7, "脊髓灰质炎(小儿麻痹)", 4, "脊灰疫苗", "第三针", 1 }, { 8, "百日咳、白喉、破伤风", 4, "无细胞百白破疫苗", "第二针", 1 },
        { 9, "百日咳、白喉、破伤风", 5, "无细胞百白破疫苗", "第三针", 1 }, { 10, "乙型病毒性肝炎", 6, "乙肝疫苗", "第三针", 1 },
        { 11, "流行性脑脊髓膜炎", 6, "流脑疫苗", "第一针", 1 }, { 12, "麻疹", 8, "麻疹疫苗", "第一针", 1 },
        { 13, "流行性脑脊髓膜炎", 9, "流脑疫苗", "第二针", 1 }, { 14, "流行性乙型脑炎", 12, "乙脑减毒疫苗", "第一针", 1 },
        { 15, "甲型病毒性肝炎", 18, "甲肝疫苗", "第一针", 1 }, { 16, "百日咳、白喉、破伤风", 18, "无细胞百白破疫苗", "第四针", 1 },
        { 17, "麻疹、风疹、腮腺炎", 18, "麻风腮疫苗", "第一针", 1 }, { 18, "流行性乙型脑炎", 24, "乙脑减毒疫苗", "第二针", 1 },
        { 19, "甲型病毒性肝炎", 24, "甲肝疫苗", "第二针", 1 }, { 20, "流行性脑脊髓膜炎", 36, "A+C流脑疫苗", "加强", 1 },
        { 21, "脊髓灰质炎(小儿麻痹)", 48, "脊灰疫苗", "第四针", 1 }, { 22, "百日咳、白喉、破伤风", 72, "无细胞百白破疫苗", "加强", 1 },
        { 23, "麻疹、风疹、腮腺炎", 72, "麻风腮疫苗", "第二针", 1 }, { 24, "流行性乙型脑炎", 72, "乙脑减毒疫苗", "第三针", 1 } };
    List<VaccineInfo> list = new ArrayList<VaccineInfo>();
    // The casts depend on each row holding Integer, String, Integer, String, String, Integer in
    // that order; a value of another type throws ClassCastException.
    for (int i = 0; i < data.length; i++) {
      VaccineInfo vInfo = new VaccineInfo();
      vInfo.setId((Integer) data[i][0]);
      vInfo.setEffect((String) data[i][1]);
      vInfo.setMonths((Integer) data[i][2]);
      vInfo.setName((String) data[i][3]);
      vInfo.setTimes((String) data[i][4]);
      vInfo.setType((Integer) data[i][5]);
      list.add(vInfo);
    }
    return list;
  }

  /*
   * 通过uid和cid获取VacFshInfo的对象
   */
  private VacFshInfo getFinishList(int uid, int cid) {
    try {
      JSONObject param = new JSONObject();
      param.put("uid", uid);
      param.put("cid", cid);
      JSONObject jsonObj = getClient().callJSONObject("listVaccine", new Object[] { param });
      JSONObject vacJson = null;
      if (jsonObj != null) {
        vacJson = jsonObj.getJSONObject("body");
      }
      if (vacJson != null && vacJson.length() > 0) {
        return (VacFshInfo) JSONTools.JsonToObject(vacJson.toString(), new TypeToken<VacFshInfo>() {
        }.getType());
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return null;
  }

  /**
   * 已接种的疫苗状态设为1
   */
  public List<VaccineInfo> getVacInfoList(int uid, int cid) {
    List<VaccineInfo> list = getAllVaccine();
    try {
      VacFshInfo vfInfo = getFinishList(uid, cid);
      // If getFinishList returned null, this call throws, and the catch hands back the schedule
      // with no entries marked.
      String[] vidsStr = vfInfo.getVaccineHistory();
      if (vidsStr != null && vidsStr.length > 0) {
        for (int i = 0; i < list.size(); i++) {
          for (int j = 0; j < vidsStr.length; j++) {
            // For example, a history of {"3","10"} marks the entries with id 3 and 10; a
            // non-numeric entry throws, stopping the marking partway.
            if (list.get(i).getId() == Integer.parseInt(vidsStr[j])) {
              list.get(i).setStatus(1);
              break;
            }
          }
        }
        return list;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return list;
  }
  
  /**
   * 修改计划接种的信息
   */
  public boolean updateVacInfo(JSONObject json) {
    try {
      JSONObject resJson = getClient().callJSONObject("updateVaccine", new Object[] { json });
      // A null response maps to -1, so only a response carrying code 0 counts as success; a
      // missing "code" throws and ends up as false.
      int result = (resJson == null ? -1 : resJson.getInt("code"));
      return result == 0;
    } catch (Exception e) {
      e.printStackTrace();
    }
    return false;
  }
}
