package com.fenletor.goqueue_usherpanel.messagequeue.sound;

import android.util.Log;

import java.util.Collections;
import java.util.concurrent.BlockingQueue;

/**
 * Feeds ticket labels into the queue shared with SoundMessageConsumer, and takes back the ones
 * that should no longer be announced.
 */
public class SoundMessageProducer {
    private BlockingQueue<String> queue = null;
    static String TAG = "SoundMessageProducer : ";

    public SoundMessageProducer(BlockingQueue<String> queue){
        this.queue = queue;
    }

    public void putMsg(String ticketLabel){
        try {
            // put() blocks the caller while the queue is full (100 slots when built by the facade)
            // until the consumer drains it.
            queue.put(ticketLabel);
            Log.d(TAG, "SoundMessage queue size == " + queue.size());
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Drops every pending announcement of this label; one already playing is not stopped.
     */
    public void removeMsg(String ticketLabel){
        queue.removeAll(Collections.singleton(ticketLabel));
        Log.d(TAG, "SoundMessage queue size == " + queue.size());
    }

}
