/*
 * Builds and shows at once a two-button alert with the given title, message and button texts.
 * Tapping either button runs its listener and closes the dialog.
 */
package com.veldania.souyue.trade.ui.helper;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class DialogHelper {

	public static void showAlert(Context context, String message, String title, String ok, String cancel,
			DialogInterface.OnClickListener okListener, DialogInterface.OnClickListener cancelListener) {
		new AlertDialog.Builder(context).setTitle(title).setMessage(message).setPositiveButton(ok, okListener)
				.setNegativeButton(cancel, cancelListener).show();
	}
}
