/*
 * Shows the splash layout as a dialog and closes it from a background thread after about five
 * seconds, or within about 100 ms of the user touching it. The thread polls the volatile _active
 * flag every 100 ms. A touch clears the flag and ends the loop early. The finally block dismisses
 * the dialog on every exit path, including interruption.
 */
package com.zennora.ais3bb;

import android.app.Dialog;
import android.view.MotionEvent;

public class SplashDialog extends Dialog {
	FreeWifiActivity activity;
	final SplashDialog dialog;
	protected volatile boolean _active = true;
	protected int _splashTime = 5000; // time to display the splash screen in ms

	public SplashDialog(FreeWifiActivity activity, int theme) {
		super(activity, theme);
		this.activity = activity;
		dialog = this;
		setContentView(R.layout.splash);

		// thread for displaying the SplashScreen
		Thread splashTread = new Thread() {
			@Override
			public void run() {
				try {
					int waited = 0;
					while (_active && (waited < _splashTime)) {
						sleep(100);
						// Time is counted only while still active, so a touch during the sleep
						// ends the loop without counting that step.
						if (_active) {
							waited += 100;
						}
					}
				} catch (InterruptedException e) {
					// do nothing
				} finally {					
					Dismiss();
				}
			}
		};
		splashTread.start();
	}

	private void Dismiss() {
		dialog.dismiss();
	}
	
	
	@Override
	public boolean onTouchEvent(MotionEvent evt) {
		if (evt.getAction() == MotionEvent.ACTION_DOWN) {
			_active = false;
		}
		return true;
	}
	

}
