/*
 * Plain holder for the global app configuration: shop, printer and server addresses, password and
 * usher settings, paging counts, layout choices, and lists of queue types, special requests,
 * counters and periods, plus an exception slot. Each field has a matching getter and setter with
 * no logic, and nothing validates the values.
 */
package com.fenletor.goqueue_usherpanel.model;

import java.util.ArrayList;
import java.util.List;

public class GlobalAppsConfigResponse {
    /**
     * Starts null and stays null until setException stores one, so null here means no exception
     * was recorded.
     */
    Exception exception = null;
    /**
     * Both lists start empty rather than null, so their getters return a list until a setter
     * replaces it; the setters keep the caller's list, not a copy.
     */
    List<TicketGroupRangeDAO> queueTypeList = new ArrayList<>();
    List<SpecialRequestDAO> specialRequestList = new ArrayList<>();

    String printerIp;
    String shopCode;

    public String getMaxRequest() {
        return maxRequest;
    }

    public void setMaxRequest(String maxRequest) {
        this.maxRequest = maxRequest;
    }

    public String getMaxRequestMsg() {
        return maxRequestMsg;
    }

    public void setMaxRequestMsg(String maxRequestMsg) {
        this.maxRequestMsg = maxRequestMsg;
    }

    public String getPaxWarning() {
        return paxWarning;
    }

    public void setPaxWarning(String paxWarning) {
        this.paxWarning = paxWarning;
    }

    public String getPaxWarningMsg() {
        return paxWarningMsg;
    }

    public void setPaxWarningMsg(String paxWarningMsg) {
        this.paxWarningMsg = paxWarningMsg;
    }

    public String getAdminPassword() {
        return adminPassword;
    }

    public void setAdminPassword(String adminPassword) {
        this.adminPassword = adminPassword;
    }

    /**
     * These Strings stay null until set; maxRequest and paxWarning are text, so callers must parse
     * them before comparing.
     */
    String maxRequest;
    String maxRequestMsg;
    String paxWarning;
    String paxWarningMsg;
    String serverIp;

    public String getPaxWarningMsgEN() {
        return paxWarningMsgEN;
    }

    public void setPaxWarningMsgEN(String paxWarningMsgEN) {
        this.paxWarningMsgEN = paxWarningMsgEN;
    }

    String paxWarningMsgEN;
    String shopAddress;
    public String getShopAddressEN() {
        return shopAddressEN;
    }

    public void setShopAddressEN(String shopAddressEN) {
        this.shopAddressEN = shopAddressEN;
    }

    String shopAddressEN;
    String adminPassword;

    public String getLockscreenPassword() {
        return lockscreenPassword;
    }

    public void setLockscreenPassword(String lockscreenPassword) {
        this.lockscreenPassword = lockscreenPassword;
    }

    public String getSkipallPassword() {
        return skipallPassword;
    }

    public void setSkipallPassword(String skipallPassword) {
        this.skipallPassword = skipallPassword;
    }

    public String getClientsettingsPassword() {
        return clientsettingsPassword;
    }

    public void setClientsettingsPassword(String clientsettingsPassword) {
        this.clientsettingsPassword = clientsettingsPassword;
    }

    public String getUshersettingsPassword() {
        return ushersettingsPassword;
    }

    public void setUshersettingsPassword(String ushersettingsPassword) {
        this.ushersettingsPassword = ushersettingsPassword;
    }

    public String getUshersettingsCallNumber() {
        return ushersettingsCallNumber;
    }

    public void setUshersettingsCallNumber(String ushersettingsCallNumber) {
        this.ushersettingsCallNumber = ushersettingsCallNumber;
    }

    public String getUshersettingsScreenSaver() {
        return ushersettingsScreenSaver;
    }

    public void setUshersettingsScreenSaver(String ushersettingsScreenSaver) {
        this.ushersettingsScreenSaver = ushersettingsScreenSaver;
    }

    /**
     * Each is an independent String, and the setters neither validate nor trim it.
     */
    String lockscreenPassword;
    String skipallPassword;
    String clientsettingsPassword;
    String ushersettingsPassword;
    String ushersettingsCallNumber;
    String ushersettingsScreenSaver;

    /**
     * Boolean read with a get prefix, unlike isPrinterAlwaysOpen; it defaults to false.
     */
    public boolean getQueueInterruptable() {
        return queueInterruptable;
    }

    public void setQueueInterruptable(boolean queueInterruptable) {
        this.queueInterruptable = queueInterruptable;
    }

    boolean queueInterruptable;

    public String getPrintFrom() {
        return printFrom;
    }

    public void setPrintFrom(String printFrom) {
        this.printFrom = printFrom;
    }

    String printFrom;
    /**
     * backupIp sits alongside serverIp and printerIp; all three are unvalidated strings that
     * default to null.
     */
    String backupIp;
    public String getBackupIp() {
        return backupIp;
    }

    public void setBackupIp(String backupIp) {
        this.backupIp = backupIp;
    }

    public String getLayout() {
        return layout;
    }

    public void setLayout(String layout) {
        this.layout = layout;
    }

    public boolean isPrinterAlwaysOpen() {
        return printerAlwaysOpen;
    }

    public void setPrinterAlwaysOpen(boolean printerAlwaysOpen) {
        this.printerAlwaysOpen = printerAlwaysOpen;
    }

    /**
     * Defaults to false until set.
     */
    boolean printerAlwaysOpen;

    String layout;
    /**
     * The accessor names say SoundFromClient, but they read and write the field soundFrom.
     */
    public String getSoundFromClient() {
        return soundFrom;
    }

    public void setSoundFromClient(String soundFromClient) {
        this.soundFrom = soundFromClient;
    }

    /**
     * Package-private like every field here, so same-package code can bypass the accessors.
     */
    String soundFrom;

    public int getListNumPerPage() {
        return listNumPerPage;
    }

    public void setListNumPerPage(int listNumPerPage) {
        this.listNumPerPage = listNumPerPage;
    }

    public int getReviewNumPerPage() {
        return reviewNumPerPage;
    }

    public void setReviewNumPerPage(int reviewNumPerPage) {
        this.reviewNumPerPage = reviewNumPerPage;
    }

    public int getTicketLayout() {
        return ticketLayout;
    }

    public void setTicketLayout(int ticketLayout) {
        this.ticketLayout = ticketLayout;
    }

    /**
     * Returns the stored list itself, so changes the caller makes appear in this response.
     */
    public List<String> getCounterList() {
        return counterList;
    }

    public void setCounterList(List<String> counterList) {
        this.counterList = counterList;
    }

    public List<Period> getPeriodList() {
        return periodList;
    }

    public void setPeriodList(List<Period> periodList) {
        this.periodList = periodList;
    }

    /**
     * Ints default to 0 when unset, so a page size of 0 can mean the value was never supplied.
     */
    int listNumPerPage;
    int reviewNumPerPage;
    int ticketLayout;
    /**
     * Unlike queueTypeList and specialRequestList, these lists start null and stay null until set.
     */
    List<String> counterList;
    List<Period> periodList;

    public Exception getException() {
        return exception;
    }

    public void setException(Exception exception) {
        this.exception = exception;
    }

    public List<TicketGroupRangeDAO> getQueueTypeList() {
        return queueTypeList;
    }

    /**
     * Passing null replaces the empty-list default, and getQueueTypeList then returns null.
     */
    public void setQueueTypeList(List<TicketGroupRangeDAO> queueTypeList) {
        this.queueTypeList = queueTypeList;
    }

    public String getShopCode() {
        return shopCode;
    }

    public void setShopCode(String shopCode) {
        this.shopCode = shopCode;
    }

    public String getShopAddress() {
        return shopAddress;
    }

    public void setShopAddress(String shopAddress) {
        this.shopAddress = shopAddress;
    }

    public List<SpecialRequestDAO> getSpecialRequestList() {
        return specialRequestList;
    }

    /**
     * Passing null replaces the empty-list default, and getSpecialRequestList then returns null.
     */
    public void setSpecialRequestList(List<SpecialRequestDAO> specialRequestList) {
        this.specialRequestList = specialRequestList;
    }

    public String getPrinterIp() {
        return printerIp;
    }

    public void setPrinterIp(String printerIp) {
        this.printerIp = printerIp;
    }

    public String getServerIp() {
        return serverIp;
    }

    public void setServerIp(String serverIp) {
        this.serverIp = serverIp;
    }
}
