/*
 * Defines the contract for printing and reprinting queue tickets: subclasses implement the two
 * abstract calls and may override the empty start/stop hooks. They use the MainActivity stored
 * through setContext.
 */
package com.fenletor.goqueue_usherpanel.printingstrategy;

import android.content.Context;

import com.fenletor.goqueue_usherpanel.MainActivity;
import com.fenletor.goqueue_usherpanel.model.QueueRequestDAO;
import com.fenletor.goqueue_usherpanel.model.ReprintTicketRequestDAO;

public abstract class IPrintingReceiptStrategy {
	
	public abstract void printTicket(QueueRequestDAO queueRequestDAO); 
	
	public abstract void reprintTicket(ReprintTicketRequestDAO reprintTicketRequestDAO);
	
	public void startPrinterServiceTask() {
		
	}
	
	public void stopPrinterServiceTask() {
		
	}
	
	MainActivity context = null;

	/**
	 * Returns the stored activity as a plain Context; it is null until setContext runs.
	 */
	public Context getContext() {
		return context;
	}

	public void setContext(MainActivity context) {
		this.context = context;
	}

}
