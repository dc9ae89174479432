package com.fenletor.goqueue_usherpanel;

import android.app.Application;
import android.content.Context;

/**
 * The application. Keeps the application context for code that runs before any activity has
 * resumed (mqtt/MQTTManager).
 */
public class GoQueueApplication extends Application {

	public static Context appContext = null;

	@Override
	public void onCreate() {
		super.onCreate();
		appContext = getApplicationContext();
	}
}
