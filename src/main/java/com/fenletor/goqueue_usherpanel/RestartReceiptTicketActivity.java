/*
 * Gates a reload of the receipt ticket panel behind the usher-settings password, which is a
 * different password from the one LockScreenActivity checks. A password fragment delivers input
 * through the AdminLogonPanelListener methods. A match sends the reload request and closes the
 * activity, and a mismatch shows a toast. The panel's back button closes the activity without a
 * reload.
 */
package com.fenletor.goqueue_usherpanel;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.ImageView;

import com.fenletor.goqueue_usherpanel.helper.CommonUtils;
import com.fenletor.goqueue_usherpanel.model.AdminLogonPanelListener;
import com.fenletor.goqueue_usherpanel.model.ConfigManager;
import com.fenletor.goqueue_usherpanel.model.ReloadReceiptTicketPanelRequestDAO;
import com.fenletor.goqueue_usherpanel.model.WebServiceWorkflowHelper;

public class RestartReceiptTicketActivity extends Activity implements AdminLogonPanelListener{

	static final String TAG = "RestartReceiptTicketActivity :: ";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		//force turn off status bar
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.activity_restart_receipt_ticket);
		
		ConfigManager.getInstance(RestartReceiptTicketActivity.this);
		((ImageView) findViewById(R.id.printHeadField)).setImageBitmap(BitmapFactory.decodeFile(ConfigManager.IMAGE_MAIN_DIR));
		
		AdminLogonPanelFragment adminLogonPanelFragment = new AdminLogonPanelFragment();
		
		getFragmentManager().beginTransaction().add(R.id.fragment_container, adminLogonPanelFragment).commit();
		
        init();
	}
	
	/**
	 * Wraps this activity as the context of a ReloadReceiptTicketPanelRequestDAO and hands it to
	 * WebServiceWorkflowHelper.
	 */
	public void reloadReceiptPrinterPanel(){
		ReloadReceiptTicketPanelRequestDAO request_dao = new ReloadReceiptTicketPanelRequestDAO();
        
        request_dao.setContext(RestartReceiptTicketActivity.this);
        
        WebServiceWorkflowHelper.triggerReloadReceiptTicketPanel(request_dao);
	}


    private void init() {
		
	}

	@Override
	public void onAdminLogonSubmitText(String inputText) {
		
		//compare pw stored in configManager and param 
		
		//if pw compare correctly, reload the receipt ticket panel
		
		if( inputText != null ){
			// The reload is requested before finish. Null input is ignored silently, and a wrong
			// password leaves the activity open for another try.
			if( inputText.equals( ConfigManager.getInstance(RestartReceiptTicketActivity.this).getUshersettingsPassword() ) ){

				reloadReceiptPrinterPanel();
				finish();
			}
			else{
				//show password incorrect, try again
				CommonUtils.getInstance().printToast(RestartReceiptTicketActivity.this, getString(R.string.password_incorrect));
			}
		}
	}

	@Override
	public void onAdminLogonBackButtonClicked() {
		// Unlike LockScreenActivity, backing out here simply closes the gate.
		finish();
	}

}
