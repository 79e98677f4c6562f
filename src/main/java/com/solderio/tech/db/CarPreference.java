/*
 * Keeps a single lazily created instance that reads and writes app flags and counters in one
 * private SharedPreferences file named META. Each setter writes one key and commits it
 * synchronously. Each getter returns a fixed default when its key has never been written.
 */
package com.solderio.tech.db;

import android.content.Context;
import android.content.SharedPreferences;

public class CarPreference{
	public static final String META = "META";
	
	/**
	 * Holds the first instance created. Later calls reuse it and ignore their own context.
	 */
	private static CarPreference instance = null;
	public Context context;
	public SharedPreferences metaPref;
	
	private CarPreference(Context context){
		this.context = context;
		metaPref = context.getSharedPreferences(META, Context.MODE_PRIVATE);
	}
	
	/**
	 * Returns null if no instance exists yet and the context is null, so the first call needs a
	 * non-null context.
	 */
	public static CarPreference getInstance(Context context) {
		if(instance==null && context!=null){
			instance = new CarPreference(context);
		}
		return instance;
	}
	
	public void setMessage4Map(boolean message) {
		metaPref.edit().putBoolean("message", message).commit();
	}
	
	public boolean getMessage4Map() {
		// Defaults to true, so messages stay on until set false.
		return metaPref.getBoolean("message", true);
	}
	
	public void setShake4Event(boolean shake) {
		metaPref.edit().putBoolean("shake", shake).commit();
	}
	
	public boolean getShake4Event() {
		return metaPref.getBoolean("shake", true);
	}
	
	public void setBackServerRun(boolean run) {
		metaPref.edit().putBoolean("BackServer", run).commit();
	}
	
	public boolean getBackServerRun() {
		// Defaults to false, unlike the message and shake flags.
		return metaPref.getBoolean("BackServer", false);
	}
	
	public void setTravelGroupRun(boolean travel) {
		metaPref.edit().putBoolean("TravelGroup", travel).commit();
	}
	
	public boolean getTravelGroupRun() {
		return metaPref.getBoolean("TravelGroup", false);
	}
	
	public void setTravelPerTime(int time) {
		metaPref.edit().putInt("nTravelPerTime", time).commit();
	}
	
	public int getTravelPerTime() {
		// Falls back to 60 when no interval has been stored.
		return metaPref.getInt("nTravelPerTime", 60);
	}
	
	public void setDefaultGid(int gid) {
		metaPref.edit().putInt("defaultgid", gid).commit();
	}
	
	public int getDefaultGid() {
		// Yields -1 when no default gid has been saved.
		return metaPref.getInt("defaultgid", -1);
	}
	
	public void setUnreadMessageNum(int num) {
		metaPref.edit().putInt("messageNum", num).commit();
	}
	
	public int getUnreadMessageNum() {
		return metaPref.getInt("messageNum", 0);
	}
	
	public void setClientFirstFlag(boolean firstOpen) {
		metaPref.edit().putBoolean("firstOpen", firstOpen).commit();
	}
	
	public boolean getClientFirstFlag() {
		// Stays true until setClientFirstFlag(false) is committed.
		return metaPref.getBoolean("firstOpen", true);
	}
}
