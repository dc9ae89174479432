/*
 * Holds the data for one printable ticket: date, time, shop address, group prefix ID, ticket
 * number, party size, plus the related TicketDAO and popup callback. Two getters supply defaults
 * instead of returning null: party size falls back to "0" and the date falls back to
 * CommonUtils.getPrintTicketDate. getFullTicketCallNumber builds the printed call number from the
 * group label found through TicketFacade and the stored ticket number.
 */
package com.fenletor.goqueue_usherpanel.model;

import com.fenletor.goqueue_usherpanel.helper.CommonUtils;

public class TicketPrintableDAO {

    /**
     * Package-private, unlike the other fields, so classes in this package can read it directly as
     * well as through the accessors.
     */
    IPopupCallbackAfterRemoteService popupCallbackAfterRemoteService = null;

    private String ticketDate = null;

    private String ppl;

    private String ticketTime;

    private TicketDAO ticketDAO;

    private String shopAddress;

    private String ticketPrefixId;

    private String ticketNumber;

    public TicketPrintableDAO() {
    }

    // Ticket Prefix Label + Ticket Number
    public String getFullTicketCallNumber() {
        // Looks up the group by ticketPrefixId on every call instead of caching it, so a later
        // setTicketPrefixId takes effect at once; a group labelled "A" with ticketNumber "12"
        // gives "A12".
        return TicketFacade.getInstance().getTicketGroupByPrefixId(ticketPrefixId).getTicketPrefixHeaderLabel()
                + ticketNumber;
    }

    public String getPpl() {
        // Callers never get null here; an unset party size reads as "0".
        return (this.ppl != null? this.ppl : "0");
    }

    public String getTicketDate() {
        // The fallback is not stored, so each read calls getPrintTicketDate again until
        // setTicketDate supplies a value.
        return this.ticketDate == null? CommonUtils.getPrintTicketDate() : this.ticketDate ;
    }
    public void setTicketDate(String ticketDate) {
        this.ticketDate = ticketDate;
    }

    public String getTicketTime() {
        return ticketTime;
    }

    public void setTicketTime(String ticketTime) {
        this.ticketTime = ticketTime;
    }

    public String getShopAddress() {
        return shopAddress;
    }

    public void setShopAddress(String shopAddress) {
        this.shopAddress = shopAddress;
    }

    public TicketDAO getTicketDAO() {
        return ticketDAO;
    }

    public void setTicketDAO(TicketDAO ticketDAO) {
        this.ticketDAO = ticketDAO;
    }

    public String getTicketPrefixId() {
        return ticketPrefixId;
    }

    public void setTicketPrefixId(String ticketPrefixId) {
        this.ticketPrefixId = ticketPrefixId;
    }

    public String getTicketNumber() {
        return ticketNumber;
    }

    public void setTicketNumber(String ticketNumber) {
        this.ticketNumber = ticketNumber;
    }

    public void setPpl(String ppl) {
        this.ppl = ppl;
    }

    public IPopupCallbackAfterRemoteService getPopupCallbackAfterRemoteService() {
        return popupCallbackAfterRemoteService;
    }

    public void setPopupCallbackAfterRemoteService(IPopupCallbackAfterRemoteService popupCallbackAfterRemoteService) {
        this.popupCallbackAfterRemoteService = popupCallbackAfterRemoteService;
    }


}
