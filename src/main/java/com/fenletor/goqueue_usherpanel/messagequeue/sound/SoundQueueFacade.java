/*
 * Holds one process-wide label queue together with the producer and consumer that share it.
 * getInstance creates each missing piece, so the consumer keeps the MainActivity from the first
 * call and ignores later contexts. Nothing here starts the consumer; callers start and stop it
 * through getConsumer().
 */
package com.fenletor.goqueue_usherpanel.messagequeue.sound;

import com.fenletor.goqueue_usherpanel.MainActivity;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

/**
 * Process-wide holder that wires one bounded queue of ticket labels ("A12") to the producer that
 * fills it and the consumer that announces them.
 */
public class SoundQueueFacade {
    BlockingQueue<String> queue = null;
    /**
     * The queue holds at most 100 labels; a put beyond that waits in the producer until the
     * consumer polls one.
     */
    private static final int QUEUE_SIZE = 100;
    private static SoundQueueFacade instance=null;
    SoundMessageProducer producer = null;
    SoundMessageConsumer consumer = null;
    public synchronized static SoundQueueFacade getInstance(MainActivity context){
        if(instance== null){
            instance = new SoundQueueFacade();
        }
        if(instance.queue==null){
            instance.queue = new ArrayBlockingQueue<>(QUEUE_SIZE);
        }
        if(instance.producer==null){
            instance.producer = new SoundMessageProducer(instance.queue);
        }
        if(instance.consumer==null){
            instance.consumer = new SoundMessageConsumer(context, instance.queue);
        }
        return instance;
    }

    public void produceSoundMessage(String ticketLabel){
        producer.putMsg(ticketLabel);
    }

    public SoundMessageProducer getProducer() {
        return producer;
    }

    public SoundMessageConsumer getConsumer() {
        return consumer;
    }

}
