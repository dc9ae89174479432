/*
 * Holds, as a process-wide singleton, the loaded special-request catalog, a parallel array of
 * on/off choices indexed by catalog position, and a static cache of icon drawables keyed by file
 * path. setSpecialRequestList must run before any choice method, since it sizes and clears the
 * choice array. List adapters then read and write that same array by row position, and the string
 * form reports the selected positions.
 */
package com.fenletor.goqueue_usherpanel.model;

import android.graphics.drawable.Drawable;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SpecialRequestFacade {
	public static final String SPECIAL_REQUEST_FILE_EXT = ".png";
	public static final int SPECIAL_REQUEST_MAX_SELECTION = 12;
	private static volatile SpecialRequestFacade instance = null;
	ConfigManager configManager = null;
	private volatile List<SpecialRequestDAO> specialRequestList = null;
	private static Map<String,Drawable> drawableCache = null;
	private Boolean[] currentSpecialRequestChoice;
	/**
	 * @return instance of singleton {@link SpecialRequestFacade}
	 */
	public synchronized static SpecialRequestFacade getInstance(ConfigManager configManager){
		if (instance == null) {
			instance = new SpecialRequestFacade();
			if (instance.specialRequestList == null) {
				instance.specialRequestList = new ArrayList<SpecialRequestDAO>();
			}
		}

		if (drawableCache == null) {
			drawableCache = new HashMap<String,Drawable>();
		}
		
		// This is overwritten on every call, not just the first, so getSpecialRequestBaseFolder
		// uses whichever ConfigManager was passed last.
		instance.configManager = configManager;
		return instance;
	}
	
	Drawable getDrawable(String localFile){
		
		if (drawableCache == null) {
			drawableCache = new HashMap<String,Drawable>();
		}

		// A null entry, stored when createFromPath returned null for an existing file, counts as a
		// miss here, so that file is retried on each call. A missing file is not cached at all and
		// yields null.
		if(drawableCache.get(localFile) != null)
			return drawableCache.get(localFile);
		
      if(new File(localFile).exists()){
    	  Drawable drawable = Drawable.createFromPath(localFile);
    	  drawableCache.put(localFile,drawable);
    	  return drawable;
      }
      
      return null;
	}
	public String getSpecialRequestBaseFolder(){
		return configManager.getURL()+ConfigManager.LOCAL_SPECIALREQUEST_FOLDER;
	}
	public SpecialRequestDAO getSpecialRequestDaoByID(String matchID){
		if (matchID != null)
			for (SpecialRequestDAO d:specialRequestList) {
				// Linear search that returns the first entry whose ID equals matchID. A null
				// matchID, or no match, gives null.
				if(d.getSpecialRequestID().equals(matchID))
					return d;
			}

		return null;
	
	}
	public List<SpecialRequestDAO> getSpecialRequestList() {
		return specialRequestList;
	}
	
	public void resetSpecialRequestChoiceUnselected(){
		for (int i=0;i<currentSpecialRequestChoice.length;i++)
			currentSpecialRequestChoice[i] = false;
	}
	
	public void setSpecialRequestList(List<SpecialRequestDAO> specialRequestList) {
		this.specialRequestList = specialRequestList;
		// The choice array length equals the list size at this point, and every slot starts false.
		currentSpecialRequestChoice = new Boolean[this.specialRequestList.size()];
		resetSpecialRequestChoiceUnselected();
	}
	public String getCurrentSpecialRequestChoiceAsString(){
		if (specialRequestList != null && specialRequestList.size() > 0){
			StringBuilder sb = new StringBuilder();
			for (int i=0;i<specialRequestList.size();i++) {
				// Reports list positions, not special-request IDs: choices [true, false, true]
				// give "0,2".
				if (currentSpecialRequestChoice[i]) {
					if (sb.length() > 0) {
						sb.append(',');
					}
					sb.append(""+i);
				}
			}
			return sb.toString();
		}
		return "";
	}
	public Boolean[] getCurrentSpecialRequestChoice() {
		return currentSpecialRequestChoice;
	}
	
	public int getNumberOfCurrentSpecialRequestChoiceAsSelected(){
		if (currentSpecialRequestChoice == null)
			return 0;
		int cnt = 0;
		for (int i=0;i<currentSpecialRequestChoice.length;i++) {
			if (currentSpecialRequestChoice[i]) {
				cnt++;
			}
		}
		return cnt;
	}
	public void printCurrentSelectedChoice(){
		for (int i=0;i<currentSpecialRequestChoice.length;i++) {
			if (currentSpecialRequestChoice[i]) {
				Log.d("special request selected : ", ""+i+" : "+specialRequestList.get(i).specialRequestTitle);
			}
		}
	}
}
