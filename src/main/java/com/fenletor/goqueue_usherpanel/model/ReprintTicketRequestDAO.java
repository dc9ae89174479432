/*
 * Bundles a ticket to reprint with a Context and an optional popup callback. All three are null
 * until their setters run.
 */
package com.fenletor.goqueue_usherpanel.model;

import android.content.Context;

public class ReprintTicketRequestDAO {
    private Context context;
    private TicketDAO ticketDAO;
    /**
     * Package-private, unlike the two fields above, so classes in this package can reach it
     * without the getter.
     */
    IPopupCallbackAfterRemoteService popupCallbackAfterRemoteService = null;

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public TicketDAO getTicketDAO() {
        return ticketDAO;
    }

    public void setTicketDAO(TicketDAO ticketDAO) {
        this.ticketDAO = ticketDAO;
    }

    public IPopupCallbackAfterRemoteService getPopupCallbackAfterRemoteService() {
        return popupCallbackAfterRemoteService;
    }

    public void setPopupCallbackAfterRemoteService(IPopupCallbackAfterRemoteService popupCallbackAfterRemoteService) {
        this.popupCallbackAfterRemoteService = popupCallbackAfterRemoteService;
    }
}
