package com.team.child.util;

import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.HashMap;

public class JSONTools {
	public static String ObjectToJson(Object object) {
		Gson oneGson = new Gson();
		return oneGson.toJson(object);
	}

	public static Object JsonToObject(String objectStr, Type type) {
		Gson oneGson = new Gson();
		return oneGson.fromJson(objectStr, type);
	}
	
    public static HashMap<String,String> simpleJsontomap(String jsonstring){
    	HashMap<String,String> map = new HashMap<String,String>();
    	// All brackets, braces and quotes are stripped, so nesting is lost. For example,
    	// {"a":"1","b":"2"} gives a=1 and b=2.
    	String[] k = jsonstring.replaceAll("\\[", "").replaceAll("\\]", "").replaceAll("\\{","").replaceAll("\\}","").replaceAll("\"","").split(",");
    	int size =k.length;
    	for (int i = 0; i < size; i++) {
    		
    		String[] s = k[i].split(":");
    		// A piece without ':' (as in {}) is skipped, a value containing ',' or ':' is cut, and
    		// a duplicate key keeps its last value.
    		if (s.length < 2) continue;
    		map.put(s[0], s[1]);
		}
    	return map;
    }
}
