/*
 * Carries one table response: queue length, late-show value and total page count as raw strings,
 * plus a list of tickets in the order they were added.
 */
package com.fenletor.goqueue_usherpanel.model;

import java.util.ArrayList;
import java.util.List;

public class TableResponseDAO {
	String queueLen;
	String showLate;
	String totalPage;
	
	List<TicketDAO> ticketList = new ArrayList<TicketDAO>();
	
	public String getShowLate() {
		return showLate;
	}
	public void setShowLate(String showLateTime) {
		this.showLate = showLateTime;
	}
	public List<TicketDAO> getTicketList() {
		return ticketList;
	}
	public void addTicketList(TicketDAO ticket) {
		this.ticketList.add(ticket);
	}
	/**
	 * Clears the list in place, so any reference obtained from getTicketList sees it empty too.
	 */
	public void removeTableList() {
		this.ticketList.clear();
	}
	public String getQueueLen() {
		return queueLen;
	}
	public void setQueueLen(String queueLen) {
		this.queueLen = queueLen;
	}
	
	public String getTotalPage() {
		return totalPage;
	}
	public void setTotalPage(String totalPage) {
		this.totalPage = totalPage;
	}
	
}
