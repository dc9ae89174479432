package com.fenletor.goqueue_usherpanel.model;

import java.io.Serializable;

/**
 * Reply to a new ticket request. Serializable so that it can travel in a Bundle; the popup
 * callback is transient and stays behind.
 */
public class QueueResponseDAO implements Serializable {

    /**
     * Null means the request went through.
     */
    Exception exception = null;
    transient IPopupCallbackAfterRemoteService popupCallbackAfterRemoteService = null;
    String response = "";
    String date = "";
    String time = "";
    String ppl = "";
    String numberX = "";
    String shopAddress = "";

    public Exception getException() {
        return exception;
    }

    public void setException(Exception exception) {
        this.exception = exception;
    }

    public void setPopupCallbackAfterRemoteService(IPopupCallbackAfterRemoteService popupCallbackAfterRemoteService) {
        this.popupCallbackAfterRemoteService = popupCallbackAfterRemoteService;
    }

    public void setResponse(String response) {
        this.response = response;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getPpl() {
        return ppl;
    }

    public void setPpl(String ppl) {
        this.ppl = ppl;
    }

    public String getNumberX() {
        return numberX;
    }

    public void setNumberX(String numberX) {
        this.numberX = numberX;
    }

    public void setShopAddress(String shopAddress) {
        this.shopAddress = shopAddress;
    }
}
