/*
 * Collects the values for a queue request: shop id and code read from ConfigManager at
 * construction, people count, phone, special request string and category. It also records which
 * screen started the request and an optional popup callback. Setting the people count derives the
 * ticket column from ConfigManager, so setPpl has to come before getTicket_column is read.
 */
package com.fenletor.goqueue_usherpanel.model;

import android.content.Context;

public class QueueRequestDAO {
    /**
     * Values for requestFromWhichUI, which defaults to the main screen.
     */
    public static final int FROM_MAIN_SCREEN_ADD_PANEL=1;
    public static final int FROM_POPUP_ADD_PANEL=2;

    int requestFromWhichUI = FROM_MAIN_SCREEN_ADD_PANEL;
    /**
     * Stays null unless setPopupCallbackAfterRemoteService is called.
     */
    IPopupCallbackAfterRemoteService popupCallbackAfterRemoteService = null;
    ConfigManager cm = null;
    String id="";
    String shopCode = "";
    String ticket_column = "";
    String ppl = "";
    String tel = "";
    String specialRequestString = "";
    String category = "";

    /**
     * Shop id and code are read once here, so later config changes reach this object only through
     * setId or setShopCode.
     */
    public QueueRequestDAO(Context context){
        cm = ConfigManager.getInstance(context);
        id = cm.getShopId();
        shopCode =  cm.getShopCode();
    }

    public IPopupCallbackAfterRemoteService getPopupCallbackAfterRemoteService() {
        return popupCallbackAfterRemoteService;
    }

    public void setPopupCallbackAfterRemoteService(IPopupCallbackAfterRemoteService popupCallbackAfterRemoteService) {
        this.popupCallbackAfterRemoteService = popupCallbackAfterRemoteService;
    }

    public int getRequestFromWhichUI() {
        return requestFromWhichUI;
    }

    public void setRequestFromWhichUI(int requestFromWhichUI) {
        this.requestFromWhichUI = requestFromWhichUI;
    }

    public String getSpecialRequestString() {
        return specialRequestString;
    }

    public void setSpecialRequestString(String specialRequestString) {
        this.specialRequestString = specialRequestString;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPpl() {
        return ppl;
    }

    public void setPpl(String ppl) {
        this.ppl = ppl;
        // The column is recomputed on every setPpl call, so any value given to setTicket_column
        // earlier is overwritten.
        this.ticket_column = cm.getTicketColumn(ppl);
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

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }
}
