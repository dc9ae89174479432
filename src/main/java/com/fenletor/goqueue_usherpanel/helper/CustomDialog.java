package com.fenletor.goqueue_usherpanel.helper;

import android.app.AlertDialog;
import android.content.Context;

/**
 * Confirmation dialog. Its Builder hands the work to the platform AlertDialog.Builder: title,
 * message, a negative and a positive button, and create() giving the Dialog.
 */
public class CustomDialog {

	public static class Builder extends AlertDialog.Builder {

		public Builder(Context context) {
			super(context);
		}
	}
}
