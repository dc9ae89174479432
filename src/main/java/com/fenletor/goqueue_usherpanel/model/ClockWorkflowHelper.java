/*
 * Refreshes the on-screen date and time labels once a second from a Timer and posts each update to
 * the UI thread through the activity.
 */
package com.fenletor.goqueue_usherpanel.model;

import android.widget.TextView;

import com.fenletor.goqueue_usherpanel.MainActivity;
import com.fenletor.goqueue_usherpanel.R;
import com.fenletor.goqueue_usherpanel.helper.CommonUtils;

import java.util.Timer;
import java.util.TimerTask;

public class ClockWorkflowHelper {

    Timer timer = null;
    private MainActivity context;
    static String TAG = "ClockWorkflowHelper :: ";
    public ClockWorkflowHelper(MainActivity context){
        this.context = context;
    }

    public void startProcessing(){
        timer = new Timer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                // The Timer runs on a background thread and views may only be changed on the UI
                // thread, hence runOnUiThread.
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        TextView dateTextView = (TextView)context.findViewById(R.id.date_clock_text);
                        dateTextView.setText(CommonUtils.getClockDate());

                        TextView clockTextView = (TextView)context.findViewById(R.id.time_clock_text);
                        clockTextView.setText(CommonUtils.getClockTime());
                    }
                });

            }
        };
        // A zero delay shows the clock immediately, and the 1000 ms period keeps the seconds
        // current.
        timer.schedule(timerTask, 0, 1000);
    }

    public void stopProcessing(){
        // The null check lets stop run twice, or before start, without error; clearing the field
        // lets a later start create a new Timer.
        if(timer!=null){
            timer.cancel();
            timer = null;
        }
    }

}
