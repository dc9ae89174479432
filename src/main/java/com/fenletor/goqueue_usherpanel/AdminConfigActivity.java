/*
 * Shows an admin settings screen filled from ConfigManager, writes the edited values back when
 * Save is tapped, and lets an operator who types the stored admin password ask the web service to
 * skip all tickets. onCreate sets up the window before inflating the layout, then init looks up
 * the fields and wires three buttons. The single ConfigManager fetched in init is captured by the
 * save and skip-all listeners, so every read and write here goes through that one object. Each
 * resume hides the soft keyboard and queries the subnet mask through NetworkUtilsHelper.
 */
package com.fenletor.goqueue_usherpanel;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.fenletor.goqueue_usherpanel.helper.CommonUtils;
import com.fenletor.goqueue_usherpanel.helper.NetworkUtilsHelper;
import com.fenletor.goqueue_usherpanel.model.ConfigManager;
import com.fenletor.goqueue_usherpanel.model.SkipTicketRequestDAO;
import com.fenletor.goqueue_usherpanel.model.Utils;
import com.fenletor.goqueue_usherpanel.model.WebServiceWorkflowHelper;

public class AdminConfigActivity extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Utils.setCombinedBarVisibility(true);
		super.onCreate(savedInstanceState);
		// set full screen without title
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// The layout is set only after the window feature and flags, because Android rejects
		// requestWindowFeature once content has been added.
		setContentView(R.layout.activity_admin_config);
		// init must run after setContentView, since every findViewById it makes needs the inflated
		// layout.
		init();
	}

	public void init() {
		// Declared final so the anonymous click listeners below can capture it.
		final ConfigManager cm = ConfigManager.getInstance(this);
		
		final EditText maxNumberOfPeopleField = (EditText) findViewById(R.id.maxNumberOfPeopleField);
		final EditText maxNumberOfPeopleAlertMsgField = (EditText) findViewById(R.id.maxNumberOfPeopleErrorMsgField);
		
		final EditText receiptAlertNumberOfPeopleField = (EditText) findViewById(R.id.receiptAlertForNumberOfPeopleField);
		final EditText receiptAlertManyPeopleAlertMsgField = (EditText) findViewById(R.id.receiptAlertForManyPeopleErrorMsgField);
		
		final EditText printerIpAddressField = (EditText) findViewById(R.id.printerIpAddressField);
		final EditText webserviceIpAddressField = (EditText) findViewById(R.id.webserviceIpAddressField);
		final EditText shopIdField = (EditText) findViewById(R.id.shopIdField);
		final EditText shopCodeField = (EditText) findViewById(R.id.shopCodeField);

		// Concatenating with an empty string turns the stored count into text for the field.
		maxNumberOfPeopleField.setText("" + cm.getMaxNumOfPeople());
		maxNumberOfPeopleAlertMsgField.setText(cm.getMaxNumberOfPeopleAlertMsg());
		
		receiptAlertNumberOfPeopleField.setText("" + cm.getReceiptAlertNumOfPeople());
		receiptAlertManyPeopleAlertMsgField.setText(cm.getReceiptAlertNumOfPeopleMsg());
		
		printerIpAddressField.setText(cm.getPrinterIp());
		webserviceIpAddressField.setText(cm.getURL());
		shopIdField.setText(cm.getShopId());
		shopCodeField.setText(cm.getShopCode());

		Button saveConfigBtn = (Button) findViewById(R.id.saveConfigBtn);
		saveConfigBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// An empty count field is skipped so the stored count is kept, while the message
				// fields below are passed to save even when empty.
				if (maxNumberOfPeopleField.getText().length() > 0)
						cm.saveMaxNumOfPeople(maxNumberOfPeopleField.getText().toString());
				cm.saveMaxNumberOfPeopleAlertMsg(maxNumberOfPeopleAlertMsgField.getText().toString());

				if (receiptAlertNumberOfPeopleField.getText().length() > 0)
					cm.saveReceiptAlertNumOfPeople(receiptAlertNumberOfPeopleField.getText().toString());
				cm.saveReceiptAlertNumOfPeopleMsg(receiptAlertManyPeopleAlertMsgField.getText().toString());
				
				// The field named for a web service IP is filled from getURL and written back with
				// saveURL.
				cm.savePrinterIp(printerIpAddressField.getText().toString());
				cm.saveURL(webserviceIpAddressField.getText().toString());
				cm.saveShopId(shopIdField.getText().toString());
				cm.saveShopCode(shopCodeField.getText().toString());

				// Shown after every tap of Save, since none of the save calls above return a
				// result that is checked.
				Toast.makeText(AdminConfigActivity.this, "Setting Saved...",
						Toast.LENGTH_LONG).show();
			}

		});

		Button exitConfigBtn = (Button) findViewById(R.id.exitConfigBtn);
		exitConfigBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}

		});
		
		
		// For skip all ticket.
		Button skipAllTicketBtn = (Button) findViewById(R.id.skipAllTicketsBtn);
		skipAllTicketBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				//1. Check the field.
				EditText passwordEdt = (EditText) findViewById(R.id.adminPasswordField);
				// Blank or whitespace-only input only shows a prompt; the password comparison
				// below uses the untrimmed text, so surrounding spaces make it fail to match.
				if (passwordEdt.getText() == null || passwordEdt.getText().toString().trim().length() == 0) {
					CommonUtils.getInstance().printToast(AdminConfigActivity.this, getResources().getString(R.string.password_must_be_filled));
				} else {
					
					//2. Compare password.
					if (passwordEdt.getText().toString().equals(cm.getAdminPassword())) {
						//3. Password same, then call webservice to skip all ticket.
						SkipTicketRequestDAO skipTicketRequestDAO = new SkipTicketRequestDAO();
						// The request carries only this activity as context before being handed to
						// the static workflow helper.
						skipTicketRequestDAO.setContext(AdminConfigActivity.this);
						
						WebServiceWorkflowHelper.callSkipAllTicketWebServiceTask(skipTicketRequestDAO);
					} else {
						CommonUtils.getInstance().printToast(AdminConfigActivity.this, getResources().getString(R.string.password_incorrect));
					}
				}
			}

		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Applied on every resume so the keyboard stays closed when the screen comes back into
		// view.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		
		//get subnetmask value
		NetworkUtilsHelper utilsHelper = NetworkUtilsHelper.getInstance();
		// Runs on every resume with this activity as context.
		utilsHelper.getSubnetMask(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}


	// Back and home keys close the activity
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// After finish the key still goes to super.onKeyDown, so the default handling for that key
		// runs as well.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Log.d("Test", "Back button pressed!");
			finish();
		} else if (keyCode == KeyEvent.KEYCODE_HOME) {
			Log.d("Test", "Home button pressed!");
			finish();
		}
		return super.onKeyDown(keyCode, event);

	}

}
