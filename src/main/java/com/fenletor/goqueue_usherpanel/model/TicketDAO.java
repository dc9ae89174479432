/*
 * Models one queue ticket with its number, party size, timestamps, contact fields and status
 * flags, and maps those flags to localized status text. Its special requests are references into
 * the facade catalog. setSpecialRequestString turns a comma-separated ID string into catalog
 * entries, and getSpecialRequestString turns them back into IDs. The catalog must therefore be
 * loaded in SpecialRequestFacade before a ticket's requests are parsed, or every ID is dropped.
 */
package com.fenletor.goqueue_usherpanel.model;

import android.util.Log;

import com.fenletor.goqueue_usherpanel.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TicketDAO {
	static String TAG = "TicketDAO :: ";
	ConfigManager configManager;
	String ticketPrefix;
	String ticketCallNumber;
	String numberOfPeople;
	String ticketCreateDateTime;
	/**
	 * A new ticket starts as waiting: not called, not seated, with requeue "n".
	 */
	Boolean ticketCalled = false;
	String ticketRequeue = "n";
	Boolean ticketSeated = false;
	
	String seatedDateTime;
	String memberId;
	String tel;
	String counter;
	List<SpecialRequestDAO> specialRequestList = null;
	
	public TicketDAO(ConfigManager configManager) {
		this.configManager = configManager;
	}

	public String getNormalTicketStatusDescription(){
		String result = "";
		// Seated outranks called, so a ticket flagged as both shows as seated; if neither flag is
		// set, the waiting text is used.
		if(ticketSeated)
		{
			result = AppsGlobalState.getInstance().getApplicationContext().getResources().getString(R.string.ticket_status_seated);
		}else if(ticketCalled)
		{
			result = AppsGlobalState.getInstance().getApplicationContext().getResources().getString(R.string.ticket_status_called);
		}else
		{
			result = AppsGlobalState.getInstance().getApplicationContext().getResources().getString(R.string.ticket_status_wait);
		}
		
		return result;
	}
	
	public String getReviewTicketStatusDescription(){
		String result = "";
		// The review text has only two outcomes: seated, or skip for anything not seated, whatever
		// ticketCalled holds.
		if(ticketSeated)
		{
			result = AppsGlobalState.getInstance().getApplicationContext().getResources().getString(R.string.ticket_status_seated);
		}else
		{
			result = AppsGlobalState.getInstance().getApplicationContext().getResources().getString(R.string.ticket_status_skip);
		}
		
		return result;
	}
	
	public boolean isSpecialRequestExist(String specialRequestID){
		if(specialRequestID != null && specialRequestList != null)
		{
			for (SpecialRequestDAO dto:specialRequestList) {
				// The match is by ID string, not by object identity, so a different entry object
				// with an equal ID still counts.
				if (dto.getSpecialRequestID().equals(specialRequestID)) {
					return true;
				}
			}
		}
		return false;
	}
	
    public String getSpecialRequestString(){

		if (specialRequestList != null && specialRequestList.size() != 0) {
			StringBuilder sb = new StringBuilder();
			// Emits IDs, not the catalog positions that the facade's choice string uses: entries
			// with IDs "3" and "5" give "3,5".
			for (SpecialRequestDAO dto:specialRequestList) {
				if(sb.length()>0)
					sb.append(',');
				
				sb.append(""+dto.specialRequestID);
			}
			return sb.toString();
		}
		return "";
	}
    
    public void setSpecialRequestString(String specialRequestStr){
    	
		if (specialRequestStr != null && specialRequestStr.length() != 0) {
			// The pattern swallows whitespace around commas, so "3 , 5" yields "3" and "5".
			List<String> matchItems = Arrays.asList(specialRequestStr.split("\\s*,\\s*"));
			for (String matchID:matchItems) {
				SpecialRequestDAO dao = SpecialRequestFacade.getInstance(configManager).getSpecialRequestDaoByID(matchID); 
				// Unknown IDs are logged and skipped, not kept.
				if (dao != null){
					if (specialRequestList == null){
						specialRequestList = new ArrayList<SpecialRequestDAO>();
					}
					// Appends to any existing list rather than replacing it, so parsing the same
					// string twice gives duplicate entries. A null or empty string leaves the list
					// untouched.
					specialRequestList.add(dao);
				} else {
					Log.d(TAG, "no match of sr item...for id : "+matchID);
				}
			}
		}
	}
	public List<SpecialRequestDAO> getSpecialRequestList() {
		return specialRequestList;
	}

	public void setSpecialRequestList(List<SpecialRequestDAO> specialRequestList) {
		this.specialRequestList = specialRequestList;
	}

	public String getTicketPrefix() {
		return ticketPrefix;
	}
	public void setTicketPrefix(String ticketPrefix) {
		this.ticketPrefix = ticketPrefix;
	}
	public Boolean getTicketCalled() {
		return ticketCalled;
	}
	public void setTicketCalled(Boolean ticketCalled) {
		this.ticketCalled = ticketCalled;
	}
	public String getTicketRequeue() {
		return ticketRequeue;
	}
	public void setTicketRequeue(String ticketRequeue) {
		this.ticketRequeue = ticketRequeue;
	}
	public String getTicketCallNumber() {
		return ticketCallNumber;
	}
	public void setTicketCallNumber(String ticketCallNumber) {
		this.ticketCallNumber = ticketCallNumber;
	}
	public String getNumberOfPeople() {
		return numberOfPeople;
	}
	public void setNumberOfPeople(String numberOfPeople) {
		this.numberOfPeople = numberOfPeople;
	}
	public String getTicketCreateDateTime() {
		return ticketCreateDateTime;
	}
	public void setTicketCreateDateTime(String ticketCreateDateTime) {
		this.ticketCreateDateTime = ticketCreateDateTime;
	}
	public Boolean getTicketSeated() {
		return ticketSeated;
	}
	public void setTicketSeated(Boolean ticketSeated) {
		this.ticketSeated = ticketSeated;
	}
	public String getSeatedDateTime() {
		return seatedDateTime;
	}
	public void setSeatedDateTime(String seatedDateTime) {
		this.seatedDateTime = seatedDateTime;
	}
	public String getMemberId() {
		return memberId;
	}

	public void setMemberId(String memberId) {
		this.memberId = memberId;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getCounter() {
		return counter;
	}

	public void setCounter(String counter) {
		this.counter = counter;
	}
}
