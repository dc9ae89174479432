/*
 * When a broadcast arrives (logged as a boot event), StartUpActivity is launched after a 5000 ms
 * delay.
 */
package com.fenletor.goqueue_usherpanel;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

public class StartupIntentReceiver extends BroadcastReceiver {
	private static final String TAG = StartupIntentReceiver.class.getSimpleName();
	@Override
	public void onReceive(final Context context, Intent intent) {
		Log.d(TAG, "onReceive on boot!");

		// start the app a few seconds after boot
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
            @Override
            public void run() {
            	Intent startIntent = new Intent(context, StartUpActivity.class);
                // NEW_TASK is needed because the receiver's context is not an Activity.
                startIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(startIntent);
            }
        }, 5000);
    }
}
