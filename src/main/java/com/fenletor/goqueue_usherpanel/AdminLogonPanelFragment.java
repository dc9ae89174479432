package com.fenletor.goqueue_usherpanel;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.fenletor.goqueue_usherpanel.model.AdminLogonPanelListener;

/**
 * Password panel. The host activity must implement AdminLogonPanelListener: it gets the submitted
 * text, and the back button press.
 */
public class AdminLogonPanelFragment extends Fragment {

	AdminLogonPanelListener adminLogonPanelListener = null;

	public AdminLogonPanelFragment() {
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// A host that does not implement the listener fails here.
		adminLogonPanelListener = (AdminLogonPanelListener) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_admin_logon_panel, container, false);

		final EditText passwordField = (EditText) view.findViewById(R.id.adminLogonPasswordField);

		// The field is cleared before the host checks the text, so a wrong password is not kept.
		view.findViewById(R.id.adminLogonSubmitButton).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String text = passwordField.getText().toString();
				passwordField.setText("");
				adminLogonPanelListener.onAdminLogonSubmitText(text);
			}
		});

		view.findViewById(R.id.adminLogonBackButton).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				adminLogonPanelListener.onAdminLogonBackButtonClicked();
			}
		});

		return view;
	}
}
