/*
 * Holds the display customization values for the app: mostly strings, one int height, and two
 * parallel lists of per-group strings, each behind a plain getter and setter.
 * GroupButtonsStateFacade reads the button and queue-group entries and passes them to
 * Color.parseColor, so those strings must be in a form that method accepts or the refresh throws.
 * Accessor names are camelCase while several backing fields keep underscores, so
 * getButtonsDefaultBG reads buttons_defaultBG. Setters store what they are given without checking
 * or copying it.
 */
package com.fenletor.goqueue_usherpanel.model;

import java.util.ArrayList;
import java.util.List;

public class GlobalAppsCustomizationResponse {
	private String menu_item_calledBG;
	private String menu_item_calledFont;
	/**
	 * Starts as an empty list rather than null, so callers can read its size before any setter
	 * runs; GroupButtonsStateFacade reads it by group index, so it needs an entry at every index
	 * it reads (for three groups, indexes 0 to 2) or get throws IndexOutOfBoundsException.
	 */
	private List<String> queue_groupBG = new ArrayList<String>();
	/**
	 * Read in step with queue_groupBG: the same index i gives the text color for the button whose
	 * background comes from queue_groupBG.get(i).
	 */
	private List<String> queue_groupFont = new ArrayList<String>();
	private String buttons_defaultBG;
	private String button_selectedBG;
	private String buttons_defaultFont;
	private String button_selectedFont;
	private String numOfPplFieldTop;
	private String numOfPplFieldBottom;
	private String numberButtonTop;
	private String numberButtonBottom;
	private String background;
	private String font;
	/**
	 * Primitive int, so it reads 0 until setTicketHeight is called, unlike the String fields which
	 * start as null.
	 */
	private int ticketHeight;
	private String ticketNoZh;
	private String ticketNoEn;
	private String numOfPplZh;
	private String numOfPplEn;
	private String alertZh;
	private String alertEn;
	private String expiredZh;
	private String expiredEn;
	
	/**
	 * Package-private and null until setException is called, so a null value means no exception
	 * has been stored on this object.
	 */
	Exception exception = null;
	
	public String getMenuItemCalledBG() {
		return menu_item_calledBG;
	}
	
	public void setMenuItemCalledBG(String menu_item_calledBG) {
		this.menu_item_calledBG = menu_item_calledBG;
	}
	public String getMenuItemCalledFont() {
		return menu_item_calledFont;
	}
	
	public void setMenuItemCalledFont(String menu_item_calledFont) {
		this.menu_item_calledFont = menu_item_calledFont;
	}

	public Exception getException() {
		return exception;
	}

	public void setException(Exception exception) {
		this.exception = exception;
	}
	
	
	/**
	 * Returns the live list, not a copy, so changes a caller makes to it are seen by every later
	 * reader of this object.
	 */
	public List<String> getQueueGroupBG() {
		return queue_groupBG;
	}
	
	/**
	 * Replaces the list reference itself; passing null makes later getQueueGroupBG calls return
	 * null instead of the initial empty list.
	 */
	public void setQueueGroupBG(List<String> queue_groupBG) {
		this.queue_groupBG = queue_groupBG;
	}
	public List<String> getQueueGroupFont() {
		return queue_groupFont;
	}
	
	public void setQueueGroupFont(List<String> queue_groupFont) {
		this.queue_groupFont = queue_groupFont;
	}
	public String getButtonsDefaultBG() {
		return buttons_defaultBG;
	}
	
	public void setButtonsDefaultBG(String buttons_defaultBG) {
		this.buttons_defaultBG = buttons_defaultBG;
	}
	
	public String getButtonSelectedBG() {
		return button_selectedBG;
	}
	
	public void setButtonSelectedBG(String button_selectedBG) {
		this.button_selectedBG = button_selectedBG;
	}
	
	public String getButtonsDefaultFont() {
		return buttons_defaultFont;
	}
	
	public void setButtonsDefaultFont(String buttons_defaultFont) {
		this.buttons_defaultFont = buttons_defaultFont;
	}
	
	public String getButtonSelectedFont() {
		return button_selectedFont;
	}
	
	public void setButtonSelectedFont(String button_selectedFont) {
		this.button_selectedFont = button_selectedFont;
	}
	
	public String getNumOfPplFieldTop() {
		return numOfPplFieldTop;
	}
	
	public void setNumOfPplFieldTop(String numOfPplFieldTop) {
		this.numOfPplFieldTop = numOfPplFieldTop;
	}
	
	public String getNumOfPplFieldBottom() {
		return numOfPplFieldBottom;
	}
	
	public void setNumOfPplFieldBottom(String numOfPplFieldBottom) {
		this.numOfPplFieldBottom = numOfPplFieldBottom;
	}
	
	public String getNumberButtonTop() {
		return numberButtonTop;
	}
	
	public void setNumberButtonTop(String numberButtonTop) {
		this.numberButtonTop = numberButtonTop;
	}
	
	public String getNumberButtonBottom() {
		return numberButtonBottom;
	}
	
	public void setNumberButtonBottom(String numberButtonBottom) {
		this.numberButtonBottom = numberButtonBottom;
	}
	
	public String getBackground() {
		return background;
	}
	
	public void setBackground(String background) {
		this.background = background;
	}
	
	public String getFont() {
		return font;
	}
	
	public void setFont(String font) {
		this.font = font;
	}
	
	public int getTicketHeight() {
		return ticketHeight;
	}
	
	public void setTicketHeight(int ticketHeight) {
		this.ticketHeight = ticketHeight;
	}
	
	public String getTicketNoZh() {
		return ticketNoZh;
	}
	
	public void setTicketNoZh(String ticketNoZh) {
		this.ticketNoZh = ticketNoZh;
	}
	
	public String getTicketNoEn() {
		return ticketNoEn;
	}
	
	public void setTicketNoEn(String ticketNoEn) {
		this.ticketNoEn = ticketNoEn;
	}
	
	public String getNumOfPplZh() {
		return numOfPplZh;
	}
	
	public void setNumOfPplZh(String numOfPplZh) {
		this.numOfPplZh = numOfPplZh;
	}
	
	public String getNumOfPplEn() {
		return numOfPplEn;
	}
	
	public void setNumOfPplEn(String numOfPplEn) {
		this.numOfPplEn = numOfPplEn;
	}
	
	public String getAlertZh() {
		return alertZh;
	}
	
	public void setAlertZh(String alertZh) {
		this.alertZh = alertZh;
	}
	
	public String getAlertEn() {
		return alertEn;
	}
	
	public void setAlertEn(String alertEn) {
		this.alertEn = alertEn;
	}
	
	public String getExpiredZh() {
		return expiredZh;
	}
	
	public void setExpiredZh(String expiredZh) {
		this.expiredZh = expiredZh;
	}
	
	public String getExpiredEn() {
		return expiredEn;
	}
	
	public void setExpiredEn(String expiredEn) {
		this.expiredEn = expiredEn;
	}
}
