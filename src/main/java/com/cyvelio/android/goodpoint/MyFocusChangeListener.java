/*
 * Moves the caret to index zero each time the view gains focus, and does nothing on focus loss.
 * The view must be an EditText or the cast fails.
 */
package com.cyvelio.android.goodpoint;

import android.view.View;
import android.widget.EditText;

/**
 * Poner el cursor al principio: when a text field gains focus, its cursor goes to the start.
 */
public class MyFocusChangeListener implements View.OnFocusChangeListener {

	public void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus) {
			((EditText) v).setSelection(0);
		}
	}
}
