/*
 * Drains a queue of ticket-panel refresh responses, shared with a producer, on a Timer thread
 * every 600 ms. Each tick keeps only the newest entry and hands it to WebServiceWorkflowHelper on
 * the UI thread. Call stopProcessing before calling startProcessing again, because each start
 * makes a new Timer and overwrites the field.
 */
package com.fenletor.goqueue_usherpanel.messagequeue.uirefresh;

import android.util.Log;

import com.fenletor.goqueue_usherpanel.MainActivity;
import com.fenletor.goqueue_usherpanel.model.UpdateTicketPanelResponseDAO;
import com.fenletor.goqueue_usherpanel.model.WebServiceWorkflowHelper;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.BlockingQueue;

public class UiRefreshMessageConsumer {
    Timer timer = null;
    BlockingQueue<UpdateTicketPanelResponseDAO> queue = null;
    private MainActivity context;
    static String TAG = "UiRefreshMessageConsumer : ";
    public UiRefreshMessageConsumer(MainActivity context, BlockingQueue<UpdateTicketPanelResponseDAO> queue){
        this.queue = queue;
        this.context = context;
    }

    public void startProcessing(){
        timer = new Timer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                // An empty queue skips the tick, so take() below never blocks the Timer thread
                // waiting for input.
                if (queue.size() == 0) return;
                // only the latest refresh message matters; drop the older ones
                while (queue.size() > 1) {
                    queue.remove();
                }

                try {
                    // After trimming, the queue holds one item, so take() returns it at once; e.g.
                    // five pending messages shrink to the fifth.
                    final UpdateTicketPanelResponseDAO last_ui_refresh_message = queue.take();
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            WebServiceWorkflowHelper.getInstance(context).refreshLastItemForTicketPanelUI(last_ui_refresh_message);
                        }
                    });
                } catch (InterruptedException e) {
                    Log.d(TAG, e.toString());
                }
            }
        };
        timer.schedule(timerTask, 0, 600);
    }

    public void stopProcessing(){
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

}
