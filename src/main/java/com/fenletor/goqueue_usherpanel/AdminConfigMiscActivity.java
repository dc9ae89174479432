package com.fenletor.goqueue_usherpanel;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.fenletor.goqueue_usherpanel.model.ConfigManager;
import com.fenletor.goqueue_usherpanel.model.Utils;
import com.fenletor.goqueue_usherpanel.webservice.WebserviceState;

import java.util.ArrayList;
import java.util.List;

/**
 * Misc settings screen: the sound volume (0 to ConfigManager.max_sound_volume) and this panel's
 * counter, chosen from the counter list of the last fetched config.
 */
public class AdminConfigMiscActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Utils.setCombinedBarVisibility(true);
		super.onCreate(savedInstanceState);
		// set full screen without title
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_admin_config_misc);
		init();
	}

	public void init() {
		final ConfigManager cm = ConfigManager.getInstance(this);

		final EditText soundVolumeField = (EditText) findViewById(R.id.soundVolumeField);
		soundVolumeField.setText("" + (int) cm.getSoundVolume());

		// A config without a counter section leaves the list null: the spinner is then empty.
		List<String> counterList = WebserviceState.getInstance().getGlobalAppsConfigResponse().getCounterList();
		if (counterList == null)
			counterList = new ArrayList<String>();
		ArrayAdapter<String> counterAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, counterList);
		counterAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		final Spinner counterSpinner = (Spinner) findViewById(R.id.counterSpinner);
		counterSpinner.setAdapter(counterAdapter);
		if (counterList.indexOf(cm.getCounter()) >= 0)
			counterSpinner.setSelection(counterList.indexOf(cm.getCounter()));

		Button saveMiscConfigBtn = (Button) findViewById(R.id.saveMiscConfigBtn);
		saveMiscConfigBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// An empty volume field keeps the saved volume. A volume outside 0..max is refused
				// and nothing is saved.
				if (soundVolumeField.getText().length() > 0) {
					int volume = -1;
					try {
						volume = Integer.parseInt(soundVolumeField.getText().toString());
					} catch (NumberFormatException nfe) {
						nfe.printStackTrace();
					}
					if (volume < 0 || volume > ConfigManager.max_sound_volume) {
						Toast.makeText(AdminConfigMiscActivity.this, "Sound volume: 0 - " + (int) ConfigManager.max_sound_volume,
								Toast.LENGTH_LONG).show();
						return;
					}
					cm.saveSoundVolume(volume);
				}

				if (counterSpinner.getSelectedItem() != null)
					cm.saveCounter(counterSpinner.getSelectedItem().toString());

				Toast.makeText(AdminConfigMiscActivity.this, "Setting Saved...",
						Toast.LENGTH_LONG).show();
			}

		});

		Button exitMiscConfigBtn = (Button) findViewById(R.id.exitMiscConfigBtn);
		exitMiscConfigBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}

		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Keeps the soft keyboard hidden on entry.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
	}
}
