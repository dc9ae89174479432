/*
 * Renders a queue ticket as a bitmap and sends it to a receipt printer, retrying with a printer
 * re-initialization between failed attempts. printReceiptAction runs doPrintReceipt, which calls
 * printReceipt in a loop and reports the outcome to the hosting activity. Each attempt draws the
 * ticket from WebserviceState customization, ConfigManager shop addresses and the ticket data,
 * rotates it 180 degrees and hands it to the printer. Use of the device is serialized through
 * PrinterGlobalState: a thread polls printerLock until isPrinterAvailable, marks the printer
 * locked, prints, holds it for a fixed wait and then unlocks.
 */
package com.fenletor.goqueue_usherpanel.model;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.epson.eposprint.EposException;
import com.epson.eposprint.Print;
import com.fenletor.goqueue_usherpanel.LockScreenActivity;
import com.fenletor.goqueue_usherpanel.MainActivity;
import com.fenletor.goqueue_usherpanel.R;
import com.fenletor.goqueue_usherpanel.helper.CommonUtils;
import com.fenletor.goqueue_usherpanel.helper.PrinterUtilsHelper;
import com.fenletor.goqueue_usherpanel.webservice.WebserviceState;
import com.fenletor.receiptprinter.core.PrinterConfig;
import com.fenletor.receiptprinter.core.PrinterHandler;

import java.util.Timer;
import java.util.TimerTask;

public class AppsPrintingReceiptHelper {
	
	static String TAG = "AppsPrintingReceiptHelper :: ";
	
	private ConfigManager cm;
	private Activity context;
	/**
	 * Static, so the handle set by the newest constructor call is shared by every instance;
	 * doPrintReceipt may also replace it after a re-initialization.
	 */
	static PrinterHandler printer;
    final String printFrom = "U";
    PrinterConfig printerConfig = null;

	public AppsPrintingReceiptHelper(Activity context, PrinterHandler n_printer, PrinterConfig n_printerConfig) {
		this.context = context;
		cm = ConfigManager.getInstance(context);
		printer = n_printer;
		printerConfig = n_printerConfig;
	}

	/**
	 * Blocks the calling thread for the whole print, including retries and lock waits, then
	 * reports the result to whichever of the two activity types the context is; any other context
	 * gets no callback.
	 */
	public void printReceiptAction(final TicketPrintableDAO ticketDao) {
		// handleMessage only forwards to the base class, so the messages sent below reach the main
		// looper without further effect.
		final Handler mainHandler = new Handler(Looper.getMainLooper()) {
			 @Override
			  public void handleMessage(Message message) {
			  super.handleMessage(message);
			}
		};

        boolean printSuccess = doPrintReceipt(ticketDao);

        if (context instanceof MainActivity) {
            ((MainActivity) context).publishPrintResult(printSuccess);
        } else if (context instanceof LockScreenActivity) {
            ((LockScreenActivity) context).publishPrintResult(printSuccess);
        }

		if (printSuccess) {
			// On success the toast is delayed 600 ms on a Timer thread and then posted with
			// runOnUiThread, because the Timer thread is not the UI thread.
			final Timer t = new Timer();
			t.schedule(new TimerTask() {
				@Override
				public void run() {
					// one shot: the timer's thread ends with it
					t.cancel();
					context.runOnUiThread(new Runnable() {  
					    public void run() {  
						
							CommonUtils.getInstance().printToast(context, context.getResources().getString(R.string.sent_to_printer));
					    	mainHandler.sendMessage(mainHandler.obtainMessage());											    	
						}  
					});  				

				}
			}, 600);
		} else {
			// The failure path writes to the error log and shows the message at once, on the
			// calling thread, with no delay.
			LogWriter.getInstance().appendErrorToLog(context.getResources().getString(R.string.printer_error));
			CommonUtils.getInstance().appendErrorMsg(context, context.getResources().getString(R.string.printer_error));
			mainHandler.sendMessage(mainHandler.obtainMessage());
		}
	}
	
/**
 * Makes up to PRINTER_RETRY_COUNT + 1 attempts, passing the attempt number as the copy number.
 * With a retry count of 2 and every attempt failing: print(1) fails, 0<2 so count becomes 1;
 * print(2) fails, count becomes 2; print(3) fails and 2<2 ends the loop, logging "reprint attemps:
 * 2. Failed." and returning false.
 */
public boolean doPrintReceipt(TicketPrintableDAO ticketDao) {
	int tryToPrintReceipt = 0;
	boolean printed;
	
	// Assigning inside the condition keeps the last attempt's result in printed for the log line
	// and the return value.
	while (!(printed = printReceipt(ticketDao,(tryToPrintReceipt+1)))&&tryToPrintReceipt < ConfigManager.PRINTER_RETRY_COUNT) {
		tryToPrintReceipt++;	
		
		Log.d(TAG, "printer not available...retry : " + tryToPrintReceipt); 
		
		Log.d(TAG, "AppsPrinterHelper2 BEGIN WAITING FOR LOCK..."); 
		// wait(100) releases the monitor so the current holder can unlock; the loop rechecks the
		// flag after each timeout or wake-up before claiming the printer.
		synchronized (PrinterGlobalState.printerLock) {
		while (!PrinterGlobalState.isPrinterAvailable){
			try {
				PrinterGlobalState.printerLock.wait(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		Log.d(TAG, "AppsPrinterHelper2 BEGIN WAITING FOR LOCK..."); 
		PrinterGlobalState.lockPrinter();
		}

		// Exceptions from re-initialization are only logged; the next attempt runs regardless.
		try{
			if(context instanceof MainActivity){
				((MainActivity) context).initializePrinter();
			}else if(context instanceof LockScreenActivity) {
				((LockScreenActivity) context).initializePrinter();
			}
		} catch (Exception e){
			Log.d(TAG, e.toString());
		}
		
		synchronized (PrinterGlobalState.printerLock) {
			try {
				// The printer stays marked locked for PRINTER_RE_INITIALIZE_TIME_WAIT while it
				// comes up; a notify on printerLock ends this pause early.
				PrinterGlobalState.printerLock.wait(ConfigManager.PRINTER_RE_INITIALIZE_TIME_WAIT);
			}catch (InterruptedException e) {
				Log.d(TAG, e.toString());
			}
			try {
				PrinterGlobalState.unLockPrinter();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// The handle and config are refreshed from PrinterUtilsHelper only when a handle was
		// already set; a null handle stays null.
		if(printer!=null) {
			printer = PrinterUtilsHelper.getInstance().getPrinter();
			printerConfig = PrinterUtilsHelper.getInstance().getPrinterConfig();
		}
	}
	
	// A first-try success returns without touching the error log; after any retry the count and
	// final outcome are logged.
	if (tryToPrintReceipt == 0)
		return true;
	else {
		
		String status;
		if (printed)
			status = "Success.";
		else
			status = "Failed.";
		
		LogWriter.getInstance().appendErrorToLog(ticketDao.getFullTicketCallNumber()+ " reprint attemps: " + tryToPrintReceipt + ". " + status);
		
		return printed;
	}
}

/**
 * Returns false without drawing when PrinterHandler has no printer. Otherwise it draws top-down on
 * a canvas IMAGE_WIDTH_MAX wide and getTicketHeight tall, with offsetY as the running baseline, so
 * anything past that height is clipped. Returns true only when printImage returns without
 * throwing.
 */
public boolean printReceipt(final TicketPrintableDAO ticketDao, int copyNumber){

    if (PrinterHandler.getPrinter() != null){
        //printing logo
		String printerType = "";
        WebserviceState.getInstance().getGlobalAppsConfigResponse().getTicketLayout();
        GlobalAppsCustomizationResponse gacr = WebserviceState.getInstance().getGlobalAppsCustomizationResponse();
        int gapH = gacr.getTicketHeight();
        Bitmap receipt;

		Paint mPaint = new Paint();
		mPaint.setColor(Color.BLACK);
		mPaint.setStrokeWidth(1);
		mPaint.setStyle(Paint.Style.STROKE);
		
		Bitmap iconImg = BitmapFactory.decodeFile(ConfigManager.IMAGE_RECEIPT_DIR);

		receipt = Bitmap.createBitmap(PrinterConfig.IMAGE_WIDTH_MAX, gapH, Bitmap.Config.ARGB_4444);
		Canvas canvas = new Canvas(receipt);
		// The logo is centered horizontally at y=30, and the text block starts 25 px below its
		// bottom edge.
		canvas.drawBitmap(iconImg, (PrinterConfig.IMAGE_WIDTH_MAX-iconImg.getWidth())/2 , 30, mPaint);
		int offsetY = 30+iconImg.getHeight()+25;

		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setTypeface(Typeface.DEFAULT_BOLD);
		mPaint.setTextSize(28);
		
		//call no
		float callNoOffset = mPaint.measureText(gacr.getTicketNoZh());

		mPaint.setTextSize(200);

		// Call numbers longer than three characters use size 160, shorter ones 200; for example
		// "A12" is drawn at 200 and "A123" at 160.
		if(ticketDao.getFullTicketCallNumber().length()>3)
			mPaint.setTextSize(160);
		else
			mPaint.setTextSize(200);
		
		Rect bounds = new Rect(); 
		// The number's height at the chosen size drives the layout below: its baseline sits at
		// offsetY + height, and both labels are placed around half that height.
		mPaint.getTextBounds(ticketDao.getFullTicketCallNumber(), 0, ticketDao.getFullTicketCallNumber().length(), bounds);
		
		float twidth = mPaint.measureText(gacr.getTicketNoZh());						

		// x is the width of the Chinese label at size 28, so the number begins right where that
		// label, drawn at x=0, ends.
		canvas.drawText(ticketDao.getFullTicketCallNumber(), callNoOffset, offsetY + bounds.height(), mPaint);

		//ticket number labels
		mPaint.setStrokeWidth(1);

		mPaint.setTypeface(Typeface.DEFAULT);
		mPaint.setTextSize(28);
		// The two labels straddle the number's vertical midpoint: the Chinese baseline sits 30 px
		// above offsetY + height/2 and the English one on it.
		canvas.drawText(gacr.getTicketNoZh(), 0 , offsetY - 30 + bounds.height() / 2, mPaint);

		mPaint.setTextSize(22);
		canvas.drawText(gacr.getTicketNoEn(), 0 , offsetY + bounds.height() / 2, mPaint);
		offsetY+=bounds.height();

		//number of ppl
		String chiStr = gacr.getNumOfPplZh().replace("$", ticketDao.getPpl());
		String engStr = gacr.getNumOfPplEn().replace("$", ticketDao.getPpl());

		mPaint.setTextSize(28);
		canvas.drawText(chiStr, 0 , offsetY - 30, mPaint);
		mPaint.setTextSize(22);
		canvas.drawText(engStr, 0 , offsetY , mPaint);
		offsetY+=40;

		//date & time
		float dateStart = 0;
		mPaint.setTextSize(22);
        canvas.drawText(ticketDao.getTicketDate() + "  " +ticketDao.getTicketTime(), dateStart, offsetY, mPaint);
        mPaint.setTextSize(28);
		offsetY+=40;
				
				// Each address line advances 30 px; the English block skips the advance after its
				// last line and 40 px is added after it instead.
				String splitNewLine[] = cm.getShopAddress().split(
						"\n");

				for (int i=0; i<splitNewLine.length; ++i) {
			        canvas.drawText(splitNewLine[i], 0, offsetY, mPaint);
			        offsetY+=30;
				}

		mPaint.setTextSize(22);
		String splitNewLineEn[] = cm.getShopAddressEN().split(
				"\n");

		for (int i=0; i<splitNewLineEn.length; ++i) {
			canvas.drawText(splitNewLineEn[i], 0, offsetY, mPaint);
			if (i!=splitNewLineEn.length-1)
				offsetY+=30;
		}

		offsetY+=40;

		//alert
		splitNewLine = gacr.getAlertZh().split(
						"\n");

		float maxWidth = 0;
		int chW=0;

		// chW and enW count the lines of each alert text; they set the alert box height below.
		for (String str: splitNewLine) {
			float tmp = mPaint.measureText(str);
			if (tmp>maxWidth)
				maxWidth=tmp;
			chW++;
		}

		int enW=0;
		String splitNewLineEng[] = gacr.getAlertEn().split(
				"\n");
		for (String str: splitNewLineEng) {
			float tmp = mPaint.measureText(str);
			if (tmp>maxWidth)
				maxWidth=tmp;
			enW++;
		}

		//alert box for large parties

		if (Integer.parseInt(ticketDao.getPpl())>=cm.getReceiptAlertNumOfPeopleAsInt()) {

			// Reached only when the head count reaches getReceiptAlertNumOfPeopleAsInt; getPpl
			// must parse as an int or parseInt throws before any of this is drawn.
			mPaint.setStyle(Paint.Style.STROKE);

			Rect specialReqBounds = new Rect();
			mPaint.getTextBounds(gacr.getAlertZh(), 0, gacr.getAlertZh().length(), specialReqBounds);
			mPaint.setStrokeWidth(4.5f);
			// Example: offsetY=500 with two Chinese and two English lines gives
			// boxBottom=500+80+60=640 and a box from y 470 to 610. The four lines land at 500,
			// 530, 560 and 590, then offsetY jumps to 640.
			int boxBottom = offsetY + chW * 40 + enW * 30;
			canvas.drawRect(0, (offsetY-40)+10, PrinterConfig.IMAGE_WIDTH_MAX,
					boxBottom - 20-10, mPaint);

			mPaint.setStyle(Paint.Style.FILL);
			mPaint.setTextSize(28);
			splitNewLine = gacr.getAlertZh().split("\n");
			for (int i = 0; i < splitNewLine.length; ++i) {
				canvas.drawText(splitNewLine[i], 5, offsetY, mPaint);
				offsetY += 30;
			}

			mPaint.setTextSize(22);
			splitNewLineEng = gacr.getAlertEn().split(
					"\n");
			for (int i = 0; i < splitNewLineEng.length; ++i) {
				canvas.drawText(splitNewLineEng[i], 5, offsetY, mPaint);
				offsetY += 30;
			}

			// following text starts below the box
			offsetY = boxBottom;
		}

		//ticket expired
		mPaint.setTextSize(28);
		// Expiry notes follow, 30 px per line, at size 28 for Chinese and 21 for English.
		splitNewLine = gacr.getExpiredZh().split(
				"\n");
		for (String str:splitNewLine) {
			canvas.drawText(str, 0, offsetY, mPaint);
			offsetY+=30;
		}

		mPaint.setTextSize(21);
		splitNewLine = gacr.getExpiredEn().split(
				"\n");
		for (String str:splitNewLine) {
			canvas.drawText(str, 0, offsetY, mPaint);
			offsetY+=30;
		}

		mPaint.setTextSize(14);
		mPaint.setTypeface(Typeface.DEFAULT_BOLD);

		printerType = "U";

		// The copy label is "U" plus the attempt number, e.g. "U2" on the first retry, centered at
		// the bottom at size 14.
		String copyNoStr = printerType+copyNumber;

		canvas.drawText(copyNoStr, (PrinterConfig.IMAGE_WIDTH_MAX - mPaint.measureText(copyNoStr)) / 2, offsetY, mPaint);

		Matrix mm = new Matrix();
		// The finished bitmap is printed as a 180-degree rotated copy made by createBitmap with
		// this matrix.
		mm.postRotate(180);


		Log.d(TAG, "AppsPrinterHelper BEGIN WAITING FOR LOCK..."); 
		// Polls printerLock every 100 ms until isPrinterAvailable, then claims the printer with
		// lockPrinter; the printImage call itself runs outside the monitor, guarded only by that
		// flag.
		synchronized (PrinterGlobalState.printerLock) {
			while (!PrinterGlobalState.isPrinterAvailable){
				try {
					PrinterGlobalState.printerLock.wait(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			PrinterGlobalState.lockPrinter();
			Log.d(TAG, "AppsPrinterHelper AFTER WAITING FOR LOCK..."); 
			Log.d(TAG, "AppsPrinterHelper BEGIN HOLDING LOCK..."); 
		}
		
		boolean printed = false;
		try {
			// Any exception leaves printed false; EposException is logged, others go to the stack
			// trace.
			printer.printImage(Bitmap.createBitmap(receipt, 0, 0, receipt.getWidth(), receipt.getHeight(), mm, true));
			printed = true;
		} catch (EposException e) {
			Log.d(TAG, e.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		synchronized (PrinterGlobalState.printerLock) {
			try {
				// The printer stays marked locked for PRINTER_PRINTING_TIME_WAIT after sending
				// (less if printerLock is notified), so other threads polling isPrinterAvailable
				// wait until then.
				PrinterGlobalState.printerLock.wait(ConfigManager.PRINTER_PRINTING_TIME_WAIT);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			PrinterGlobalState.unLockPrinter();
		}
		Log.d(TAG, "AppsPrinterHelper FINISH HOLDING LOCK..."); 
		return printed;
    }else{
        return false;
    }
}

	/**
	 * Alternative layout with a fixed height of 1100 px, plus 200 for large parties, texts taken
	 * from app resources and most items centered. Returns false when the Print handle from printer
	 * is null.
	 */
	public boolean oldprintReceipt(final TicketPrintableDAO ticketDao){
		Print mPrinter = printer.getPrinter();
		int gapH = 1100;		
			
		if (mPrinter != null){
			//printing logo
			gapH = 1100;
			if(Integer.parseInt(ticketDao.getPpl())>=cm.getReceiptAlertNumOfPeopleAsInt())
				gapH += 200;
				
			Paint mPaint = new Paint();
			mPaint.setColor(Color.BLACK);
			mPaint.setStrokeWidth(1);
			mPaint.setStyle(Paint.Style.STROKE);
			
			Bitmap iconImg = BitmapFactory.decodeFile(ConfigManager.IMAGE_RECEIPT_DIR);
			Bitmap receipt;
			
			receipt = Bitmap.createBitmap(PrinterConfig.IMAGE_WIDTH_MAX, gapH, Bitmap.Config.ARGB_4444);
			Canvas canvas = new Canvas(receipt);
			canvas.drawBitmap(iconImg, 48 , 30, mPaint);
			int offsetY = 30+iconImg.getHeight()+40;
			
			mPaint.setColor(Color.BLACK);
			mPaint.setStrokeWidth(4.5f);
	
			// The call number box spans x 100 to 460 and is 260 px tall; titles and number are
			// centered in it at left + (360 - text width) / 2.
			int left = 100;
			int top = offsetY;
			final int right = 460;
			final int bottom = top + 260;
			canvas.drawRect(left, top, right, bottom, mPaint);
			
			mPaint.setStrokeWidth(1);						
			mPaint.setTypeface(Typeface.DEFAULT_BOLD);
			mPaint.setTextSize(28);
			mPaint.setStyle(Paint.Style.FILL);
					
			//call no
			float twidth = mPaint.measureText(context.getResources().getString(R.string.waiting_call_number_title_chi));
			canvas.drawText(context.getResources().getString(R.string.waiting_call_number_title_chi), left + ((right-left) - twidth) / 2, offsetY+40, mPaint);
			twidth = mPaint.measureText(context.getResources().getString(R.string.waiting_call_number_title_eng));
			canvas.drawText(context.getResources().getString(R.string.waiting_call_number_title_eng), left + ((right-left) - twidth) / 2, offsetY+40+25, mPaint);		

			mPaint.setTextSize(150);
			
			Rect bounds = new Rect();
			// Vertical centering uses the bounds of the Chinese title measured at size 150, not
			// the number: the number's baseline is offsetY + (height + 260) / 2.
			mPaint.getTextBounds(context.getResources().getString(R.string.waiting_call_number_title_chi), 0, context.getResources().getString(R.string.waiting_call_number_title_chi).length(), bounds);
			
			int callNoH = bounds.height();
			
			twidth = mPaint.measureText(ticketDao.getFullTicketCallNumber());			
			canvas.drawText(ticketDao.getFullTicketCallNumber(), left + ((right-left) - twidth) / 2, offsetY + (bounds.height() + 260) / 2, mPaint);			
			offsetY+=260;
			offsetY+=40;
			offsetY+=40;		
			mPaint.setTypeface(Typeface.DEFAULT);
			mPaint.setTextSize(28);

			canvas.drawText(" "+cm.getShopAddress(), 48, offsetY, mPaint);
			offsetY+=40;
			
			canvas.drawText(" "+cm.getShopAddressEN(), 48, offsetY, mPaint);
			offsetY+=40;
			
			canvas.drawText(" "+ticketDao.getTicketDate()+"  " +ticketDao.getTicketTime(), 48, offsetY, mPaint);
			offsetY+=40;
			
			offsetY+=30;
			offsetY+=40;
			
			String tempStr = context.getResources().getString(R.string.number_of_people) + " : ";
			
			canvas.drawText(tempStr, 48, offsetY, mPaint);
			// The head count is drawn at size 80, starting right after the measured label.
			float xPosRow1 = 48 + mPaint.measureText(context.getResources().getString(R.string.number_of_people) + " : ");

			mPaint.setTextSize(80);
			mPaint.setTypeface(Typeface.DEFAULT_BOLD);
			canvas.drawText(ticketDao.getPpl(), xPosRow1, offsetY, mPaint);
			offsetY +=40;
			
			offsetY+=40;
			mPaint.setTypeface(Typeface.DEFAULT);
			mPaint.setTextSize(28);
			//check receipt special alert message - draw a box
			if(Integer.parseInt(ticketDao.getPpl())>=cm.getReceiptAlertNumOfPeopleAsInt()){
				mPaint.setTypeface(Typeface.DEFAULT_BOLD);
				mPaint.setStyle(Paint.Style.STROKE);

				//calculate box length
				float maxWidth = 0;

				String splitNewLine[] = cm.getReceiptAlertNumOfPeopleMsg().split("\n");
				int cntLine = 0;
				for (String str: splitNewLine) {
					float tmp = mPaint.measureText(str);
					if (tmp>maxWidth)
						maxWidth=tmp;
					cntLine++;
				}

				String splitNewLineEng[] = cm.getReceiptAlertNumOfPeopleMsgEN().split("\n");
				for (String str: splitNewLineEng) {
					float tmp = mPaint.measureText(str);
					if (tmp>maxWidth)
						maxWidth=tmp;
					cntLine++;
				}
				// Example: a widest line of 300 px becomes 340, giving left = (W - 360) / 2 and
				// right = W/2 + 180, a 360 px box centered on the width W; each of cntLine lines
				// adds 40 px to its height.
				maxWidth+=40;

				Rect specialReqBounds = new Rect();
				mPaint.getTextBounds(cm.getReceiptAlertNumOfPeopleMsg(), 0, cm.getReceiptAlertNumOfPeopleMsg().length(), specialReqBounds);
				int boxHeight = specialReqBounds.height();

				mPaint.setStrokeWidth(4.5f);
				top = offsetY - 40 + 10;
				canvas.drawRect((PrinterConfig.IMAGE_WIDTH_MAX-maxWidth-20)/2, top, PrinterConfig.IMAGE_WIDTH_MAX/2 + maxWidth/2 + 10, cntLine*40 + offsetY - 20 - 10, mPaint);
				mPaint.setStyle(Paint.Style.FILL);

				splitNewLine = cm.getReceiptAlertNumOfPeopleMsg().split("\n");
				for (String str: splitNewLine) {
					canvas.drawText(str, (PrinterConfig.IMAGE_WIDTH_MAX-mPaint.measureText(str))/2, offsetY, mPaint);
					offsetY+=40;
				}
				splitNewLine = cm.getReceiptAlertNumOfPeopleMsgEN().split("\n");
				for (String str: splitNewLine) {
					canvas.drawText(str, (PrinterConfig.IMAGE_WIDTH_MAX-mPaint.measureText(str))/2, offsetY, mPaint);
					offsetY+=40;
				}
				offsetY+=40;
			}
			
			mPaint.setTypeface(Typeface.DEFAULT_BOLD);
			
			// Instruction and expiry texts alternate bold and regular, each line centered and 40
			// px below the previous.
			for(String str : context.getResources().getString(R.string.special_request_instruction).split("\n")){
				canvas.drawText(str, (PrinterConfig.IMAGE_WIDTH_MAX-mPaint.measureText(str))/2, offsetY, mPaint);
				offsetY+=40;
			}
			mPaint.setTypeface(Typeface.DEFAULT);
			for(String str : context.getResources().getString(R.string.ticket_expired_text_chi).split("\n")){
				canvas.drawText(str, (PrinterConfig.IMAGE_WIDTH_MAX-mPaint.measureText(str))/2, offsetY, mPaint);
				offsetY+=40;
			}
			mPaint.setTypeface(Typeface.DEFAULT_BOLD);
			for(String str : context.getResources().getString(R.string.special_request_instruction_en).split("\n")){
				canvas.drawText(str, (PrinterConfig.IMAGE_WIDTH_MAX-mPaint.measureText(str))/2, offsetY, mPaint);
				offsetY+=40;
			}
			mPaint.setTypeface(Typeface.DEFAULT);
			for(String str : context.getResources().getString(R.string.ticket_expired_text_eng).split("\n")){
				canvas.drawText(str, (PrinterConfig.IMAGE_WIDTH_MAX-mPaint.measureText(str))/2, offsetY, mPaint);
				offsetY+=40;
			}
	
			Matrix mm = new Matrix();
			mm.postRotate(180);
		
			Log.d(TAG, "AppsPrinterHelper BEGIN WAITING FOR LOCK..."); 
			// Same poll-then-claim locking and post-print hold as in printReceipt.
			synchronized (PrinterGlobalState.printerLock) {
				while (!PrinterGlobalState.isPrinterAvailable){
					try {
						PrinterGlobalState.printerLock.wait(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				PrinterGlobalState.lockPrinter();
				Log.d(TAG, "AppsPrinterHelper AFTER WAITING FOR LOCK..."); 
				Log.d(TAG, "AppsPrinterHelper BEGIN HOLDING LOCK..."); 
			}
			
			boolean printed = false;
			try {
				printer.printImage(Bitmap.createBitmap(receipt, 0, 0, receipt.getWidth(), receipt.getHeight(), mm, true));
				printed = true;
			} catch (EposException e) {
				Log.d(TAG, e.toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			synchronized (PrinterGlobalState.printerLock) {
				try {
					PrinterGlobalState.printerLock.wait(ConfigManager.PRINTER_PRINTING_TIME_WAIT);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				PrinterGlobalState.unLockPrinter();
			}
			Log.d(TAG, "AppsPrinterHelper FINISH HOLDING LOCK..."); 
			return printed;
        } 
        return false;
	}

}
