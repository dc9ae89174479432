/*
 * Holds one ticket group: its header view and drawables, its people-count range, its prefix and
 * queue labels, and its list of tickets. The ticket list is the shared state.
 * getNumOfWaitingPeople counts the uncalled tickets in it, and sortAllTicketList merges another
 * group's tickets into it by creation time. getNumOfWaitingPeople reads the list directly, so
 * setTicketList, clearTicketList or a merge must have run before it is called.
 */
package com.fenletor.goqueue_usherpanel.model;

import android.graphics.drawable.Drawable;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

public class TicketGroupDAO {
	
	// UI
	private RelativeLayout groupHeaderRelativeLayout;
	private Drawable backgroundDrawable;
	private Drawable ticketBackgroundDrawable;
	
	// group settings
	private int numberOfPeopleFrom;
	private int numberOfPeopleTo;
	private boolean isInReviewMode = false;
	
	private String ticketPrefixHeaderLabel;	
	private String ticketPrefixHeaderID;
	private String ticketQueueLabel;
	
	// all the tickets
	private List<TicketDAO> ticketList;
	
	
	private String ticketGroupHeaderLabel;
	
	public TicketGroupDAO(){
		
	}
	
	/**
	 * Counts tickets whose called flag is false. For example, five tickets with two of them called
	 * gives 3, and an empty list gives 0.
	 */
	public int getNumOfWaitingPeople(){
		int waitingCounter = 0;
		for(int i =0; i < this.ticketList.size(); i++){
			if(this.ticketList.get(i).getTicketCalled() == false){
				waitingCounter++;
			}
		}
		return waitingCounter;
	}
	
	/**
	 * Merges processedTickets into this list in ascending creation order, creating the list first
	 * if it is null. i walks the incoming tickets and j walks the current list. An incoming ticket
	 * goes in before the first existing ticket whose compareTo is greater, or at the end once j
	 * reaches the size. Because j only moves forward, the incoming list must already be in
	 * ascending order, and ties land after existing tickets. For example, merging [10:00, 10:20]
	 * with [10:10, 10:30] inserts 10:10 at index 1, then appends 10:30, giving four tickets.
	 */
	public void sortAllTicketList(TicketGroupDAO processedTickets){
		if(this.ticketList == null){
			this.ticketList = new ArrayList<TicketDAO>();
		}
		
		for(int i = 0,j = 0; i < processedTickets.getTicketList().size(); ){
			
			// insert at end of list
			if(j == this.ticketList.size()){
				this.ticketList.add(j, processedTickets.getTicketList().get(i));
				i++;
			}
			else if(this.ticketList.get(j).getTicketCreateDateTime().compareTo(processedTickets.getTicketList().get(i).getTicketCreateDateTime())> 0 ){
				this.ticketList.add(j, processedTickets.getTicketList().get(i));
				i++;
			}
			// j advances after an insert too, which steps past the inserted ticket onto the one it
			// pushed to the right.
			j++;
		}
	}
	
	public RelativeLayout getGroupHeaderRelativeLayout() {
		return groupHeaderRelativeLayout;
	}
	public void setGroupHeaderRelativeLayout(
			RelativeLayout groupHeaderRelativeLayout) {
		this.groupHeaderRelativeLayout = groupHeaderRelativeLayout;
	}
	public Drawable getBackgroundDrawable() {
		return backgroundDrawable;
	}
	public void setBackgroundDrawable(Drawable backgroundDrawable) {
		this.backgroundDrawable = backgroundDrawable;
	}
	
	public Drawable getTicketBackgroundDrawable() {
		return ticketBackgroundDrawable;
	}

	public void setTicketBackgroundDrawable(Drawable ticketBackgroundDrawable) {
		this.ticketBackgroundDrawable = ticketBackgroundDrawable;
	}

	public boolean isInReviewMode() {
		return isInReviewMode;
	}
	public void setInReviewMode(boolean isInReviewMode) {
		this.isInReviewMode = isInReviewMode;
	}
	public List<TicketDAO> getTicketList() {
		return ticketList;
	}
	public void setTicketList(List<TicketDAO> ticketList) {
		// Stores the reference, not a copy, so holders of the list returned by getTicketList see
		// later changes made through this object.
		this.ticketList = ticketList;
	}
	public void clearTicketList() {
		// Swaps in a new empty list rather than emptying the old one, so a list obtained earlier
		// from getTicketList keeps its tickets.
		this.ticketList = new ArrayList<TicketDAO>();
	}
	public void setTicketGroupHeaderLabel(String ticketGroupHeaderLabel){
		this.ticketGroupHeaderLabel = ticketGroupHeaderLabel;
	}
	public String getTicketPrefixHeaderLabel() {
		return ticketPrefixHeaderLabel;
	}
	public void setTicketPrefixHeaderLabel(String ticketPrefixHeaderLabel) {
		this.ticketPrefixHeaderLabel = ticketPrefixHeaderLabel;
	}
	public int getNumberOfPeopleFrom() {
		return numberOfPeopleFrom;
	}
	public void setNumberOfPeopleFrom(int numberOfPeopleFrom) {
		this.numberOfPeopleFrom = numberOfPeopleFrom;
	}
	public int getNumberOfPeopleTo() {
		return numberOfPeopleTo;
	}
	public void setNumberOfPeopleTo(int numberOfPeopleTo) {
		this.numberOfPeopleTo = numberOfPeopleTo;
	}
	
	public String getTicketPrefixHeaderID() {
		return ticketPrefixHeaderID;
	}

	public void setTicketPrefixHeaderID(String ticketPrefixHeaderID) {
		this.ticketPrefixHeaderID = ticketPrefixHeaderID;
	}

	public String getTicketQueueLabel() {
		return ticketQueueLabel;
	}
	public void setTicketQueueLabel(String ticketQueueLabel) {
		this.ticketQueueLabel = ticketQueueLabel;
	}
	
	
	
}
