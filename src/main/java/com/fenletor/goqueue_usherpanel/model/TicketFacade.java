/*
 * Keeps app-wide ticket state in static fields: the list of ticket groups, searched by prefix ID
 * or label, and references to the main, per-prefix and review ListViews, plus per-instance row
 * heights. getInstance creates the singleton and lazily creates the group list and the per-prefix
 * ListView list. Static getters called before the first getInstance, or after a setter stores
 * null, return null.
 */
package com.fenletor.goqueue_usherpanel.model;

import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

public class TicketFacade {
	private static TicketFacade instance = null;
	private static ListView listViewRef;
	private double listViewItemHeight = 0;
	private static List<ListView> phListViewRef;
	private static ListView reviewListViewRef;
	private double reviewListViewItemHeight = 0;
	private static List<TicketGroupDAO> ticketGroupList;
	/**
	 * @return instance of singleton {@link TicketFacade}
	 */
	public synchronized static TicketFacade getInstance(){
		if (instance == null) {
			instance = new TicketFacade();
		}
		if (ticketGroupList == null) {
			ticketGroupList = new ArrayList<TicketGroupDAO>();
		}
		if (phListViewRef == null) {
			phListViewRef = new ArrayList<ListView>();
		}
		return instance;
	}
	
	public TicketGroupDAO getTicketGroupByPrefixId(String ticketPrefixId) {
		for(int i=0;i<ticketGroupList.size();i++)
		{
			// Linear scan that returns the first group whose header ID equals the argument; later
			// groups with the same ID are never reached, and no match gives null.
			if(ticketGroupList.get(i).getTicketPrefixHeaderID().equals(ticketPrefixId))
				return ticketGroupList.get(i);
		}
		return null;
	}
	
	public TicketGroupDAO getTicketGroupByPrefix(String ticketPrefix) {
		for(int i=0;i<ticketGroupList.size();i++)
		{
			// The same scan as above, but compared against the header label.
			if(ticketGroupList.get(i).getTicketPrefixHeaderLabel().equals(ticketPrefix))
				return ticketGroupList.get(i);
		}
		return null;
	}
	
	public void addTicketGroup(TicketGroupDAO ticketGroupDAO){
		ticketGroupList.add(ticketGroupDAO);
	}

	public static List<TicketGroupDAO> getTicketGroupList() {
		return ticketGroupList;
	}

	public static void setTicketGroupList(
			List<TicketGroupDAO> ticketGroupList) {
		// Replaces the shared list; getInstance recreates an empty one only if null was stored.
		TicketFacade.ticketGroupList = ticketGroupList;
	}

	public static ListView getListViewRef() {
		return listViewRef;
	}

	public static void setListViewRef(ListView ref) {
		TicketFacade.listViewRef = ref;
	}
	
	public static List<ListView> getPHListViewRef() {
		return phListViewRef;
	}

	public static void setPHListViewRef(List<ListView> ref) {
		TicketFacade.phListViewRef = ref;
	}

	public double getListViewItemHeight() {
		return listViewItemHeight;
	}

	public void setListViewItemHeight(double listViewItemHeight) {
		this.listViewItemHeight = listViewItemHeight;
	}

	public double getReviewListViewItemHeight() {
		return reviewListViewItemHeight;
	}

	public void setReviewListViewItemHeight(double reviewListViewItemHeight) {
		this.reviewListViewItemHeight = reviewListViewItemHeight;
	}

	public static ListView getReviewListViewRef() {
		return reviewListViewRef;
	}

	public static void setReviewListViewRef(ListView reviewListViewRef) {
		TicketFacade.reviewListViewRef = reviewListViewRef;
	}

}
