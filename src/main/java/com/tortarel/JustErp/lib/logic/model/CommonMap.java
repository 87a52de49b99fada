/*
 * Stores values under upper-cased keys so lookups ignore case, while remembering the spelling a
 * key was first set with. The typed getters cast the stored value, so a value of the wrong type
 * throws ClassCastException. A stored null makes getInt and getBoolean throw NullPointerException
 * when unboxing, while getString returns it as null. When a key is missing, the getters return "",
 * 0 or false instead.
 */
package com.tortarel.JustErp.lib.logic.model;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * 通用的Map对象
 * 不区分大小写
 *
 */
public class CommonMap {

    private Map<String, KeySet> cMap = new HashMap<String, KeySet>();

    public void set(String srcKey, Object val) {
	// A null key throws NullPointerException here, and the same happens in every other method.
	String key = srcKey.toUpperCase();
	KeySet ks = new KeySet();
	// Example: set("Name", 1) then set("NAME", 2) keeps srcKey "Name" and replaces the value with
	// 2.
	if (cMap.containsKey(key)) {
	    ks = cMap.get(key);
	    ks.value = val;
	} else {
	    ks.newKey = key;
	    ks.srcKey = srcKey;
	    ks.value = val;
	}
	cMap.put(key, ks);
    }

    public Object get(String key) {
	key = key.toUpperCase();
	if (cMap.containsKey(key)) {
	    return cMap.get(key).value;
	}
	return null;
    }

    public String getString(String key) {
	key = key.toUpperCase();
	if (cMap.containsKey(key)) {
	    return (String) cMap.get(key).value;
	}
	return "";
    }

    public int getInt(String key) {
	key = key.toUpperCase();
	if (cMap.containsKey(key)) {
	    return (Integer) cMap.get(key).value;
	}
	return 0;
    }

    public boolean getBoolean(String key) {
	key = key.toUpperCase();
	if (cMap.containsKey(key)) {
	    return (Boolean) cMap.get(key).value;
	}
	return false;
    }

    public boolean containsKey(String key) {
	key = key.toUpperCase();
	return cMap.containsKey(key);
    }

    /**
     * Returns a new set of the original spellings, one per stored key.
     */
    public Set<String> getSrcKey() {
	Set<String> src = new HashSet<String>();
	Object[] key = cMap.keySet().toArray();
	for (Object k : key) {
	    KeySet ks = cMap.get(k);
	    src.add(ks.srcKey);
	}
	return src;
    }

    /**
     * 键值对
     *
     */
    class KeySet {
	public String srcKey;
	public String newKey;
	public Object value;
    }
}
