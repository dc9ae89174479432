/*
 * Keeps one process-wide map from ticket group prefix to ReviewTicketGroupDAO, behind a lazily
 * created singleton. The static map is created inside getInstance, so getInstance must run before
 * either accessor. put replaces a group already stored under the same prefix, and get returns null
 * for an unknown prefix.
 */
package com.fenletor.goqueue_usherpanel.model;

import java.util.HashMap;
import java.util.Map;

public class ReviewTicketFacade {
    private static ReviewTicketFacade instance=null;

    private static Map<String, ReviewTicketGroupDAO> ticketGroupMap = null;

    public static synchronized ReviewTicketFacade getInstance() {
        if (instance == null) {
            instance = new ReviewTicketFacade();
        }
        if(ticketGroupMap==null){
            ticketGroupMap = new HashMap<String, ReviewTicketGroupDAO>();
        }
        return instance;
    }

    public void setTicketGroup(String ticketGroupPrefix, ReviewTicketGroupDAO reviewTicketGroupDAO){
        ticketGroupMap.put(ticketGroupPrefix,reviewTicketGroupDAO);
    }
    public ReviewTicketGroupDAO getTicketGroup(String ticketGroupPrefix){
        return ticketGroupMap.get(ticketGroupPrefix);
    }
}
