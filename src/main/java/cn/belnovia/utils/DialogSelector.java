package cn.belnovia.utils;

import android.content.Context;

import cn.belnovia.dialog.ActionSheetDialog;

/**
 * Lets the user pick one of the items in a sheet (with an optional title); the listener gets the
 * index of the picked item.
 */
public class DialogSelector {

	public interface OnItemSelectListener {
		void onItemSelected(int position);
	}

	public static void showSelectDlg(Context context, String title, String[] items,
			final OnItemSelectListener listener) {
		ActionSheetDialog.show(context, title, items, new ActionSheetDialog.OnSheetItemClickListener() {
			@Override
			public void onItemClick(int which) {
				if (listener != null) {
					listener.onItemSelected(which);
				}
			}
		});
	}
}
