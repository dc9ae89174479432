/*
 * Receives printer status callbacks and turns the status bit mask into localized text that is
 * written to the error log and shown on screen. The constructor stores the printer in a static
 * field shared by every instance, so start and stop act on the printer from the most recent
 * constructor call. Decoding runs on the callback's own thread; only the log write and screen
 * update are posted to the UI thread.
 */
package com.fenletor.goqueue_usherpanel.model;

import android.app.Activity;
import android.util.Log;

import com.fenletor.goqueue_usherpanel.R;
import com.fenletor.goqueue_usherpanel.helper.CommonUtils;
import com.fenletor.receiptprinter.core.PrinterCallbackListener;
import com.fenletor.receiptprinter.core.PrinterHandler;

public class AppsPrinterCallbackHelper implements PrinterCallbackListener {
	
	private static final String TAG = "AppsPrinterCallbackHelper";
	
	static PrinterHandler printer;
	
	private Activity context;
	
	//Constructor
	public AppsPrinterCallbackHelper(Activity context, PrinterHandler printer) {
		this.context = context;
		AppsPrinterCallbackHelper.printer = printer;
	}
	
	/**
	 * Start listening printer callback by registering this helper on the printer.
	 */
	public void startListenPrinterCallback() {
		// Registers this instance as the listener on the shared static printer.
		printer.setPrinterCallbackListener(this);
	}
	
	/**
	 * Stop listening printer callback by removing the listener from the printer.
	 */
	public void stopListenPrinterCallback() {
		 printer.setPrinterCallbackListener(null);
	}
	
	@Override
	public void statusMsgReceived(final int type, final int status, final String message) {
		// Only the status mask is used; type and message are ignored.
		setPrinterErrorField(status);
	}

	@Override
	public void statusMsgReceived(final int type, final String message) {
	}

	public void setPrinterErrorField(int status) {
		
		String msg = "";
		String result = "";

		// Tests each of the 32 bits; for status 40 (8 + 32) bits 3 and 5 are set, giving the
		// ST_OFF_LINE text then the ST_COVER_OPEN text, joined as tab, first text, newline, tab,
		// second text.
		for (int i = 0; i < 32; i++) {
			int flag = (1 << i) & status;
			if (flag != 0) {
				switch (1 << i) {
				case 4:
					msg = context.getResources().getString(R.string.ST_DRAWER_KICK) ;
					break;
				case 8:
					msg = context.getResources().getString(R.string.ST_OFF_LINE);
					break;
				case 32:
					msg = context.getResources().getString(R.string.ST_COVER_OPEN);
					break;
				case 64:
					msg = context.getResources().getString(R.string.ST_PAPER_FEED);
					break;
				case 256:
					msg = context.getResources().getString(R.string.ST_WAIT_ON_LINE);
					break;
				case 512:
					msg = context.getResources().getString(R.string.ST_PANEL_SWITCH);
					break;
				case 1024:
					msg = context.getResources().getString(R.string.ST_MECHANICAL_ERR);
					break;
				case 2048:
					msg = context.getResources().getString(R.string.ST_AUTOCUTTER_ERR);
					break;
				case 8192:
					msg = context.getResources().getString(R.string.ST_UNRECOVER_ERR);
					break;
				case 16384:
					msg = context.getResources().getString(R.string.ST_AUTORECOVER_ERR);
					break;
				case 131072:
					msg = context.getResources().getString(R.string.ST_RECEIPT_NEAR_END);
					break;
				case 524288:
					msg = context.getResources().getString(R.string.ST_RECEIPT_END);
					break;
				case 16777216:
					// Bits mapped to an empty string add nothing to the result.
					msg = "";
					break;
				case 2:
					msg = context.getResources().getString(R.string.ST_PRINT_SUCCESS);
					break;
				case 1:
					msg = "";
					break;
				// Unlisted bits, including bit 31 whose value is negative, add a single space
				// entry; if only such bits are set the result trims to empty and nothing is shown.
				default:
					msg = " ";
					break;
				}
				Log.d(TAG, "msg..." + msg);
				if(!msg.isEmpty()){
					// A newline is added only between entries, never before the first.
					if(!result.isEmpty()){
						result = result + "\n";
					}
					result = result + "\t" + msg;
				}
			}
		}
		
		Log.d(TAG, "result..." + result);
		// Copied to a final local so the anonymous Runnable can read it.
		final String final_result = result;
		
		context.runOnUiThread(new Runnable() {  
		    @Override
		    public synchronized void run() {  
		    	
		    	// Skips empty or whitespace-only results, for example a status of just 1.
		    	if (final_result != null && final_result.trim().length() > 0) {
					//Print to log.
				    LogWriter.getInstance().appendErrorToLog(final_result);
				    
				    //print to screen directly.
				    CommonUtils.getInstance().appendErrorMsg(context, final_result);
		    	}
		    }  
		});  
	}
	
	// Battery messages are ignored.
	@Override
	public void batteryMsgReceived(int typeReceivedBy, int status,
			String message) {
	}
	@Override
	public void batteryMsgReceived(int typeReceivedBy, String message) {
	}

}
