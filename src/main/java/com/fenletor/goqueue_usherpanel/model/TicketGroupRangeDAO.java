/*
 * Describes the people-count range of one ticket group, with string bounds and a category, plus
 * prefix and queue labels, and builds its display text from a Context string resource.
 */
package com.fenletor.goqueue_usherpanel.model;

import android.content.Context;

import com.fenletor.goqueue_usherpanel.R;

public class TicketGroupRangeDAO{

	/**
	 * A max equal to this value marks an open-ended range with no upper bound.
	 */
	public static final String GROUP_END_SYMBOL = "-1";
	
	Context context;
	
	private String prefixLabel;
	private String prefixID;
	private String queueLabel;
	
	private String min;
	private String max;
	private String category;
	
	/**
	 * The bounds and category start as empty strings, so getDescription can call max.equals before
	 * any setter has run.
	 */
	public TicketGroupRangeDAO(Context context){
		this.context = context;
		min = "";
		max = "";
		category = "";
	}
	
	/**
	 * Returns "( min+ people )" for an open range and "( min - max people )" otherwise, with the
	 * people text taken from R.string.people. For example, min "5" and max "-1" yield "( 5+ ",
	 * then that text, then " )".
	 */
	public String getDescription(){
		if(max.equals(GROUP_END_SYMBOL) ){
			return "( " + min + "+ "  + context.getResources().getString(R.string.people) + " )";
		}
		else{
			return "( " + min + " - " + max + " " + context.getResources().getString(R.string.people) + " )";
		}
	}
	
	public String getPrefixID() {
		return prefixID;
	}
	public void setPrefixID(String prefixID) {
		this.prefixID = prefixID;
	}
	
	public String getPrefixLabel() {
		return prefixLabel;
	}
	public void setPrefixLabel(String prefixLabel) {
		this.prefixLabel = prefixLabel;
	}
	public String getQueueLabel() {
		return queueLabel;
	}
	public void setQueueLabel(String queueLabel) {
		this.queueLabel = queueLabel;
	}
	public String getMin() {
		return min;
	}
	public void setMin(String min) {
		this.min = min;
	}
	public String getMax() {
		return max;
	}
	public void setMax(String max) {
		this.max = max;
	}
	public String getCategory() {
		return category;
	}
	public void setCategory(String category) {
		this.category = category;
	}
}
