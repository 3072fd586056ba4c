/*
 * Edits the settings kept in the private "AIS3BB_PREFERENCE" store: two checkboxes, two spinners
 * saved as positions, three SSID filters and three notification filters. onCreate fills the
 * spinners and then loads the stored values into the widgets. OK writes every field in one commit
 * and returns RESULT_OK. Cancel returns RESULT_CANCELED without writing, so any edits or clears
 * made in the screen are lost.
 */
package com.zennora.ais3bb;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

public class PreferenceActivity extends WifiActivity implements View.OnClickListener{

	CheckBox notification,autoUpdate;
	Spinner updateFreqSpinner,minLevelSpinner;
	EditText filter1,filter2,filter3,notificationfilter,notificationfilter2,notificationfilter3;
	SharedPreferences prefs;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Blurs whatever is shown behind this activity's window.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND, WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
		setContentView(R.layout.preference);
		
		autoUpdate = (CheckBox)findViewById(R.id.checkbox_auto_update);
		notification = (CheckBox)findViewById(R.id.checkbox_notification);
		
		updateFreqSpinner = (Spinner)findViewById(R.id.spinner_update_freq);
		minLevelSpinner = (Spinner)findViewById(R.id.spinner_min_level);
		filter1 = (EditText)findViewById(R.id.ssid_filter1);
		filter2 = (EditText)findViewById(R.id.ssid_filter2);
		filter3 = (EditText)findViewById(R.id.ssid_filter3);
		notificationfilter = (EditText)findViewById(R.id.notification_filter);
		notificationfilter2 = (EditText)findViewById(R.id.notification_filter2);
		notificationfilter3 = (EditText)findViewById(R.id.notification_filter3);
		
		/* Populate the spinners. */
		populateSpinners();
		
		// prefs must be set before UpdateUIFromPreferences runs and before OK can call
		// savePreferences, because both read it.
		prefs = getSharedPreferences("AIS3BB_PREFERENCE", MODE_PRIVATE);
		/* Setup the initial values */
		UpdateUIFromPreferences();
		
		Button okButton = (Button)findViewById(R.id.okButton);
		Button clearButton1 = (Button)findViewById(R.id.clearButton1);
		// All six clear buttons share this activity's onClick, which picks the field by view id.
		clearButton1.setOnClickListener(this);
		Button clearButton2 = (Button)findViewById(R.id.clearButton2);
		clearButton2.setOnClickListener(this);
		Button clearButton3 = (Button)findViewById(R.id.clearButton3);
		clearButton3.setOnClickListener(this);
		Button clearNotification = (Button)findViewById(R.id.clearNotification);
		clearNotification.setOnClickListener(this);
		Button clearNotification2 = (Button)findViewById(R.id.clearNotification2);
		clearNotification2.setOnClickListener(this);
		Button clearNotification3 = (Button)findViewById(R.id.clearNotification3);
		clearNotification3.setOnClickListener(this);
		
		okButton.setOnClickListener(new View.OnClickListener() {
			  public void onClick(View view) { 
				  // savePreferences catches its own exceptions, so RESULT_OK is sent whether or
				  // not the write happened.
				  savePreferences();
				  setResult(RESULT_OK);
				  finish();
			  }
		  });
		
		Button cancelButton = (Button)findViewById(R.id.cancelButton);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			  public void onClick(View view) { 			  
				  setResult(RESULT_CANCELED);
				  finish();
			  }
		  });
	}
	
	 
	
	protected void savePreferences() {
		try {	
			
			// Spinner positions are stored, not the option text, so reordering the array resources
			// changes what a saved index means.
			int updateIndex = updateFreqSpinner.getSelectedItemPosition();
			int minLevelIndex = minLevelSpinner.getSelectedItemPosition();
			boolean autoUpdateCheceked = autoUpdate.isChecked();
			boolean notificationCheceked = notification.isChecked();
			// Filters are trimmed before storing; an empty string is stored as is.
			String ssidfilter1 = filter1.getText().toString().trim();
			String ssidfilter2 = filter2.getText().toString().trim();
			String ssidfilter3 = filter3.getText().toString().trim();
			String notificationfilter = this.notificationfilter.getText().toString().trim();
			String notificationfilter2 = this.notificationfilter2.getText().toString().trim();
			String notificationfilter3 = this.notificationfilter3.getText().toString().trim();
			
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean("PREF_AUTO_UPDATE",autoUpdateCheceked);
			editor.putBoolean("PREF_NOTIFICATION",notificationCheceked);
			editor.putString("PREF_NOTIFICATION_FILTER",notificationfilter);
			editor.putString("PREF_NOTIFICATION_FILTER2",notificationfilter2);
			editor.putString("PREF_NOTIFICATION_FILTER3",notificationfilter3);
			
			editor.putInt("PREF_MIN_LEVEL", minLevelIndex);	
			editor.putInt("PREF_UPDATE_FREQ", updateIndex);	
			editor.putString("PREF_SSID_FILTER1", ssidfilter1);	
			editor.putString("PREF_SSID_FILTER2", ssidfilter2);	
			editor.putString("PREF_SSID_FILTER3", ssidfilter3);	
			// commit writes all the puts above in one synchronous batch.
			editor.commit();
			
			
		} catch(Exception e) {
			
		}
	}
	
	private void UpdateUIFromPreferences() {
		// Defaults when a key is missing: both checkboxes off, update-frequency position 1,
		// minimum-level position 0.
		boolean autoUpChecked = prefs.getBoolean("PREF_AUTO_UPDATE", false);
		boolean notificationChecked = prefs.getBoolean("PREF_NOTIFICATION", false);
		int updateFreqIndex = prefs.getInt("PREF_UPDATE_FREQ", 1);
		int minLevelIndex = prefs.getInt("PREF_MIN_LEVEL", 0);
		String ssidFilter1 = prefs.getString("PREF_SSID_FILTER1", "3bb");
		// A stored empty or blank first or second SSID filter falls back to its default on load.
		// For example, clearing filter 1 and pressing OK stores "", but the screen shows "3bb"
		// again next time. Filter 3 and the notification filters keep empty values.
		if(ssidFilter1.trim().equals("")){
			ssidFilter1 = "3bb";
		}
		String ssidFilter2 = prefs.getString("PREF_SSID_FILTER2", "ais");
		if(ssidFilter2.trim().equals("")){
			ssidFilter2 = "ais";
		}
		String ssidFilter3 = prefs.getString("PREF_SSID_FILTER3", "");
		
		String notificationFilter = prefs.getString("PREF_NOTIFICATION_FILTER", "3bb");
		String notificationFilter2 = prefs.getString("PREF_NOTIFICATION_FILTER2", "ais");
		String notificationFilter3 = prefs.getString("PREF_NOTIFICATION_FILTER3","");
		
		// This relies on populateSpinners having already set the adapters; an index past the
		// option count would be out of range.
		updateFreqSpinner.setSelection(updateFreqIndex);
		minLevelSpinner.setSelection(minLevelIndex);
		autoUpdate.setChecked(autoUpChecked);
		notification.setChecked(notificationChecked);
		notificationfilter.setText(notificationFilter);
		notificationfilter2.setText(notificationFilter2);
		notificationfilter3.setText(notificationFilter3);
		
		filter1.setText(ssidFilter1);
		filter2.setText(ssidFilter2);
		filter3.setText(ssidFilter3);
	}
	
	private void populateSpinners() {
		// Each spinner takes its options from a string-array resource, with a separate layout for
		// the drop-down rows.
		ArrayAdapter<CharSequence> fAdapter = 
			ArrayAdapter.createFromResource(this, R.array.update_freq_options, android.R.layout.simple_spinner_item);
		fAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		updateFreqSpinner.setAdapter(fAdapter);
		
		ArrayAdapter<CharSequence> mAdapter = 
			ArrayAdapter.createFromResource(this, R.array.min_level_options, android.R.layout.simple_spinner_item);
		mAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		minLevelSpinner.setAdapter(mAdapter);
	}
	
	@Override
	public void onClick(View v) {
		// Each clear button blanks only its own field; nothing is saved until OK is pressed.
		switch(v.getId()){
			case R.id.clearButton1:
				filter1.setText("");
				break;
			case R.id.clearButton2:
				filter2.setText("");
				break;
			case R.id.clearButton3:
				filter3.setText("");
				break;
			case R.id.clearNotification:
				notificationfilter.setText("");
				break;
			case R.id.clearNotification2:
				notificationfilter2.setText("");
				break;
			case R.id.clearNotification3:
				notificationfilter3.setText("");
				break;
		}
		
	}
}
