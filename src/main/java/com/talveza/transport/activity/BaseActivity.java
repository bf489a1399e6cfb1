/*
 * Base activity that gives every subclass showMessage, a short toast.
 */
package com.talveza.transport.activity;

import android.app.Activity;
import android.widget.Toast;

public class BaseActivity extends Activity {

	public void showMessage(String message) {
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}
}
