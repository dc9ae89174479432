/*
 * Runs a one-shot inactivity timer as a shared single instance: each user interaction reported
 * through the callback interface stops the current timer and schedules a new one, so the timeout
 * fires only after a full quiet period. getInstance rereads the screen-saver setting on every call
 * and stores it in milliseconds, so a setting of 60 gives 60000. When the timer thread fires, it
 * posts a message to a Handler on the main looper so the listener runs on the UI thread.
 */
package com.fenletor.goqueue_usherpanel.model;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.util.Timer;
import java.util.TimerTask;

public class IdleTimerFacade implements ActiveActivityUserInteractionCallbackListener{
	static String TAG = "IdleTimerFacade :: " ;
	Context context = null;
    private static IdleTimerFacade instance;
    
    IdleTimerCallbackListener idleTimerCallbackListener = null; 
    Timer idleTimer = null;
    private int time_ms_to_go_idle ;
    
	
	public static synchronized IdleTimerFacade getInstance(Context context) {
    	if (instance == null) {
    		instance = new IdleTimerFacade();
    	}
    	instance.context = context;
    	// Integer.parseInt throws NumberFormatException if the setting is not a whole number, and
    	// the new value only affects timers started after this call.
    	instance.time_ms_to_go_idle = Integer.parseInt(ConfigManager.getInstance(context).getUshersettingScreenSaver()) * 1000 ;
    	return instance;
    }
	
	@Override
	public void activeActivityUserInteractionOccurred() {
		resetIdleTimer();
	}
	
	public void stopIdleTimer(){
		Log.d(TAG, "Idle Timer stop !!!");
		if(idleTimer != null){
			idleTimer.cancel();
			idleTimer = null;
		}
	}
	
	public void startIdleTimer(){
		Log.d(TAG, "Idle Timer start !!!");
		idleTimer = new Timer();
		TimerTask timerTask = new TimerTask() {
			@Override
			public void run() {
				Handler handler = new Handler(Looper.getMainLooper()){
					@Override
					public void handleMessage(Message msg) {
						if(idleTimerCallbackListener != null)
							idleTimerCallbackListener.idleTimeoutOccurred();
						super.handleMessage(msg);
					}
				};
				handler.sendMessage(handler.obtainMessage());
			}
		};
		
		idleTimer.schedule(timerTask, time_ms_to_go_idle);
	}
	
	public void resetIdleTimer(){
		Log.d(TAG, "Idle Timer Resetted !!!");
		stopIdleTimer();
		startIdleTimer();
	}
	
	public IdleTimerCallbackListener getIdleTimerCallbackListener() {
		return idleTimerCallbackListener;
	}
	
	public void setIdleTimerCallbackListener(IdleTimerCallbackListener idleTimerCallbackListener) {
		this.idleTimerCallbackListener = idleTimerCallbackListener;
	}
	

}
