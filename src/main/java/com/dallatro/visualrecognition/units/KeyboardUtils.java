/*
 * Helpers to hide the soft keyboard and to tell whether a touch lands outside an EditText.
 */
package com.dallatro.visualrecognition.units;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class KeyboardUtils {
	public static void hideKeyboard(View view) {
		if (view == null) {
			return;
		}
		InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm == null) {
			return;
		}
		// HIDE_NOT_ALWAYS lets the system keep a keyboard that the user opened explicitly.
		imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

	public static boolean isTouchOutside(View v, MotionEvent event) {
		if (v == null || event == null) {
			return false;
		}
		// Any view that is not an EditText yields false. The bounds test is strict, so a touch
		// exactly on an edge counts as outside.
		boolean touchOutsideEditTextView = false;
		if (v instanceof EditText) {
			int[] l = {0, 0};
			v.getLocationInWindow(l);
			int left = l[0];
			int top = l[1];
			int bottom = top + v.getHeight();
			int right = left + v.getWidth();
			if (event.getX() > left && event.getX() < right
					&& event.getY() > top && event.getY() < bottom) {
				// touch inside EditText box.
				touchOutsideEditTextView = false;
			} else {
				// touch outside EditText box.
				touchOutsideEditTextView = true;
			}
		}
		return touchOutsideEditTextView;
	}
}
