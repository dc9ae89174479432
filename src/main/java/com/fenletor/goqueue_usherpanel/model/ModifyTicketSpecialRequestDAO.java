/*
 * Request payload for updating a ticket's special requests. It is filled by the popup's close
 * handler with the ticket's column, number, people count and request string; unlike the status and
 * people requests, it carries no shop code.
 */
package com.fenletor.goqueue_usherpanel.model;

public class ModifyTicketSpecialRequestDAO {
    String ticketColumn;
    String ticketNo;
    String ticketPeople;
    String specialRequestListString;

    public String getTicketColumn() {
        return ticketColumn;
    }

    public void setTicketColumn(String ticketColumn) {
        this.ticketColumn = ticketColumn;
    }

    public String getTicketNo() {
        return ticketNo;
    }

    public void setTicketNo(String ticketNo) {
        this.ticketNo = ticketNo;
    }

    public String getTicketPeople() {
        return ticketPeople;
    }

    public void setTicketPeople(String ticketPeople) {
        this.ticketPeople = ticketPeople;
    }

    public String getSpecialRequestListString() {
        return specialRequestListString;
    }

    public void setSpecialRequestListString(String specialRequestListString) {
        this.specialRequestListString = specialRequestListString;
    }
}
