/*
 * Appends time-stamped messages to a per-day text file and uploads that file after each write. The
 * file name is usher_ followed by the year, month and day digits and a .txt extension, inside
 * ConfigManager.LOCAL_LOGS_DIR; appendErrorToLog first makes sure the file exists, then opens it
 * in append mode. Exceptions are caught and dropped, so neither file creation nor appending passes
 * a failure to the caller.
 */
package com.fenletor.goqueue_usherpanel.model;

import android.annotation.SuppressLint;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Calendar;

@SuppressLint("SimpleDateFormat")
public class LogWriter{
	SimpleDateFormat fileFormat = new SimpleDateFormat("yyyyMMdd");
	SimpleDateFormat nowTime = new SimpleDateFormat("HH:mm:ss");
	
	private static LogWriter instance;
    public static LogWriter getInstance() {
    	if (instance == null) {
    		instance = new LogWriter();
    	}
    	
    	return instance;
    }
	
	public void createTodaysLog(){
		try{
			Calendar now = Calendar.getInstance();
			String fileName = "usher_" + fileFormat.format(now.getTime())+".txt";
			
			File log = new File(ConfigManager.LOCAL_LOGS_DIR, fileName);
			if(!log.exists())
				 log.createNewFile();
			
		} catch (Exception ex){			
		}
	}
	
	public void appendErrorToLog(String msg){
		try{
			createTodaysLog();
			Calendar now = Calendar.getInstance();
			// A message logged at 09:05:30 is written as 09:05:30: followed by two tabs and the
			// message text.
			msg = nowTime.format(now.getTime()) + ":" + "\t\t" + msg;
			String fileName = "usher_" + fileFormat.format(now.getTime())+".txt";
			
			File log = new File(ConfigManager.LOCAL_LOGS_DIR, fileName);
			
			FileOutputStream fos = new FileOutputStream(log, true);
			PrintWriter pw = new PrintWriter(fos);
			
			pw.println(msg);
			pw.flush();            
			pw.close();     
			fos.close();
			
			uploadFileLog(log);
			
		} catch (Exception ex){			
		}
	}
	
	public void uploadFileLog(File f){
		WebServiceWorkflowHelper.AsyncUploadLogFileTask task = new WebServiceWorkflowHelper.AsyncUploadLogFileTask(); 
		task.execute(f);
	}
	
	
}
