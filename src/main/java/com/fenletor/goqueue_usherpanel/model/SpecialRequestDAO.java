/*
 * Describes one entry of the special-request catalog by its ID and title, and derives from the ID
 * both the remote URL and the local file path of its PNG icon; the icon itself is loaded through
 * the shared SpecialRequestFacade cache, keyed by that local path.
 */
package com.fenletor.goqueue_usherpanel.model;

import android.graphics.drawable.Drawable;

import java.io.File;

public class SpecialRequestDAO{
	
	ConfigManager configManager = null;
	String specialRequestTitle;
	String specialRequestID;
	Drawable drawableCache = null;
	

	public SpecialRequestDAO(ConfigManager configManager) {
		this.configManager = configManager;
	}
	public String getSpecialRequestURL(){
		// Built from the configured base URL, the catalog folder, and the ID plus ".png". The
		// HTTP_HEADER prefix is added only when the built string does not already start with it,
		// so it is never doubled.
		String result = configManager.getURL()+ConfigManager.LOCAL_SPECIALREQUEST_FOLDER + File.separator + specialRequestID+SpecialRequestFacade.SPECIAL_REQUEST_FILE_EXT;
    	if(!result.startsWith(ConfigManager.HTTP_HEADER))
    		result = ConfigManager.HTTP_HEADER+result;
		return result;
	}
	
	public String getSpecialRequestLocalPath(){
		return ConfigManager.LOCAL_SPECIALREQUEST_DIR + File.separator + specialRequestID+SpecialRequestFacade.SPECIAL_REQUEST_FILE_EXT;
	}
	
	public Drawable getDrawable(){
		return SpecialRequestFacade.getInstance(configManager).getDrawable(getSpecialRequestLocalPath());
	}
	public String getSpecialRequestID() {
		return specialRequestID;
	}
	public void setSpecialRequestID(String specialRequestID) {
		this.specialRequestID = specialRequestID;
	}
	public String getSpecialRequestTitle() {
		return specialRequestTitle;
	}
	public void setSpecialRequestTitle(String specialRequestTitle) {
		this.specialRequestTitle = specialRequestTitle;
	}

	
}
