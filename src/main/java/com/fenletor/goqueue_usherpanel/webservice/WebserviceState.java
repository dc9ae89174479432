/*
 * Holds process-wide web-service status in one lazily created instance. It covers the config-load
 * and first MQTT refresh flags, the ticket count, the last ticket-panel response and its HTML
 * array, a cancel flag, and the cached config and customization responses. Most fields are
 * volatile, so a write from one thread is visible to readers on others.
 */
package com.fenletor.goqueue_usherpanel.webservice;

import com.fenletor.goqueue_usherpanel.model.GlobalAppsConfigResponse;
import com.fenletor.goqueue_usherpanel.model.GlobalAppsCustomizationResponse;

public class WebserviceState {
	
	private static WebserviceState instance = null;
	private volatile boolean isGetGlobalAppsConfigSuccess = false;
	private volatile boolean isFirstTimeMqttTriggerRefreshSuccess = false;
	private volatile String lastUpdateTicketPanelResponse = "";
	/**
	 * Only the array reference is volatile; writes to its elements carry no cross-thread
	 * visibility guarantee.
	 */
	private volatile String[][] lastUpdateTicketPanelHtmlArray = null;
	
	
	private volatile int numOfTickets = 0;
	
	private volatile boolean isCancelNext_0_to_1_case = false;
	
	/**
	 * Synchronized so concurrent first calls create only one instance.
	 */
	public static synchronized WebserviceState getInstance(){
		if (instance == null){
			instance = new WebserviceState();
		}
		return instance;
	}
	
	public boolean isCancelNext_0_to_1_case() {
		return isCancelNext_0_to_1_case;
	}

	public void setCancelNext_0_to_1_case(boolean isCancelNext_0_to_1_case) {
		this.isCancelNext_0_to_1_case = isCancelNext_0_to_1_case;
	}

	/**
	 * Clears only the ticket count, last panel response and cancel flag; the success flags, HTML
	 * array and cached responses survive a reset.
	 */
	public void reset(){
		setNumOfTickets(0);
		setLastUpdateTicketPanelResponse("");
		isCancelNext_0_to_1_case= false;
	}
	
	
	public int getNumOfTickets(){
		return  numOfTickets;
	}
	
	public void setNumOfTickets(int numOfTickets){
		this.numOfTickets = numOfTickets;
	}
	
	/**
	 * Synchronized because ++ on a volatile is a separate read and write; two unsynchronized
	 * concurrent increments could raise the count by one instead of two.
	 */
	public synchronized void incrNumOfTickets(){
		this.numOfTickets++;
	}

	public boolean isGetGlobalAppsConfigSuccess() {
		return isGetGlobalAppsConfigSuccess;
	}

	public void setGetGlobalAppsConfigSuccess(boolean isGetGlobalAppsConfigSuccess) {
		this.isGetGlobalAppsConfigSuccess = isGetGlobalAppsConfigSuccess;
	}

	public String getLastUpdateTicketPanelResponse() {
		return lastUpdateTicketPanelResponse;
	}

	public void setLastUpdateTicketPanelResponse(
			String lastUpdateTicketPanelResponse) {
		this.lastUpdateTicketPanelResponse = lastUpdateTicketPanelResponse;
	}

	/**
	 * Not volatile, unlike the fields above; null until a setter stores a response.
	 */
	GlobalAppsConfigResponse globalAppsConfigResponse = null;
	
	public GlobalAppsConfigResponse getGlobalAppsConfigResponse() {
		return globalAppsConfigResponse;
	}

	public void setGlobalAppsConfigResponse(
			GlobalAppsConfigResponse globalAppsConfigResponse) {
		this.globalAppsConfigResponse = globalAppsConfigResponse;
	}
	
	GlobalAppsCustomizationResponse globalAppsCustomizationResponse = null;

	public GlobalAppsCustomizationResponse getGlobalAppsCustomizationResponse() {
		return globalAppsCustomizationResponse;
	}

	public void setGlobalAppsCustomizationResponse(
			GlobalAppsCustomizationResponse globalAppsCustomizationResponse) {
		this.globalAppsCustomizationResponse = globalAppsCustomizationResponse;
	}

	public boolean isFirstTimeMqttTriggerRefreshSuccess() {
		return isFirstTimeMqttTriggerRefreshSuccess;
	}

	public void setFirstTimeMqttTriggerRefreshSuccess(
			boolean isFirstTimeMqttTriggerRefreshSuccess) {
		this.isFirstTimeMqttTriggerRefreshSuccess = isFirstTimeMqttTriggerRefreshSuccess;
	}

	public String[][] getLastUpdateTicketPanelHtmlArray() {
		return lastUpdateTicketPanelHtmlArray;
	}

	public void setLastUpdateTicketPanelHtmlArray(
			String[][] lastUpdateTicketPanelHtmlArray) {
		this.lastUpdateTicketPanelHtmlArray = lastUpdateTicketPanelHtmlArray;
	}

}
