/*
 * Review-tickets response carrying, on top of the UpdateTicketPanelResponseDAO fields, one ticket
 * group and a ticket prefix header id, each kept through a plain getter and setter.
 */
package com.fenletor.goqueue_usherpanel.model;

public class ReviewTicketsResponseDAO extends UpdateTicketPanelResponseDAO {
    
    private TicketGroupDAO ticketGroupDAO;
    private String ticketPrefixHeaderId;

    public TicketGroupDAO getTicketGroupDAO() {
        return ticketGroupDAO;
    }

    public void setTicketGroupDAO(TicketGroupDAO ticketGroupDAO) {
        this.ticketGroupDAO = ticketGroupDAO;
    }

    public String getTicketPrefixHeaderId() {
        return ticketPrefixHeaderId;
    }

    public void setTicketPrefixHeaderId(String ticketPrefixHeaderId) {
        this.ticketPrefixHeaderId = ticketPrefixHeaderId;
    }

}
