/*
 * Lazily builds one shared queue of capacity 100, plus the producer and consumer bound to it. It
 * exposes posting through the producer and access to the consumer; the caller must start the
 * consumer through getConsumer().
 */
package com.fenletor.goqueue_usherpanel.messagequeue.uirefresh;

import com.fenletor.goqueue_usherpanel.MainActivity;
import com.fenletor.goqueue_usherpanel.model.UpdateTicketPanelResponseDAO;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

public class UiRefreshMessageQueueFacade {
    BlockingQueue<UpdateTicketPanelResponseDAO> queue = null;
    private static final int QUEUE_SIZE = 100;
    private static UiRefreshMessageQueueFacade instance=null;
    UiRefreshMessageProducer producer = null;
    UiRefreshMessageConsumer consumer = null;
    public synchronized static UiRefreshMessageQueueFacade getInstance(MainActivity context){
        if(instance== null){
            instance = new UiRefreshMessageQueueFacade();
        }
        if(instance.queue==null){
            instance.queue = new ArrayBlockingQueue<>(QUEUE_SIZE);
        }
        if(instance.producer==null){
            instance.producer = new UiRefreshMessageProducer(instance.queue);
        }
        // The consumer keeps the context from the first call that creates it; contexts passed on
        // later calls are ignored.
        if(instance.consumer==null){
            instance.consumer = new UiRefreshMessageConsumer(context, instance.queue);
        }
        return instance;
    }

    public void produceUiRefreshMessage(UpdateTicketPanelResponseDAO updateTicketPanelResponseDAO){
        // Blocks the caller when 100 messages are already pending.
        producer.putMsg(updateTicketPanelResponseDAO);
    }

    public UiRefreshMessageConsumer getConsumer() {
        return consumer;
    }

}
