package com.synotor.wmads.utils;

import java.util.HashMap;

/**
 * A map that holds null values and answers null for an unknown key.
 */
public class WMDictionary {
	
	private HashMap<Object, Object> _map = new HashMap<Object, Object>();
	
	public void addObjectForKey(Object object, Object key){
		_map.put(key, object);
	}
	
	public Object getObjectforKey(Object key){
		return _map.get(key);
	}
}
