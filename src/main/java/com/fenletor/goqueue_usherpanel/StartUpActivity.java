package com.fenletor.goqueue_usherpanel;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenletor.goqueue_usherpanel.helper.CommonUtils;
import com.fenletor.goqueue_usherpanel.model.ConfigManager;
import com.fenletor.goqueue_usherpanel.model.LogWriter;
import com.fenletor.goqueue_usherpanel.mqtt.MQTTManager;
import com.fenletor.goqueue_usherpanel.webservice.WebServiceFacade;
import com.fenletor.goqueue_usherpanel.webservice.WebserviceState;
import com.fenletor.goqueuereceipt.network.WifiHelper;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Splash screen. It derives server addresses, starts MQTT and fetches the global config on every
 * resume. It moves to MainActivity on success, otherwise it shows retry and offline buttons and
 * retries itself after a minute.
 */
public class StartUpActivity extends Activity {

	static String TAG = "StartUpActivity :: ";
	
	ConfigManager configManager;
	Timer timer;
	
	final Handler handler = new Handler();
	
	private final Object configLock = new Object();
	/** Set by notifyConfigLock, so that a notify that comes before the wait is not lost. */
	private boolean configNotified = false;
	/**
	 * Blocks the caller until notifyConfigLock has run since the last wait. An interrupt also ends
	 * the wait and is only logged.
	 */
	public void waitConfigLock(){
		synchronized (configLock) {  // must sync before the jvm will allow .wait to be called

			try {
				while (!configNotified)
					configLock.wait();
				configNotified = false;
                    
			} catch (InterruptedException ex) {
				Log.d(TAG, ex.toString());
			}
		}
	}
	
	public void notifyConfigLock(){
		synchronized (configLock) {
			
            // signal to any waiting methods that it is ok to continue
			configNotified = true;
			configLock.notifyAll();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "STARTUP ACTIVITY onCreate...");
		
		this.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		setContentView(R.layout.activity_start_up);
		CommonUtils.getInstance().appsCheckToMkDirIfNotExists();
		
		this.configManager = ConfigManager.getInstance(this);
		
		CommonUtils.getInstance().resetWifi(this);

		// derive server addresses from the local IP unless local settings are in use
		String ipAddr = WifiHelper.getLocalIpAddress();

		if (ipAddr != null && !ipAddr.isEmpty() && !configManager.getLocalSettings()) {
			if (configManager.getBackupIp()) {
				String ip = null;
				try{
					ip = WebserviceState.getInstance().getGlobalAppsConfigResponse().getBackupIp();
				} catch ( Exception e ){
					// Any exception reading the configured backup IP falls back to the
					// resource-derived address.
					ip = ipAddr.replaceFirst(".[0-9]+$", getResources().getString(R.string.backupIp));
				}
				String tempUrl = "http://" + ip;
				configManager.saveURL(tempUrl);
				configManager.saveMQTTBrokerUrl("tcp://" + ip + ":1883");
				
				// Backup mode is used once. Switching local settings on stops later startups from
				// deriving addresses again.
				configManager.saveBackupIp(false);
				configManager.saveLocalSettings(true);
			} else {
				String tempUrl = "http://"
						+ ipAddr.replaceFirst(".[0-9]+$", getResources()
								.getString(R.string.serverIp));
				Log.d(TAG, String.format("tempUrl : %1$s", tempUrl));
				configManager.saveURL(tempUrl);
				
				tempUrl = "tcp://"
						+ ipAddr.replaceFirst(".[0-9]+$", getResources()
								.getString(R.string.serverIp) + ":1883");
				Log.d(TAG, String.format("tempUrl : %1$s", tempUrl));
				configManager.saveMQTTBrokerUrl(tempUrl);
			}
		}
		
		WebServiceFacade.getInstance();
		
		// The facade needs the config manager before the config fetch in onResume.
		WebServiceFacade.getInstance().setConfigManager(configManager);

		/* create today log file */
		LogWriter.getInstance().createTodaysLog();
		
		this.resetGUI_Idle();

		MQTTManager.getInstance().startService();

		this.init();
	}
	
	/** Counts attempts and pauses: an outcome is shown only while its attempt is the latest one. */
	private int configAttempt = 0;

	public void attemptGetAppsConfig(){
		this.resetGUI_StartingGetStartUpConfig();

		MainActivity.initializeAppsStartUp(StartUpActivity.this);
		
		// The wait runs on a thread of its own, so the UI thread stays free while the configs are
		// fetched. The outcome is read from WebserviceState only after the wait returns, and once
		// the customization, fetched after the config, is in; it is shown on the UI thread.
		final int attempt = ++configAttempt;
		new Thread(new Runnable() {
			@Override
			public void run() {
				waitConfigLock();
				while (WebserviceState.getInstance().getGlobalAppsCustomizationResponse() == null) {
					try {
						Thread.sleep(50);
					} catch (InterruptedException e) {
						return;
					}
				}
				handler.post(new Runnable() {
					public void run() {
						if (attempt != configAttempt)
							return;
						if ( !WebserviceState.getInstance().isGetGlobalAppsConfigSuccess() ) {
							doSetGUI_GetStartUpConfigFailed();
						} else {
							doGetStartUpConfigSuccess();
						}
					}
				});
			}
		}).start();
	}
	
	public void goWorkOffline() {
		startActivity(new Intent(this, OfflineTicketPanelActivity.class));
	}

	private AboutInfo mAboutInfo = null;
	
	@Override
	protected void onPause() {
		
		if( mAboutInfo != null ){
			mAboutInfo.unregisterReceiver();
			mAboutInfo = null;
		}
		
		super.onPause();
		
		// A cancelled Timer cannot schedule again, which is why onResume creates a new one.
		this.timer.cancel();
		// onResume fetches again, so the outcome of a fetch still pending is not shown.
		configAttempt++;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		mAboutInfo = new AboutInfo(StartUpActivity.this);
		
		this.timer = new Timer();
		
		attemptGetAppsConfig();
	}

	private void resetGUI_Idle(){
		((Button)findViewById(R.id.retryButton)).setVisibility(View.INVISIBLE);
        
        ((ProgressBar)findViewById(R.id.splashProgressBar)).setAlpha(0f);
        ((TextView)findViewById(R.id.splashTextView)).setText("");
	}
	
	private void resetGUI_StartingGetStartUpConfig(){
		((Button)findViewById(R.id.retryButton)).setVisibility(View.INVISIBLE);
        
        ((ProgressBar)findViewById(R.id.splashProgressBar)).setAlpha(1f);
        ((TextView)findViewById(R.id.splashTextView)).setText(getResources().getText(R.string.apps_starting_up));
	}

    private void doSetGUI_GetStartUpConfigFailed(){
        
        // The customization is in by now (attemptGetAppsConfig waits for it), so a background that
        // does not parse would fail again on every pass: it leaves the layout's background.
        boolean stillGettingGUI = true;
		while( stillGettingGUI ){
			try{
				View rootView = findViewById(R.id.startup_main);
				rootView.setBackgroundColor(Color.parseColor(WebserviceState.getInstance().getGlobalAppsCustomizationResponse().getBackground()));

				stillGettingGUI = false;
			} catch( Exception e ){
				stillGettingGUI = false;
			}
		}
        
        Button retryButton = (Button)findViewById(R.id.retryButton);
        retryButton.setVisibility(View.VISIBLE);
        retryButton.setTextColor(Color.parseColor(WebserviceState.getInstance().getGlobalAppsCustomizationResponse().getFont()));
        
        Button workOffline = (Button) findViewById(R.id.workOfflineButton);
        workOffline.setVisibility(View.VISIBLE);
        workOffline.setTextColor(Color.parseColor(WebserviceState.getInstance().getGlobalAppsCustomizationResponse().getFont()));
        
        ((ProgressBar)findViewById(R.id.splashProgressBar)).setAlpha(0f);
        TextView startupTextView = ((TextView)findViewById(R.id.splashTextView));
        startupTextView.setTextColor(Color.parseColor(WebserviceState.getInstance().getGlobalAppsCustomizationResponse().getFont()));
        // The config URL is shown so the operator can see which server was tried.
        startupTextView.setText(getResources().getText(R.string.apps_start_failed)+"\n"+WebServiceFacade.getInstance().getGlobalConfigURL());

        // retry automatically after one minute
        timer.schedule(new TimerTask() {
			
			@Override
			public void run() {
				// TimerTask runs on the timer's thread, so the click is posted to the UI thread.
				handler.post(new Runnable() {
				     public void run() {
				    	 ((Button)findViewById(R.id.retryButton)).performClick();
				     }
				});
			}
		}, 60000);
    }
	
	private void doGetStartUpConfigSuccess(){
		Log.d(TAG, "doGetStartUpConfigSuccess...");
		startActivity(new Intent(this, MainActivity.class));
		// Finished so back does not return to the splash screen.
		finish();
	}

	private void init() {

		initAdminConfigArea();
		
		//fill in logo in config area
		if( CommonUtils.getInstance().isFileExist(ConfigManager.IMAGE_MAIN_DIR) ){
			((ImageView) findViewById(R.id.printHeadField)).setImageBitmap(BitmapFactory.decodeFile(ConfigManager.IMAGE_MAIN_DIR));
		}

		final StartUpActivity thisActivity = this;

		// Wi-Fi reconnect button, enabled or disabled by admin settings
		Button wifiBtn = (Button) findViewById(R.id.connectWifi);
		boolean enableWiFi = ConfigManager.getInstance(StartUpActivity.this)
				.getEnableWiFi();
		if (enableWiFi) {
			wifiBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					CommonUtils.getInstance().resetWifi(thisActivity);
				}
			});
		} else {
			wifiBtn.setVisibility(View.GONE);
		}

		((Button)findViewById(R.id.retryButton)).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Cancels any pending automatic retry. The new Timer is needed because a cancelled
				// one rejects schedule.
				timer.cancel();
				
				timer = new Timer();
				
				// Automatically change ip after failed connection
		        String ipAddr = WifiHelper.getLocalIpAddress();

		        if (ipAddr != null && !ipAddr.isEmpty() && !configManager.getLocalSettings()) {
					// Unlike onCreate, retry always uses the serverIp resource, never the backup
					// IP, and restarts MQTT for the new broker.
					String tempUrl = ipAddr.replaceFirst(".[0-9]+$", getResources().getString(R.string.serverIp));
					configManager.saveURL("http://" + tempUrl);
					
					tempUrl = ipAddr.replaceFirst(".[0-9]+$", getResources().getString(R.string.serverIp) + ":1883");

					configManager.saveMQTTBrokerUrl("tcp://" + tempUrl);
					
					MQTTManager.getInstance().startService();
				}
				
				attemptGetAppsConfig();
			}
		});

        ((Button)findViewById(R.id.workOfflineButton)).setOnClickListener(new View.OnClickListener() {

        	@Override
			public void onClick(View arg0) {
        		goWorkOffline();
        	}
		});
	}
	
    private void initAdminConfigArea() {
		
		// Tapping the logo opens admin config and closes this screen.
		findViewById(R.id.printHeadField).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(StartUpActivity.this, AdminConfigActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				StartUpActivity.this.startActivity(intent);
				StartUpActivity.this.finish();
			}
		});
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		Log.d(TAG, "onCreateOptionsMenu...1");
		super.onCreateOptionsMenu( menu );
		
		//inflate the menu; this adds items to the action bar if it is present
		getMenuInflater().inflate(R.menu.main_menu, menu);
		
		Log.d(TAG, "onCreateOptionsMenu...2");
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Log.d(TAG, "onOptionsItemSelected...1");
		
        switch (item.getItemId()) {
        case R.id.action_settings:
    		Log.d(TAG, "onOptionsItemSelected...2...action_settings");
            Intent intent = new Intent(StartUpActivity.this, AdminConfigActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            
            // FLAG_ACTIVITY_CLEAR_TASK exists only from API 11.
            if (Build.VERSION.SDK_INT >= 11) {
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK); // API11 onwards
            }
            
            StartUpActivity.this.startActivity(intent);
            StartUpActivity.this.finish();
            return true;
        default:
    		Log.d(TAG, "onOptionsItemSelected...2...default");
            return super.onOptionsItemSelected(item);
        }
	}
}
