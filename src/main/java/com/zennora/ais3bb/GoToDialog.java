/*
 * Shows the network from parent.sharewifi and parent.addressText as a header and collects a
 * free-text description. The share button and the Enter key both dismiss the dialog and call
 * parent.shareWifi with the network string and the description joined by a hyphen. The cancel
 * button only dismisses. A clear button empties the description and leaves the dialog open.
 */
package com.zennora.ais3bb;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

/**
 * Dialog that asks for a description before sharing. It sets parent.showdialog while open; the
 * cancel, share, Enter and Back paths clear it again.
 */
public class GoToDialog extends Dialog{
	
	FreeWifiActivity parent;
	TextView titleText;
	EditText descriptionText;
	/**
	 * Copy of parent.sharewifi taken in the constructor, so a later change to parent.sharewifi
	 * does not change what this dialog shares.
	 */
	String data="";
	
	public GoToDialog(final FreeWifiActivity activity) {
		super(activity);
		this.parent = activity;
		this.parent.showdialog=true;
		setContentView(R.layout.go_to_dialog);
		
		setTitle("Share WIFREE");

		titleText = (TextView)findViewById(R.id.ssid_text);
		descriptionText = (EditText)findViewById(R.id.description_text);
        
		data=parent.sharewifi;
		
		// The header puts the network string and the address on separate lines.
		titleText.setText(parent.sharewifi+"\n"+parent.addressText);
		
        /* Enter in the description field shares directly */
        descriptionText.setOnKeyListener(new View.OnKeyListener() {
        	Dialog dialog = GoToDialog.this;
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // The action is not checked, so this branch runs for any key event that reports
                // Enter. Returning true consumes it, so no newline reaches the field.
                if( keyCode == KeyEvent.KEYCODE_ENTER ) {
                	dialog.dismiss();
                	parent.showdialog=false;
                	// Example: data "3bb-free" with description "lobby" shares "3bb-free-lobby";
                	// an empty description shares "3bb-free-".
                	parent.shareWifi(data+"-"+descriptionText.getText().toString());
	                return true;
                }
                return false;
            }
        });
        
        /* Back or a touch outside cancels the dialog */
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            // Cancelling through Back or an outside touch does not go through the button handlers,
            // so the flag must be cleared here as well.
            public void onCancel(DialogInterface dialog) {
            	parent.showdialog=false;
            }
        });
        
        Button cancelButton = (Button)findViewById(R.id.cancel_button);
        cancelButton.setOnClickListener(new View.OnClickListener() {
        	Dialog dialog = GoToDialog.this;
            public void onClick(View v) {
            	// dismiss() does not call the cancel listener, so the flag is cleared here
            	// explicitly.
            	dialog.dismiss();
            	parent.showdialog=false;
            }            
        });
        
        Button clearButton = (Button)findViewById(R.id.clear_button);
        clearButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	// Only the text is cleared; the dialog and parent.showdialog are unchanged.
            	descriptionText.setText("");
            }            
        });
        
        Button shareButton = (Button)findViewById(R.id.share_button);
        shareButton.setOnClickListener(new View.OnClickListener() {
        	Dialog dialog = GoToDialog.this;
            public void onClick(View v) {
            	dialog.dismiss();
            	parent.showdialog=false;
            	parent.shareWifi(data+"-"+descriptionText.getText().toString());
            }            
        });
        
	}

}
