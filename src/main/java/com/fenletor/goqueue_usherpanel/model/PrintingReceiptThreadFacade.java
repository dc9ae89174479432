/*
 * Keeps one process-wide HandlerThread for receipt printing and starts a new one when it is
 * missing or dead. getInstance returns the singleton and rebinds its context and ConfigManager on
 * every call.
 */
package com.fenletor.goqueue_usherpanel.model;

import android.content.Context;
import android.os.HandlerThread;

public class PrintingReceiptThreadFacade {

	private static PrintingReceiptThreadFacade instance = null;

	private HandlerThread print_ticket_thread = null;

	private Context context = null;
	private ConfigManager configManager = null;

	public static synchronized PrintingReceiptThreadFacade getInstance(Context context) {
		if (instance == null) {
			instance = new PrintingReceiptThreadFacade();
		}
		instance.context = context;
		instance.configManager = ConfigManager.getInstance(context);
		return instance;
	}

	public HandlerThread getPrintTicketThread() {
		// A quit or finished thread is replaced with a freshly started one.
		if (print_ticket_thread == null || !print_ticket_thread.isAlive()) {
			print_ticket_thread = new HandlerThread("Print Receipt Ticket Thread");
			print_ticket_thread.start();
		}
		return print_ticket_thread;
	}

	/**
	 * quit discards pending messages; clearing the field makes the next getPrintTicketThread start
	 * a new thread.
	 */
	public void stopPrintTicketThread() {
		if (print_ticket_thread != null && print_ticket_thread.isAlive()) {
			print_ticket_thread.quit();
		}
		print_ticket_thread = null;
	}

}
