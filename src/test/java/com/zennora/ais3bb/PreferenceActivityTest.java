/*
 * Checks the options screen of PreferenceActivity under Robolectric. It reads the values the
 * screen shows, edits some fields, and clicks OK, Cancel or a clear button. It then checks the
 * result code, the "AIS3BB_PREFERENCE" file and what a newly built activity loads. The only state
 * the activities and the test share is that preferences file.
 */
package com.zennora.ais3bb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PreferenceActivityTest {

	/**
	 * Throws ClassCastException if the id is not an EditText, so pass only text-field ids.
	 */
	private static String text(Activity activity, int id) {
		return ((EditText) activity.findViewById(id)).getText().toString();
	}

	private static SharedPreferences prefs(Activity activity) {
		// Opens the same file name the activity uses; mode 0 is Context.MODE_PRIVATE.
		return activity.getSharedPreferences("AIS3BB_PREFERENCE", 0);
	}

	@Test
	public void showsDefaultsAndOkSavesTheEditedValues() {
		PreferenceActivity activity = Robolectric.buildActivity(PreferenceActivity.class).setup().get();
		// The frequency spinner starts at index 1, and that entry's label is "Every minute". Both
		// the index and the label are checked, so a reordered adapter would fail here.
		assertEquals(1, ((Spinner) activity.findViewById(R.id.spinner_update_freq)).getSelectedItemPosition());
		assertEquals("Every minute", ((Spinner) activity.findViewById(R.id.spinner_update_freq)).getSelectedItem().toString());
		assertEquals(0, ((Spinner) activity.findViewById(R.id.spinner_min_level)).getSelectedItemPosition());
		assertEquals("3bb", text(activity, R.id.ssid_filter1));
		assertEquals("ais", text(activity, R.id.ssid_filter2));
		// The first two SSID filters and both notification filters have preset text, but the third
		// SSID filter starts empty.
		assertEquals("", text(activity, R.id.ssid_filter3));
		assertEquals("3bb", text(activity, R.id.notification_filter));
		assertEquals("ais", text(activity, R.id.notification_filter2));
		assertFalse(((CheckBox) activity.findViewById(R.id.checkbox_notification)).isChecked());

		((EditText) activity.findViewById(R.id.ssid_filter3)).setText("  true  ");
		((CheckBox) activity.findViewById(R.id.checkbox_notification)).setChecked(true);
		((Spinner) activity.findViewById(R.id.spinner_min_level)).setSelection(3);
		// OK is clicked after three edits. The asserts below show that the padded "  true  " is
		// stored trimmed, as the string "true" and not as a boolean.
		activity.findViewById(R.id.okButton).performClick();

		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals("true", prefs(activity).getString("PREF_SSID_FILTER3", null));
		assertTrue(prefs(activity).getBoolean("PREF_NOTIFICATION", false));
		assertEquals(3, prefs(activity).getInt("PREF_MIN_LEVEL", -1));
		// The frequency spinner was never touched but is still stored at index 1, so OK writes
		// every field, not only the changed ones.
		assertEquals(1, prefs(activity).getInt("PREF_UPDATE_FREQ", -1));

		// A second activity is built from scratch, so it can only show these values if it loads
		// them from the file.
		PreferenceActivity again = Robolectric.buildActivity(PreferenceActivity.class).setup().get();
		assertEquals("true", text(again, R.id.ssid_filter3));
		assertEquals(3, ((Spinner) again.findViewById(R.id.spinner_min_level)).getSelectedItemPosition());
	}

	@Test
	public void cancelSavesNothingAndBlankFirstFiltersShowTheirDefaults() {
		PreferenceActivity activity = Robolectric.buildActivity(PreferenceActivity.class).setup().get();
		((EditText) activity.findViewById(R.id.ssid_filter1)).setText("changed");
		activity.findViewById(R.id.cancelButton).performClick();
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
		// The first filter was edited before Cancel, yet its key is absent, so Cancel writes
		// nothing at all.
		assertFalse(prefs(activity).contains("PREF_SSID_FILTER1"));

		// Seeds a first SSID filter of one space and an empty notification filter. commit writes
		// synchronously, so the next activity reads them.
		prefs(activity).edit().putString("PREF_SSID_FILTER1", " ").putString("PREF_NOTIFICATION_FILTER", "").commit();
		PreferenceActivity again = Robolectric.buildActivity(PreferenceActivity.class).setup().get();
		// A whitespace-only first SSID filter falls back to its preset value.
		assertEquals("3bb", text(again, R.id.ssid_filter1));
		// An empty notification filter is shown as empty, without the fallback the SSID filter
		// gets.
		assertEquals("", text(again, R.id.notification_filter));
	}

	@Test
	public void everyClearButtonEmptiesItsOwnField() {
		PreferenceActivity activity = Robolectric.buildActivity(PreferenceActivity.class).setup().get();
		// Each row pairs a clear button with the one field it should empty.
		int[][] pairs = { { R.id.clearButton1, R.id.ssid_filter1 }, { R.id.clearButton2, R.id.ssid_filter2 },
				{ R.id.clearButton3, R.id.ssid_filter3 }, { R.id.clearNotification, R.id.notification_filter },
				{ R.id.clearNotification2, R.id.notification_filter2 },
				{ R.id.clearNotification3, R.id.notification_filter3 } };
		// Every field is filled first, so an emptied field shows that a click had an effect.
		for (int[] pair : pairs) ((EditText) activity.findViewById(pair[1])).setText("x");
		for (int i = 0; i < pairs.length; i++) {
			activity.findViewById(pairs[i][0]).performClick();
			assertEquals("", text(activity, pairs[i][1]));
			// The next field must still hold "x", so a button that also cleared its neighbour
			// fails. The last row has no next field, hence the bound check.
			if (i + 1 < pairs.length) assertEquals("x", text(activity, pairs[i + 1][1]));
		}
	}
}
