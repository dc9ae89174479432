/*
 * Request payload for setting a ticket's status. It is filled by the popup's status buttons with
 * the shop code, ticket column, number and people count, plus one of the four status strings
 * below, and then passed to the status web service task.
 */
package com.fenletor.goqueue_usherpanel.model;

public class ModifyTicketStatusRequestDAO {
    String shopCode; // config
    String ticketNo;
    String ticketColumn;
    String ticketPeople;
    /**
     * Holds one of the four status strings, or null if the button id matched none of them.
     */
    String ticketStatus;
    String ticketPeopleChange;

    /**
     * The status values sent to the server; each one corresponds to a status button in the popup
     * (call, seat, skip, wait).
     */
    static String TICKET_STATUS_CALLED = "called";
    static String TICKET_STATUS_SEATED = "seated";
    static String TICKET_STATUS_SKIP = "skip";
    static String TICKET_STATUS_WAIT = "wait";

    public String getShopCode() {
        return shopCode;
    }

    public void setShopCode(String shopCode) {
        this.shopCode = shopCode;
    }

    public String getTicketNo() {
        return ticketNo;
    }

    public void setTicketNo(String ticketNo) {
        this.ticketNo = ticketNo;
    }

    public String getTicketColumn() {
        return ticketColumn;
    }

    public void setTicketColumn(String ticketColumn) {
        this.ticketColumn = ticketColumn;
    }

    public String getTicketPeople() {
        return ticketPeople;
    }

    public void setTicketPeople(String ticketPeople) {
        this.ticketPeople = ticketPeople;
    }

    public String getTicketStatus() {
        return ticketStatus;
    }

    public void setTicketStatus(String ticketStatus) {
        this.ticketStatus = ticketStatus;
    }

    public String getTicketPeopleChange() {
        return ticketPeopleChange;
    }

    public void setTicketPeopleChange(String ticketPeopleChange) {
        this.ticketPeopleChange = ticketPeopleChange;
    }
}
