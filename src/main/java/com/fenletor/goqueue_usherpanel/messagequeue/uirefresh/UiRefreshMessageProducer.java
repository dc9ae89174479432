/*
 * Puts ticket-panel refresh responses into the queue shared with the consumer and logs the queue
 * size after each insert.
 */
package com.fenletor.goqueue_usherpanel.messagequeue.uirefresh;

import android.util.Log;

import com.fenletor.goqueue_usherpanel.model.UpdateTicketPanelResponseDAO;

import java.util.concurrent.BlockingQueue;

public class UiRefreshMessageProducer {
    private BlockingQueue<UpdateTicketPanelResponseDAO> queue = null;
    static String TAG = "UiRefreshMessageProducer : ";

    public UiRefreshMessageProducer(BlockingQueue<UpdateTicketPanelResponseDAO> queue){
        this.queue = queue;
    }

    public void putMsg(UpdateTicketPanelResponseDAO updateTicketPanelResponseDAO){
        try {
            // put() blocks the caller while the queue is full; if interrupted, the message is
            // dropped and only a stack trace is printed.
            queue.put(updateTicketPanelResponseDAO);
            Log.d(TAG, "UiRefreshMessage queue size == " + queue.size());
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

}
