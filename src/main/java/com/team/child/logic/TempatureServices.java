/*
 * Exchanges body-temperature tasks and readings with the "/rpc/temperaturerpc.json" endpoint over
 * JSON-RPC for the signed-in user and a given cid. addTask registers a one-hour task and returns
 * its task id, mod uploads one reading under a task, queryTask lists tasks in a time range, and
 * queryTempatureList and queryTempatureListPage read back a task's readings, the latter fifteen
 * per page. Every remote call carries the uid from LBSApplication and turns RPC or JSON failures
 * into LBSException, while list, view, del and add throw it unconditionally.
 */
package com.team.child.logic;

import android.annotation.SuppressLint;

import com.team.child.LBSApplication;
import com.team.child.ScLog;
import com.team.child.exception.LBSException;
import com.team.child.model.BleTempature;
import com.team.child.model.TempatureTask;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.alexd.jsonrpc.JSONRPCClient;
import org.alexd.jsonrpc.JSONRPCException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TempatureServices extends BaseService<BleTempature> {

	private static final String TAG = TempatureServices.class.getName();

	@Override
	public String getRelativeUrl() {
		return "/rpc/temperaturerpc.json";
	}

	@Override
	public List<BleTempature> list(String uid) throws LBSException {
		throw new LBSException("Not implement");
	}

	@SuppressLint("SimpleDateFormat")
	@Override
	public BleTempature mod(BleTempature t) throws LBSException {
		try {
			JSONObject map = new JSONObject();
			map.put("uid", LBSApplication.getApplication().getUid());
			map.put("cid", t.getCid());
			map.put("taskid", t.getTaskid());
			map.put("index", t.getIndex());
			map.put("time", t.getBletime());
			map.put("temperature", t.getTempature());

			JSONRPCClient client = getClient();
			client.callString("addTemperature", new Object[] { map });

			return t;
		} catch (JSONRPCException e) {
			throw new LBSException(e.getMessage());
		} catch (JSONException e) {
			throw new LBSException(e.getMessage());
		}
	}

	@Override
	public BleTempature view(BleTempature t) throws LBSException {
		throw new LBSException("Not implement");
	}

	@Override
	public boolean del(BleTempature t) throws LBSException {
		throw new LBSException("Not implement");
	}

	@Override
	public boolean add(BleTempature t) throws LBSException {
		throw new LBSException("Not implement");
	}

	public String addTask(String cid) throws LBSException {
		try {
			// A new formatter is built on each call and formats in the device's default time zone.
			SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
			Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
			String str = formatter.format(curDate);// 当前时间
			// The 14-digit timestamp gets "000" appended and the end time gets "999", so both are
			// 17 characters long.
			String begin = str + "000";
			
			// 60*60*1000 is 3,600,000 ms, one hour; the clock is read a second time, so the end is
			// one hour after a slightly later instant than the start.
			Date hourLater = new Date(System.currentTimeMillis()+60*60*1000);// 一个小时后
			String endtime = formatter.format(hourLater) + "999";// 一个小时后
			JSONObject map = new JSONObject();
			map.put("uid", LBSApplication.getApplication().getUid());
			map.put("cid", cid);
			map.put("startTime", begin);
			map.put("endTime", endtime);
			map.put("period", 1);
			JSONRPCClient client = getClient();
			String result = client.callString("addTask", new Object[] { map });

			ScLog.getInstances().write(">>>addTask re=" + result + ",cid=" + cid);
			JSONObject item = new JSONObject(result);
			// The reply must hold a "body" object with a "tid" field, otherwise JSONException
			// becomes LBSException; tid is read twice, once for the log and once to return.
			JSONObject body = item.getJSONObject("body");
			ScLog.getInstances().write(">>>addTask tid=" + body.getString("tid"));
			return body.getString("tid");

		} catch (JSONRPCException e) {
			throw new LBSException(e.getMessage());
		} catch (JSONException e) {
			throw new LBSException(e.getMessage());
		}
	}

	public List<TempatureTask> queryTask(String cid, String starttime, String endtime) throws LBSException {
		List<TempatureTask> list = new ArrayList<TempatureTask>();
		try {
			JSONObject map = new JSONObject();
			map.put("uid", LBSApplication.getApplication().getUid());
			map.put("cid", cid);
			map.put("startTime", starttime);
			map.put("endTime", endtime);

			JSONRPCClient client = getClient();
			String result = client.callString("listTask", new Object[] { map });
			JSONObject item = new JSONObject(result);
			JSONArray body = item.getJSONArray("body");

			for (int i = 0; i < body.length(); i++) {
				JSONObject itemtask = (JSONObject) body.get(i);
				TempatureTask task = new TempatureTask();
				task.setBegintime(itemtask.getString("startTime"));
				task.setEndtime(itemtask.getString("endTime"));
				task.setPeroid(itemtask.getString("period"));
				task.setTaskid(itemtask.getString("taskid"));
				// cid and uid come from the argument and the application, not from the reply.
				task.setCid(cid);
				task.setUid(LBSApplication.getApplication().getUid());
				list.add(task);
			}

		} catch (JSONRPCException e) {
			throw new LBSException(e.getMessage());
		} catch (JSONException e) {
			throw new LBSException(e.getMessage());
		}
		return list;
	}

	// 获取体温列表
	public List<BleTempature> queryTempatureList(String cid, String taskid) throws LBSException {
		List<BleTempature> list = new ArrayList<BleTempature>();
		try {
			JSONObject map = new JSONObject();
			map.put("uid", LBSApplication.getApplication().getUid());
			map.put("cid", cid);
			map.put("taskid", taskid);
			JSONRPCClient client = getClient();
			String result = client.callString("listTemperature", new Object[] { map });

			ScLog.getInstances().write(">>>queryTempatureList result=" + result);
			JSONObject item = new JSONObject(result);
			JSONArray body = item.getJSONArray("body");
			for (int i = 0; i < body.length(); i++) {
				JSONObject itemtask = (JSONObject) body.get(i);

				BleTempature t = new BleTempature();

				t.setBletime(itemtask.getString("time"));
				t.setTempaturestring(itemtask.getString("temperature"));
				t.setTaskid(taskid);
				t.setCid(cid);
				list.add(t);
			}
		} catch (JSONRPCException e) {
			throw new LBSException(e.getMessage());
		} catch (JSONException e) {
			throw new LBSException(e.getMessage());
		}
		return list;
	}

	// 获取体温列表（分页），每页15条数据
	public List<BleTempature> queryTempatureListPage(String cid, String taskid, int pageno) throws LBSException {
		
		// Page numbers below 1, including 0 and negatives, are treated as page 1.
		if (pageno<=1) pageno=1;
		// Page 1 gives beginnum 0 and endnum 14, so indexes 0 to 14 inclusive, fifteen items.
		int beginnum = (pageno - 1) * 15;
		// After the clamp above, beginnum is negative only if the multiplication overflows int for
		// a huge pageno, and then the first page is returned; for example page 3 gives beginnum 30
		// and endnum 44.
		if (beginnum<=0) beginnum=0;
		int endnum = beginnum + 15-1;
		List<BleTempature> list = new ArrayList<BleTempature>();
		try {
			JSONObject map = new JSONObject();
			map.put("uid", LBSApplication.getApplication().getUid());
			map.put("cid", cid);
			map.put("taskid", taskid);
			JSONRPCClient client = getClient();
			// The whole list is fetched on every call and only indexes in [beginnum, endnum] are
			// kept, so paging does not reduce the transfer.
			String result = client.callString("listTemperature", new Object[] { map });

			ScLog.getInstances().write(">>>queryTempatureList result=" + result);
			JSONObject item = new JSONObject(result);
			JSONArray body = item.getJSONArray("body");
			for (int i = 0; i < body.length(); i++) {
				JSONObject itemtask = (JSONObject) body.get(i);

				// An object is built for every item, even outside the page, so a malformed item
				// anywhere in the list fails the whole call rather than only its own page.
				BleTempature t = new BleTempature();
				t.setBletime(itemtask.getString("time"));
				t.setTempaturestring(itemtask.getString("temperature"));
				t.setTaskid(taskid);
				t.setCid(cid);
				// A page starting beyond the last reading yields an empty list rather than an
				// error.
				if (i >= beginnum && i <= endnum)
				{					
					list.add(t);
				}

			}
		} catch (JSONRPCException e) {
			throw new LBSException(e.getMessage());
		} catch (JSONException e) {
			throw new LBSException(e.getMessage());
		}
		return list;
	}





}
