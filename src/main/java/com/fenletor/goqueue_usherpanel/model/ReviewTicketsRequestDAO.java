/*
 * A plain holder for a review request. Its four text fields default to empty strings and its
 * ticket group to null, and each field has its own getter and setter.
 */
package com.fenletor.goqueue_usherpanel.model;

/**
 * Review tickets request for one column. The ticket group is not sent; it is handed on to the
 * response.
 */
public class ReviewTicketsRequestDAO {
    String id = "";
    String shopCode = "";
    String tel = "";
    /**
     * Names the single column the review covers, and is empty until it is set.
     */
    String ticket_column = "";
    /**
     * Stays null unless setTicketGroupDAO is called, and the getter returns it unchanged, so
     * callers must handle null.
     */
    TicketGroupDAO ticketGroupDAO = null;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getShopCode() {
        return shopCode;
    }

    public void setShopCode(String shopCode) {
        this.shopCode = shopCode;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getTicket_column() {
        return ticket_column;
    }

    public void setTicket_column(String ticket_column) {
        this.ticket_column = ticket_column;
    }

    public TicketGroupDAO getTicketGroupDAO() {
        return ticketGroupDAO;
    }

    public void setTicketGroupDAO(TicketGroupDAO ticketGroupDAO) {
        this.ticketGroupDAO = ticketGroupDAO;
    }
}
