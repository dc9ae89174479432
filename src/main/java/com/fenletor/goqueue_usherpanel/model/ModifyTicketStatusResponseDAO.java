/*
 * Carries the fields of a ticket status change response as strings: shop code, ticket number,
 * column, people count, status and a people change value. These sit on top of whatever
 * ProcessTicketResponseDAO and UpdateTicketPanelResponseDAO already carry.
 */
package com.fenletor.goqueue_usherpanel.model;

public class ModifyTicketStatusResponseDAO extends ProcessTicketResponseDAO {
    /**
     * The fields are package-private and start null, so classes in this package can read or write
     * them without the accessors.
     */
    String shopCode;
    String ticketNo;
    String ticketColumn;
    String ticketPeople;
    String ticketStatus;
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
