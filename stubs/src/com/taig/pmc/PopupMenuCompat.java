/*
 * Stand-in for the PopupMenu back-port library: hands everything on to the platform's
 * android.widget.PopupMenu.
 */
package com.taig.pmc;

import android.content.Context;
import android.view.View;
import android.widget.PopupMenu;

public class PopupMenuCompat {
	/** Same single method as the platform listener: boolean onMenuItemClick(android.view.MenuItem). */
	public interface OnMenuItemClickListener extends PopupMenu.OnMenuItemClickListener {
	}

	private final PopupMenu mPopupMenu;

	private PopupMenuCompat(Context context, View anchor) {
		mPopupMenu = new PopupMenu(context, anchor);
	}

	public static PopupMenuCompat newInstance(Context context, View anchor) {
		return new PopupMenuCompat(context, anchor);
	}

	public void inflate(int menuRes) {
		mPopupMenu.inflate(menuRes);
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
		mPopupMenu.setOnMenuItemClickListener(listener);
	}

	public void show() {
		mPopupMenu.show();
	}
}
