/*
 * Builds the remote URL and local path of a .png logo from a name set by setLogoName; the URL gets
 * ConfigManager.HTTP_HEADER prepended unless it already starts with it, and a name never set
 * appears as the text null.
 */
package com.fenletor.goqueue_usherpanel.model;

import java.io.File;

public class LogoImageDAO {
	public static final String FILE_EXT = ".png";
	ConfigManager cm;
	
	public LogoImageDAO(ConfigManager configManager) {
		cm = configManager;
	}
	public String getLogoURL(){
		String str = cm.getURL() + ConfigManager.REMOTE_IMAGE_FOLDER + File.separator + logo_name + FILE_EXT;
		if(!str.startsWith(ConfigManager.HTTP_HEADER))
			str = ConfigManager.HTTP_HEADER + str ;
		return str;
	}
	
	public String getLogoLocalPath(){
		return ConfigManager.LOCAL_PROJECT_DIR + File.separator + logo_name + FILE_EXT;
	}
	
	String logo_name ;
	public void setLogoName(String logo_name) {
		this.logo_name = logo_name;
	}
}
