/*
 * Collects the parsed result of a ticket panel update: number and current ticket strings, one
 * TableResponseDAO per ticket group, a late duration and any exception raised while parsing. The
 * constructor starts all three lists empty. The remove methods clear a whole list rather than one
 * entry. The getters return the live lists, so a caller's changes show up in this object.
 */
package com.fenletor.goqueue_usherpanel.model;

import java.util.ArrayList;
import java.util.List;

public class UpdateTicketPanelResponseDAO {
    
    List<String> numberList = null;
    List<String> currentList = null;
    String lateDuration = "";
    /**
     * Null means parsing finished; MQTTUIManager sets it to a wrapped exception when parsing fails
     * partway, and keeps any tables already added.
     */
    Exception exception = null;
    
    List<TableResponseDAO> tableList = null;

    
    public UpdateTicketPanelResponseDAO() {
        this.numberList = new ArrayList<String>();
        this.currentList = new ArrayList<String>();
        this.tableList = new ArrayList<TableResponseDAO>();
    }
    
    public List<String> getNumberList() {
        return this.numberList;
    }
    public void addNumberList(String ticket) {
        this.numberList.add(ticket);
    }
    public void removeNumberList() {
        this.numberList.clear();
    }
    
    public List<String> getCurrentList() {
        return this.currentList;
    }
    public void addCurrentList(String ticket) {
        this.currentList.add(ticket);
    }
    public void removeCurrentList() {
        this.currentList.clear();
    }
    public String getLateDuration() {
        return lateDuration;
    }
    public void setLateDuration(String lateDuration) {
        this.lateDuration = lateDuration;
    }

    public List<TableResponseDAO> getTableList() {
        return this.tableList;
    }
    public void addTableList(TableResponseDAO tableResponseDAO) {
        this.tableList.add(tableResponseDAO);
    }
    public void removeTableList() {
        this.tableList.clear();
    }

    public Exception getException() {
        return exception;
    }

    public void setException(Exception exception) {
        this.exception = exception;
    }

    
}
