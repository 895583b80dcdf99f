/*
 * Stand-in for the in-house com.libs.common utility library: yes/no dialogs that are shown at once
 * and report the answer to a Handler as a Message whose what is Result_YES or Result_NO.
 */
package com.libs.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.View;

public class DialogHelper {
	public static final int Result_YES = 1;
	public static final int Result_NO = 0;

	public static AlertDialog confirm(Context context, String title, String message, Handler handler) {
		return show(new AlertDialog.Builder(context).setTitle(title).setMessage(message), android.R.string.yes,
				android.R.string.no, handler);
	}

	public static AlertDialog confirm(Context context, int titleRes, View content, int yesRes, int noRes, Handler handler) {
		return show(new AlertDialog.Builder(context).setTitle(titleRes).setView(content), yesRes, noRes, handler);
	}

	private static AlertDialog show(AlertDialog.Builder builder, int yesRes, int noRes, Handler handler) {
		AlertDialog dialog = builder.setPositiveButton(yesRes, reply(handler, Result_YES))
				.setNegativeButton(noRes, reply(handler, Result_NO)).create();
		dialog.show();
		return dialog;
	}

	private static DialogInterface.OnClickListener reply(final Handler handler, final int result) {
		return new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				handler.sendEmptyMessage(result);
			}
		};
	}
}
