/*
 * Holds one process-wide receipt printer handle from the printer library. initializePrinter closes
 * any printer the library already holds, builds a fresh PrinterConfig, gets a handler and opens
 * it, leaving the handle null if opening throws; unInitializePrinter closes and clears it. The
 * handle is static and read through static accessors, while the config belongs to the lazily
 * created singleton.
 */
package com.fenletor.goqueue_usherpanel.helper;

import android.content.Context;
import android.util.Log;

import com.fenletor.receiptprinter.core.PrinterConfig;
import com.fenletor.receiptprinter.core.PrinterHandler;

public class PrinterUtilsHelper {
	
	static String TAG = "PrinterUtilsHelper :: ";
	static PrinterHandler printer;
	
	PrinterConfig printerConfig = null;
	
	private static PrinterUtilsHelper instance = null;
	
	/**
	 * Synchronized so concurrent first calls still create a single instance.
	 */
	public static synchronized PrinterUtilsHelper getInstance() {
		if (instance == null) {
			instance = new PrinterUtilsHelper();
		}
		return instance;
	}
	
	public void initializePrinter(Context context) {
		// close any printer already opened by the printer library
		try {
			// Close errors are only logged, so a failed close does not stop a new printer from
			// being opened.
			if (PrinterHandler.getPrinter() != null) {
				PrinterHandler.getPrinter().closePrinter();
				printer = null;
			}
		} catch (Exception e) {
			Log.d(TAG, e.toString());
		}

		// Each call replaces the previous config with a new one built from the given context.
		printerConfig = new PrinterConfig(context);
		// get printer from PrinterHandler class
		printer = PrinterHandler.getInstance(context, printerConfig);
		try {
			Log.d(TAG, "Before initializePrinter...");
			// If the handler lookup returned null, opening is skipped and the handle stays null.
			if (printer != null)
				printer.openPrinter();
			Log.d(TAG, "...after initializePrinter()");
		} catch (Exception e) {
			e.printStackTrace();
			// a printer that did not open is not handed out
			printer = null;
		}
	}

	public PrinterConfig getPrinterConfig() {
		return printerConfig;
	}

	public void setPrinterConfig(PrinterConfig printerConfig) {
		this.printerConfig = printerConfig;
	}

	/**
	 * Returns null before initialization, after a failed open, or after unInitializePrinter.
	 */
	public static PrinterHandler getPrinter() {
		return printer;
	}

	public static void setPrinter(PrinterHandler printer) {
		PrinterUtilsHelper.printer = printer;
	}
	
	public void unInitializePrinter() {
		if (printer != null) {
			try {
				printer.closePrinter();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Cleared in finally so the handle is dropped even when closing throws.
				printer = null;
			}
			
		}
	}

}
