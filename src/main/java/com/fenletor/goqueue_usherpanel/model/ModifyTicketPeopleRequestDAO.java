/*
 * Request payload for changing a ticket's people count, filled by the popup's submit handler and
 * passed to the people-change web service task. It identifies the ticket by shop code, column and
 * number, and it pairs the current count with the new one.
 */
package com.fenletor.goqueue_usherpanel.model;

public class ModifyTicketPeopleRequestDAO {
    String shopCode; // config
    String ticketNo;
    String ticketColumn;
    String ticketPeople;
    /**
     * New count as typed on the keypad: one or two digits with no leading zero, so "1" to "99".
     */
    String ticketPeopleChange;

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

    public String getTicketPeopleChange() {
        return ticketPeopleChange;
    }

    public void setTicketPeopleChange(String ticketPeopleChange) {
        this.ticketPeopleChange = ticketPeopleChange;
    }
}
