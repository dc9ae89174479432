/*
 * Shows a full-screen lock view that only the lockscreen password from ConfigManager can leave: a
 * match closes it and reopens StartUpActivity, and a mismatch shows a toast. The password fragment
 * reports back through the AdminLogonPanelListener methods. Both the fragment's back button and
 * the device back key only show a hint. While resumed, the activity is bound to MQTTManager, which
 * delivers the first-ticket callback. On pause it unbinds, stops the screen saver and sets
 * WebserviceState's cancel flag.
 */
package com.fenletor.goqueue_usherpanel;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.fenletor.goqueue_usherpanel.helper.CommonUtils;
import com.fenletor.goqueue_usherpanel.helper.ScreenSaverFacade;
import com.fenletor.goqueue_usherpanel.model.AdminLogonPanelListener;
import com.fenletor.goqueue_usherpanel.model.ConfigManager;
import com.fenletor.goqueue_usherpanel.mqtt.MQTTManager;
import com.fenletor.goqueue_usherpanel.mqtt.MQTTNotifyFirstTicketArrivedListener;
import com.fenletor.goqueue_usherpanel.webservice.WebserviceState;

public class LockScreenActivity extends Activity implements AdminLogonPanelListener, MQTTNotifyFirstTicketArrivedListener{
	 
	static final String TAG = "LockScreenActivity :: ";
	
	PopupWindow popUp = null;
	
	AdminLogonPanelFragment adminLogonPanelFragment = null;
	
	/**
	 * Limits the focus-driven start to once per activity instance, since window focus can be
	 * gained many times.
	 */
	boolean is_screen_saver_started_before = false;
	
	@Override
	protected void onPause() {
		super.onPause();
		
		Log.d(TAG, "LockScreenActivity onPause");
		
		// Pairs with doBind in onResume, so the binding is dropped whenever the activity leaves
		// the foreground.
		MQTTManager.getInstance().doUnbind(LockScreenActivity.this);
		
		ScreenSaverFacade.getInstance().stopScreenSaver();
		WebserviceState.getInstance().setCancelNext_0_to_1_case(true);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		Log.d(TAG, "LockScreenActivity onResume");

		MQTTManager.getInstance().doBind(LockScreenActivity.this);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		// Example: on the first focus with 0 tickets nothing starts and the flag stays false, so a
		// later focus with 3 tickets still starts the saver.
		if( WebserviceState.getInstance().getNumOfTickets() > 0 && is_screen_saver_started_before == false ){
			ScreenSaverFacade.getInstance().startScreenSaver( LockScreenActivity.this, findViewById(R.id.admin_logon_panel_container) );
			is_screen_saver_started_before = true;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//force turn off status bar
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.activity_lock_screen);
		
		ConfigManager.getInstance(LockScreenActivity.this);
		
		((ImageView) findViewById(R.id.printHeadField)).setImageBitmap(BitmapFactory.decodeFile(ConfigManager.IMAGE_MAIN_DIR));
		
		//set background color
		View rootView = findViewById(R.id.admin_logon_panel);
		// Color.parseColor throws IllegalArgumentException for a string that is not a colour,
		// which would end onCreate here.
		rootView.setBackgroundColor(Color.parseColor(WebserviceState.getInstance().getGlobalAppsCustomizationResponse().getBackground()));
		
		adminLogonPanelFragment = new AdminLogonPanelFragment();
		
		// The fragment's submit and back events arrive in onAdminLogonSubmitText and
		// onAdminLogonBackButtonClicked below.
		getFragmentManager().beginTransaction().add(R.id.fragment_container, adminLogonPanelFragment).commit();

		init();
	}
	
    private void init() {
		
	}

	@Override
	public void onAdminLogonSubmitText(String inputText) {
		
		if( inputText != null ){
			// The password is read again from ConfigManager on each submit, and the match is exact
			// and case-sensitive. Null input does nothing.
			if( inputText.equals( ConfigManager.getInstance(LockScreenActivity.this).getLockscreenPassword() ) ){
				Intent intent = new Intent(this, StartUpActivity.class);
				// CLEAR_TOP removes any activities above an existing StartUpActivity in the task
				// instead of stacking a new copy on them.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				LockScreenActivity.this.finish();
				startActivity(intent);
			}
			else{
				//show password incorrect, try again
				CommonUtils.getInstance().printToast(LockScreenActivity.this, getString(R.string.password_incorrect));
			}
		}
		
	}

	@Override
	public void onAdminLogonBackButtonClicked() {
		CommonUtils.getInstance().printToast(LockScreenActivity.this, getString(R.string.unlock_screen_enter_password));
	}

	/** The device's back key, like the panel's back button, only shows the hint. */
	@Override
	public void onBackPressed() {
		onAdminLogonBackButtonClicked();
	}

	@Override
	public void notifyFirstTicketArrivedCallback() {
		
		Log.d(TAG, "...notifyFirstTicketArrivedCallback...1");
		
		if( this.adminLogonPanelFragment != null ){
			Log.d(TAG, "...notifyFirstTicketArrivedCallback...2");
		}
		
		// Unlike onWindowFocusChanged, this path neither checks nor sets
		// is_screen_saver_started_before.
		ScreenSaverFacade.getInstance().startScreenSaver( LockScreenActivity.this, findViewById(R.id.admin_logon_panel_container) );
		
		CommonUtils.getInstance().notifyFirstTicketArrival(LockScreenActivity.this);
	}
	
}
