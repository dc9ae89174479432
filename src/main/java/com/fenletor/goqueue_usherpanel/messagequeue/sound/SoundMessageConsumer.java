package com.fenletor.goqueue_usherpanel.messagequeue.sound;

import android.util.Log;

import com.fenletor.goqueue_usherpanel.MainActivity;
import com.fenletor.goqueue_usherpanel.helper.SoundPlayerHelper;
import com.fenletor.goqueue_usherpanel.model.ConfigManager;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.BlockingQueue;

/**
 * Drains the shared sound queue on a timer and announces each ticket label in turn, repeated as
 * often as the usher settings' call number says.
 */
public class SoundMessageConsumer {
    Timer timer = null;
    BlockingQueue<String> queue = null;
    private MainActivity context;
    static String TAG = "SoundMessageConsumer : ";
    public SoundMessageConsumer(MainActivity context, BlockingQueue<String> queue){
        this.queue = queue;
        this.context = context;
    }

    public void startProcessing(){
        timer = new Timer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                // poll() returns null at once when nothing is queued, so the timer thread is not
                // blocked.
                String ticketLabel = queue.poll();
                if (ticketLabel == null) return;
                Log.d(TAG, "announce " + ticketLabel);
                // Plays on this timer thread and returns when the last clip has ended, so labels
                // are announced one after another.
                SoundPlayerHelper.getInstance(context).playSoundString(context,
                        ConfigManager.getInstance(context).getUshersettingsCallNumberAsInt(), ticketLabel);
            }
        };
        // Runs at once, then 600 ms after each run has started (at once again when an
        // announcement took longer).
        timer.schedule(timerTask, 0, 600);
    }

    public void stopProcessing(){
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

}
