/*
 * Carries the shop, ticket number, column, people count and counter for a ticket processing
 * request, and caches a duration obtained from SoundPlayerHelper for the ticket.
 */
package com.fenletor.goqueue_usherpanel.model;

import com.fenletor.goqueue_usherpanel.MainActivity;
import com.fenletor.goqueue_usherpanel.helper.CommonUtils;
import com.fenletor.goqueue_usherpanel.helper.SoundPlayerHelper;

public class ProcessTicketRequestDAO {

    String shopId;
    String ticketNo;
    String ticketColumn;
    String ticketPeople;
    String counter;
    int delay;

    public String getShopId() {
        return shopId;
    }

    public void setShopId(String shopId) {
        this.shopId = shopId;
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

    /**
     * Builds the string from the display prefix CommonUtils gives for ticketColumn followed by
     * ticketNo (prefix P and ticket 12 give "P12"). It passes that string, with argument 1, to
     * getSoundStringDuration, then stores and returns the result. getDelay returns 0 until this
     * has run.
     */
    public int getDelayFromTicket(MainActivity mainActivity) {
        delay= SoundPlayerHelper.getInstance(mainActivity).getSoundStringDuration(mainActivity,1,CommonUtils.getInstance().getDisplayPanelGroupPrefixFromTicketGroup(ticketColumn)+ticketNo);
        return delay;
    }

    public int getDelay(){
        return delay;
    }

    public String getCounter() {
        return counter;
    }

    public void setCounter(String counter) {
        this.counter = counter;
    }

}
