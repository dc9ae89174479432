/*
 * Gathers helpers that activities in this app call directly. A lazily created shared instance
 * remembers the last MainActivity handed to getInstance. The helpers cover a background Wi-Fi
 * reset driven by the configured enable flag, file checks and copying, and on-screen feedback
 * through toasts, dialogs, a capped error bar and touch dimming. They also count tickets and look
 * up group labels through TicketFacade, compute MD5 and Base64 values, rotate and scale bitmaps,
 * and build clock strings from three shared formatters. printToast and appendErrorMsg post their
 * work to the main thread, so callers need not be on it, and appendErrorMsg falls back on the
 * remembered activity when not given a MainActivity.
 */
package com.fenletor.goqueue_usherpanel.helper;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenletor.goqueue_usherpanel.MainActivity;
import com.fenletor.goqueue_usherpanel.R;
import com.fenletor.goqueue_usherpanel.model.ConfigManager;
import com.fenletor.goqueue_usherpanel.model.TableResponseDAO;
import com.fenletor.goqueue_usherpanel.model.TicketFacade;
import com.fenletor.goqueue_usherpanel.model.UpdateTicketPanelResponseDAO;
import com.fenletor.goqueue_usherpanel.model.Utils;
import com.fenletor.goqueuereceipt.network.WifiHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class CommonUtils {
	static String TAG = "CommonUtils :: ";
    /**
     * The activity appendErrorMsg falls back on; stays null until getInstance(MainActivity) is
     * called, and each such call replaces it.
     */
    private MainActivity context;
    
    /**
     * A fresh Configuration, used only for its locale field when building the Calendar behind the
     * clock strings.
     */
    private static Configuration userConfig = new Configuration();
	private static SimpleDateFormat simpleTimeFormat = new SimpleDateFormat("HH:mm:ss");
    /**
     * Shared by every call to the clock methods; this pattern pads the day to two digits but not
     * the month, so the fifth day of March prints month 3 and day 05.
     */
    private static SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-M-dd");
    private static SimpleDateFormat printTicketDateFormat = new SimpleDateFormat("dd MMM yyyy");
	
	private static CommonUtils instance;
	/**
	 * Created on first use; this overload leaves the remembered activity as it is, possibly null.
	 */
	public static synchronized CommonUtils getInstance() {
        if (instance == null) {
        	instance = new CommonUtils();
        }
        return instance;
	}
	
	/**
	 * Returns the same shared instance as the no-argument overload, but also replaces the
	 * remembered activity on every call, so the last caller wins.
	 */
	public static synchronized CommonUtils getInstance(MainActivity context) {
        if (instance == null) {
        	instance = new CommonUtils();
        }
        instance.context = context;
        return instance;
	}
	
	/**
	 * Accepts anything Double.parseDouble accepts, e.g. "3.5", "-2", "1e3" or "NaN"; a null
	 * argument throws NullPointerException instead of returning false, since only
	 * NumberFormatException is caught.
	 */
	public boolean isNumeric(String str) {  
		try {  
			@SuppressWarnings("unused")
			double d = Double.parseDouble(str);  
		}  
		catch(NumberFormatException nfe)  {  
			return false;  
		}  
		return true;  
	}
	
	/**
	 * Brings the Wi-Fi radio in line with the configured enable flag on a new thread, so the
	 * caller returns at once while the polling loops below may block for a while; the flag is read
	 * on the calling thread before the thread starts.
	 */
	public void resetWifi(Activity context){
		final Activity act = context;
		final boolean enableWiFi = ConfigManager.getInstance(context).getEnableWiFi();
		
		new Thread(new Runnable(){
			@Override
			public void run() {
				// Gives the worker thread its own looper before the Wi-Fi helper calls run on it.
				Looper.prepare();
				Log.d(TAG, "resetWifi"); 
				final ConnectivityManager mcm = (ConnectivityManager)act.getSystemService(Context.CONNECTIVITY_SERVICE);
	        	NetworkInfo activeNetwork = mcm.getActiveNetworkInfo();
	        	// Wi-Fi counts as on only when the active network is Wi-Fi; no active network, or
	        	// a mobile one, counts as off.
	        	boolean isWifiOn = false;
	    		if (activeNetwork != null)
	    		{
	    			try{
		    			if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
		    				isWifiOn = true;
		    			}
	    			}catch(Exception ex){
	    				Log.e(TAG,"check wifi",ex);
	    				// If the type cannot be read, Wi-Fi is assumed on, so with the flag
	    				// enabled nothing is changed.
	    				isWifiOn = true;
	    			}
	    		}
				
	        	// Nothing is done when the radio already matches the flag, e.g. flag true and an
	        	// active Wi-Fi network.
	        	if (enableWiFi != isWifiOn){
		    		WifiManager wifimanager = (WifiManager)act.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		    		if (enableWiFi){
		    			Log.d(TAG, "turn on wifi"); 
		    			
		    	        // Matches wificonfig.xml and suffixed forms such as wificonfig2.xml or
		    	        // wificonfig-1.xml in the project folder.
		    	        File[] wificonfigs = Utils.listFilesMatching(new File(ConfigManager.LOCAL_PROJECT_DIR), "wificonfig([0-9-]+|).xml");
		    	        if (wificonfigs != null && wificonfigs.length>0){
		    	        	Log.d(TAG, "wificonfig found!"); 
		    	        	for (File wf : wificonfigs){
		    	        		Log.d(TAG, wf.getAbsolutePath()); 
		    	        	}
		    	        	// Takes the last file in the array the listing returned and moves it
		    	        	// to the path given by ConfigManager.getWifiFilePath().
		    	        	File latestWiFiConfig = wificonfigs[wificonfigs.length-1];
		    	    		latestWiFiConfig.renameTo(new File(ConfigManager.getWifiFilePath()));
		    	        }
	
		    			WifiHelper.setWifiNetwork();
		    			Log.d(TAG, "WifiHelper.setWifiNetwork()..."); 
		    			WifiHelper.setChannelMapping(context.getResources());
		    			Log.d(TAG, "WifiHelper.setChannelMapping..."); 
		    			
		    			// Saved networks not in the list are pruned only when a new config file
		    			// was just moved into place.
		    			if (wificonfigs != null && wificonfigs.length>0){
		    				WifiHelper.removeWifiConfiguresNotInWifilist(wifimanager);
		    			}
		    			
		    			// Network configurations are added only when no network is reachable,
		    			// followed by a 500 ms pause before the radio is switched on.
		    			if (!Utils.isNetworkAvailable(context.getApplicationContext())){
		    				Log.d(TAG, "! Utils.isNetworkAvailable..."); 
		    				WifiHelper.addWifiConfigures(wifimanager);
			    			Log.d(TAG, "WifiHelper.addWifiConfigures..."); 
		    				try {
								Thread.sleep(500);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
		    			}
		
		    			// enable wifimanager; a refused request leaves nothing to wait for.
		    			// Polls every 100 ms until the adapter reports enabled.
		    			boolean enabling = wifimanager.setWifiEnabled(true);
		    			while(enabling && !wifimanager.isWifiEnabled()){
			                try {
								Thread.sleep(100);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
			            }
		    			
		                // check fetch wifi network info
		                if (activeNetwork != null)
		                {
		                	// Runs only when some network was active at the start; with none, the
		                	// method does not wait for a connection.
		                	Log.d(TAG, "connecting to wifi"); 
		                	// the active network is read again each time, until it is connected (or gone)
		                	while( activeNetwork != null && !activeNetwork.isConnected()) {
				                try {
									Thread.sleep(100);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
				                activeNetwork = mcm.getActiveNetworkInfo();
				            }
		                }
		    		}else{
		    			// Turning Wi-Fi off is requested without waiting for the adapter to report
		    			// it.
		    			wifimanager.setWifiEnabled(false);
		    		}
	        	}
				// The looper runs what was posted to it, then ends, and so does this thread.
				Looper.myLooper().quitSafely();
				Looper.loop();
			}
    	}).start();
		
	}
	
	/**
	 * True for any existing path, directory or file alike.
	 */
	public boolean isFileExist(String path){
		File file = new File(path);
		if (file.exists()){
			return true;
		}
		return false;
	}
	
	/**
	 * Compares the file's last-modified time with now; a missing file counts as not old.
	 */
	public boolean isFileOlderThan(String path, int days){
		File file = new File(path);
		if (file.exists()){
			Date fileLastModifiedDate = new Date(file.lastModified());
			Log.d(TAG,"file last modified == "+fileLastModifiedDate);
			long diffInMillisec = new Date().getTime() - file.lastModified();
			Log.d(TAG,new Date().getTime()+" Vs."+file.lastModified()+" == "+diffInMillisec);
			// The 24L keeps the product in long arithmetic, e.g. 30 days gives 2,592,000,000 ms,
			// which is beyond int range.
			if (diffInMillisec > days*24L*60*60*1000){
				return true;
			}else{
				return false;
			}
		}
		return false;
	}
	
	/**
	 * Plays the visitor-arrival sound once unless the niuji boolean resource is true; each call
	 * creates its own player, which releases itself when playback ends.
	 */
	public void notifyFirstTicketArrival(Context context)
	{
		if( !context.getResources().getBoolean( R.bool.niuji ) )
		{
			// initialize
	    	final MediaPlayer mp = MediaPlayer.create( context, R.raw.visitor_arrival );
	    	mp.setOnCompletionListener( new MediaPlayer.OnCompletionListener()
	    	{
	    		public void onCompletion( MediaPlayer mediaPlayer )
	    		{
	    			mp.release();
	    		}
	    	});
	    	mp.start();
	    }
	
	}
	
	
	/**
	 * Sums ticket list sizes across all tables, e.g. tables with 3 and 2 tickets give 5; a null
	 * table list gives 0, and null tables or null ticket lists add nothing.
	 */
	public int getTotalTicketCount(UpdateTicketPanelResponseDAO updateTicketPanelResponse){
		int totalTicketCount = 0;
		if (updateTicketPanelResponse.getTableList() != null){
			for (int i=0; i<updateTicketPanelResponse.getTableList().size(); i++){
				TableResponseDAO tableRes = updateTicketPanelResponse.getTableList().get(i);
				if (tableRes != null && tableRes.getTicketList() != null){
					totalTicketCount += tableRes.getTicketList().size();
				}
			}
		}
		return totalTicketCount;
	}
	
	/**
	 * Matching is by substring of each running service's class name, so a short name such as
	 * "Sync" matches any service whose class name contains it; every name seen is logged along the
	 * way.
	 */
	public boolean isServiceRunning(Context context, final String serviceClassName){
	    final ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
	    final List<ActivityManager.RunningServiceInfo> services = activityManager.getRunningServices(Integer.MAX_VALUE);

	    for (ActivityManager.RunningServiceInfo runningServiceInfo : services) {
	    	String aClassName = runningServiceInfo.service.getClassName();
	    	Log.w(getClass().getName(), "Services are : " + aClassName);
	        if (aClassName.contains(serviceClassName)){
	            return true;
	        }
	    }
	    return false;
	}

	
	/**
	 * Concatenates the pattern patternCount times, e.g. ("-", 3) gives "---"; zero or a negative
	 * count gives an empty string.
	 */
	public String getRepeatStringPattern(String pattern, int patternCount){
		StringBuilder sb = new StringBuilder();
		while (patternCount-- > 0){
			sb.append(pattern);
		}
		return sb.toString();
	}
	
	/**
	 * matches takes a regex that must cover the whole string, so only the exact group id 100 maps
	 * to ALL; any other id is looked up as a ticket group prefix and its header label returned.
	 */
	public String getDisplayPanelGroupPrefixFromTicketGroup(String ticketGroup){
		String displayTicketGroup = "";
		
		if (ticketGroup.matches("100")){
			displayTicketGroup = "ALL";
		}else{
			displayTicketGroup = TicketFacade.getInstance().getTicketGroupByPrefixId(ticketGroup).getTicketPrefixHeaderLabel();
		}
		return displayTicketGroup;
	}
	
	/**
	 * Same rule as the prefix method above, but returns the queue label of the looked-up group.
	 */
	public String getDisplayPanelGroupLabelFromTicketGroup(String ticketGroup){
		String displayTicketGroup = "";
		
		if (ticketGroup.matches("100")){
			displayTicketGroup = "ALL";
		}else{
			displayTicketGroup = TicketFacade.getInstance().getTicketGroupByPrefixId(ticketGroup).getTicketQueueLabel();
		}
		return displayTicketGroup;
	}

	
	/**
	 * Hashes the string's bytes in the platform default charset and reads the digest as a
	 * non-negative number through signum 1; the logged hex form drops leading zeros, and if MD5 is
	 * unavailable the result is zero.
	 */
	public BigInteger getMD5Checksum (String key) {

        BigInteger checksum;
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] bytes = key.getBytes();
			md.update(bytes, 0, bytes.length);
			checksum = new BigInteger(1,md.digest());
			Log.d(TAG,"MD5: "+checksum.toString(16));
		} catch (NoSuchAlgorithmException e) {
			Log.d(TAG,e.toString());
			checksum = BigInteger.valueOf(0); 
		}
        return checksum;
}
	
	/**
	 * Shows a long, centered toast with 25sp text from any thread: one empty message is sent to a
	 * handler bound to the main looper, and its handleMessage builds and shows the toast there.
	 */
	public void printToast(final Context context, final String msg){

		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message message){
				final Toast toast=Toast.makeText(context, msg, Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0); 
				// Enlarges the text by taking the first child of the toast's default view as the
				// message TextView.
				LinearLayout toastLayout = (LinearLayout) toast.getView(); 
				View subView = toastLayout.getChildAt(0); 
		        TextView toastTV = (TextView) subView; 
				toastTV.setTextSize(25f);
				toast.show(); 
				super.handleMessage(message);
			}
		};
		handler.sendMessage(handler.obtainMessage()); 

	}
	
	/**
	 * Adds a timestamped error row with a close button to the error bar on the UI thread; the
	 * given activity is used when it is a MainActivity, otherwise the one remembered by
	 * getInstance(MainActivity).
	 */
	public void appendErrorMsg(Activity c, String errMsg){
		final MainActivity mainContext = ((c instanceof MainActivity) ? (MainActivity)c : context);
		final String msg = errMsg;
		mainContext.runOnUiThread(new Runnable() {  
		     public void run() {
		    	 final MainActivity mContext = mainContext;

		    	final LinearLayout errorBar = (LinearLayout)mContext.findViewById(R.id.error_bar);

		    	 final RelativeLayout newError = new RelativeLayout(mContext);
		    	 
		 		RelativeLayout.LayoutParams rl1lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, 
		 				RelativeLayout.LayoutParams.WRAP_CONTENT);
		 		rl1lp.setMargins(50, 0, 0, 0);

		 		TextView timeStampView= new TextView(mContext);
		 		Calendar calendar = Calendar.getInstance();
		 		SimpleDateFormat df = new SimpleDateFormat("HH:mm:ss");
		        timeStampView.setText(df.format(calendar.getTime())+":");
		        timeStampView.setTextSize(25f);
		        timeStampView.setTextColor(Color.WHITE);
		        timeStampView.setLayoutParams(rl1lp);
		        // The id lets the message view be placed right of the timestamp; it only has to be
		        // unique within this row.
		        int timeViewId = 1;
		        timeStampView.setId(timeViewId);
		        newError.addView(timeStampView);
		        
		 		RelativeLayout.LayoutParams tl2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, 
		 				RelativeLayout.LayoutParams.WRAP_CONTENT);
		 		tl2.addRule(RelativeLayout.RIGHT_OF, timeStampView.getId());
		 		   
		        TextView errorMsgView= new TextView(mContext);
		        errorMsgView.setText(msg);
		        errorMsgView.setTextSize(25f);
		        errorMsgView.setTextColor(Color.WHITE);
		        errorMsgView.setLayoutParams(tl2);
		        newError.addView(errorMsgView);
		   
		 		RelativeLayout.LayoutParams rl3lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, 
		 				RelativeLayout.LayoutParams.WRAP_CONTENT);
		 		// The close button sits at the right edge, vertically centered, 50 px in from that
		 		// edge.
		 		rl3lp.setMargins(0, 0, 50, 0);
		 		rl3lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		 		rl3lp.addRule(RelativeLayout.CENTER_VERTICAL);
		 		
		        Button closeButton= new Button(mContext);
		        closeButton.setText(mContext.getString(R.string.close));
		        closeButton.setTextSize(25f);
		        closeButton.setTextColor(Color.WHITE);
		        closeButton.setLayoutParams(rl3lp);
		        closeButton.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View arg0) {
						// Removes just this row, wherever it has moved to in the bar.
						errorBar.removeView(newError);
					}	        	
		        });
		        newError.addView(closeButton);
		        
		        errorBar.addView(newError);
		        
		        // Caps the bar at two children: adding a third removes the oldest, e.g. rows A and
		        // B plus C leaves B and C.
		        if (errorBar.getChildCount()>2){
		        	errorBar.removeViewAt(0);
		        }

		    }
		});
		
	}
	
	/**
	 * Copies in 1 KB chunks until read reports end of stream, creating or truncating dest; a read
	 * or write IOException is logged and rethrown, and both streams are closed in the finally
	 * block, where close failures are only logged.
	 */
	public void copyFile(File src, File dest)	throws Exception {
		InputStream in = null;
		OutputStream out = null;
		try {

			in = new FileInputStream(src);
			out = new FileOutputStream(dest);

			byte[] buf = new byte[1024];
			int len;
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
			}
		} catch (IOException e) {
			Log.d(TAG, e.toString());
			throw e;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					Log.d(TAG, e.toString());
				}
			}
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					Log.d(TAG, e.toString());
				}
			}
		}
	}

	/**
	 * Creates each local working folder that does not yet exist; once they all exist, further
	 * calls change nothing.
	 */
	public void appsCheckToMkDirIfNotExists(){
		checkToMkDirIfNotExists(ConfigManager.LOCAL_SPECIALREQUEST_DIR);
		checkToMkDirIfNotExists(ConfigManager.LOCAL_OFFLINE_DIR);
		checkToMkDirIfNotExists(ConfigManager.LOCAL_APK_DIR);
		checkToMkDirIfNotExists(ConfigManager.LOCAL_DOWNLOAD_DIR);
		checkToMkDirIfNotExists(ConfigManager.LOCAL_LOGS_DIR);
		
	}
	
	/**
	 * mkdirs also creates missing parents; its false result is ignored, and any exception is only
	 * logged.
	 */
	public void checkToMkDirIfNotExists(String dirPath)
    {
        try
        {
            File localDir = new File(dirPath);
            if (!localDir.exists())
            {
            	localDir.mkdirs();
            }
            
        }
        catch (Exception e)
        {
        	Log.d(TAG,e.toString());
        }
    }
	

	/**
	 * Disabled widgets are dimmed to 30% opacity; enableViewWidget restores full opacity.
	 */
	public void disableViewWidget(View widget){
		widget.setEnabled(false);
		widget.setAlpha(0.3f);
	}

	public void enableViewWidget(View widget){
		widget.setEnabled(true);
		widget.setAlpha(1f);
	}
	
	/**
	 * Dims the touched view while pressed and restores it on release; returning false lets the
	 * view carry on with its normal click handling.
	 */
	public View.OnTouchListener getBasicOnTouchListener(){
    	return new View.OnTouchListener(){
		    @Override
		    public boolean onTouch(View v, MotionEvent event) {
		        switch(event.getAction()) {
		        case MotionEvent.ACTION_DOWN:
		        	v.setAlpha(0.3f);
		            break;
		        case MotionEvent.ACTION_UP:
		        	v.setAlpha(1.0f);
		        }
		        return false;
		    }
    	};
    }
	
	/**
	 * While a finger is on the view, the parent is asked not to intercept touches, so a scrolling
	 * container cannot take over the gesture; the request is lifted on ACTION_UP, the mask strips
	 * pointer-index bits before that comparison, and returning false keeps the view's own
	 * handling.
	 */
	public static void disableTouchTheft(View view){
		view.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent mv) {
				Log.d(TAG,"disableTouchTheft ...  onTouch ... ");
				v.getParent().requestDisallowInterceptTouchEvent(true);
				if ((mv.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP){
					v.getParent().requestDisallowInterceptTouchEvent(false);
				}
				return false;
			}
		});
	}
	/**
	 * All three clock strings format the current instant with the shared formatters; the Calendar
	 * is built for userConfig's locale, but the formatter decides the time zone and text.
	 */
	public static String getClockDate(){
		return simpleDateFormat.format(Calendar.getInstance(userConfig.locale).getTime());
	}
	public static String getClockTime(){
		return simpleTimeFormat.format(Calendar.getInstance(userConfig.locale).getTime());
	}
	
	public static String getPrintTicketDate(){
		return printTicketDateFormat.format(Calendar.getInstance(userConfig.locale).getTime());
	}
	
	/**
	 * Sets the window's soft input mode to hidden rather than closing an open keyboard directly.
	 */
	public static void hideSoftKeyboard(Activity activity){
		activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
	}
	
	/**
	 * Not cancelable, so back presses and outside taps leave it open; only OK closes it.
	 */
	public static void popupMessage(final Context context, String strMsg){
		AlertDialog.Builder builder = new AlertDialog.Builder(context);				
		builder.setMessage(strMsg)
				.setCancelable(false)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
				});
		AlertDialog alert= builder.create();	
		alert.show();
	}
	
	/**
	 * status picks the success or fail icon; the OK handler is empty, and the dialog still closes
	 * because a dialog button dismisses it by default.
	 */
	public static void showAlertDialog(Context context, String title, String message, Boolean status) {

        AlertDialog alertDialog = new AlertDialog.Builder(context).create();
        // Setting Dialog Title
        alertDialog.setTitle(title);

        // Setting Dialog Message
        alertDialog.setMessage(message);
        
     // Setting alert dialog icon
        alertDialog.setIcon((status) ? R.drawable.success : R.drawable.fail);

        // Setting OK Button
        alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        // Showing Alert Message
        alertDialog.show();
    }
	
	/**
	 * Decodes the Base64 text to bytes and then to a bitmap; BitmapFactory returns null when the
	 * bytes are not a decodable image.
	 */
	public static Bitmap getBitmapFromBase64String(String base64EncodedImage){
		byte[] data = Base64.decode(base64EncodedImage.getBytes(), Base64.DEFAULT);
		Bitmap bmap = BitmapFactory.decodeByteArray(data, 0, data.length);
		return bmap;
	}
	
	/**
	 * Encodes as PNG, which is lossless, so the quality 100 has no effect; Base64.DEFAULT output
	 * includes line breaks.
	 */
	public static String getBase64StringFromBitmap(Bitmap bmap){		
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		bmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
		String base64EncodedImage = Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT);
		return base64EncodedImage;
	}
	
	/**
	 * Returns a new bitmap sized to hold the rotated image, e.g. 90 degrees turns 200x100 into
	 * 100x200; filtering smooths the result.
	 */
	public static Bitmap getRotatedBitmap(Bitmap bmp, float angle) {
		Matrix matrix = new Matrix();
		matrix.postRotate(angle);
		bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
		return bmp;
	}
		
	/**
	 * Height comes before width in the arguments; each scale factor is target over source, e.g.
	 * 200x100 to width 100 and height 25 gives 0.5 and 0.25, and filtering is off.
	 */
	public static Bitmap getResizedBitmap(Bitmap bm, int newHeight, int newWidth) {
		int width = bm.getWidth();
		int height = bm.getHeight();
		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / height;
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		Bitmap resizedBitmap = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, false);
		return resizedBitmap;
	}
}
