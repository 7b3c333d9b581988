/*
 * Keeps named tick values as strings in static maps that all instances share, and merges
 * server-sent ticks into them. The constructor seeds four names with the Long.MAX_VALUE sentinel.
 * A merge that brings LastLike replaces every entry still holding that sentinel with the LastLike
 * value. buildTicks turns the current map into a JSON object.
 */
package com.dralalia.scb.request;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

@Singleton
public class TickManager {
	
	private static HashMap<String, String> tickCollection = new HashMap<String, String>();
	private static HashMap<String, String> pendingTicks = new HashMap<String, String>();
	
	@Inject
	public TickManager() {
		// The map is static, so each construction resets these four names to the sentinel and
		// overwrites values merged earlier.
		setTick("LastPostReplyCount", Long.MAX_VALUE);
		setTick("LastPostLikeCount", Long.MAX_VALUE);
		setTick("LastDeletedPost", Long.MAX_VALUE);
		setTick("LastUpdatedAvatar", Long.MAX_VALUE);
	}
	
	public void createTicks(JsonObject ticks) {
		Gson gson = new Gson();
		// Read as strings, so a tick sent as a JSON number keeps its digits.
		pendingTicks = gson.fromJson(ticks, new TypeToken<HashMap<String, String>>() {}.getType());
		// Each call replaces pendingTicks with a new map, and merge empties it after copying.
		merge(tickCollection, pendingTicks);
	}
	
	/**
	 * Returns null for a name that was never set or merged.
	 */
	public static synchronized String getTick(String tick)  {
		String tickValue = null;
		
		if (tickCollection.containsKey(tick))
			tickValue = tickCollection.get(tick);
		
		return tickValue;
	}
	
	/**
	 * The value is stored as its decimal string; a null Long is stored as the text "null".
	 */
	public static synchronized void setTick(String tick, Long value) {
		if (tickCollection.containsKey(tick)) 
			tickCollection.remove(tick);
		
		tickCollection.put(tick, String.valueOf(value));
	}
	
	/**
	 * Values go out as JSON strings, and key order follows HashMap iteration, not insertion order.
	 */
	public static synchronized JsonObject buildTicks() {
		JsonObject ticksObject = new JsonObject();
		
		Set<String> keys = tickCollection.keySet();
		Iterator<String> it = keys.iterator();
		String key;
		while (it.hasNext()) {
			key = it.next();
			ticksObject.addProperty(key, tickCollection.get(key));
		}
		
		return ticksObject;
	}
	
	/**
	 * Example: LastDeletedPost holds the sentinel and the server sends {"LastLike":"42"}; after
	 * the merge, LastDeletedPost is "42". Replacing the value of an existing key is not a
	 * structural change, so the loop raises no ConcurrentModificationException.
	 */
	private static synchronized void merge(HashMap<String, String> targetTicks, HashMap<String, String> sourceTicks) {
		if (sourceTicks != null) {
			targetTicks.putAll(sourceTicks);
			sourceTicks.clear();
			
			if(targetTicks.containsKey("LastLike")) {
				String lastLike = targetTicks.get("LastLike");
				
				Set<String> keys = targetTicks.keySet();
				Iterator<String> it = keys.iterator();
				String key;
				
				while (it.hasNext()) {
					key = it.next();
					if(targetTicks.get(key).equals(String.valueOf(Long.MAX_VALUE)))
							targetTicks.put(key, lastLike);
				
				}
			}
			
		}
	}
}
