package cn.belnovia.dialog;

import android.content.Context;

/**
 * The picture sheet: the list sheet whose choices are taking a photo, the album, and two more.
 * new ActionSheetDialog(context, items, listener) takes items as ListDialog does (title, choices,
 * cancel) and leaves dismissing to the listener; show(context, title, items, listener) shows every
 * item as a row, reports the clicked row's index through onItemClick and dismisses itself.
 */
public class ActionSheetDialog extends ListDialog {

	/**
	 * onItemClick gets the index of the clicked choice; unless overridden it passes the first to
	 * fourth choice on as onCameraClick, onAlbumClick, onSecondaryClick and onTertiaryClick.
	 */
	public static abstract class OnSheetItemClickListener {
		public void onItemClick(int which) {
			switch (which) {
			case 0:
				onCameraClick();
				break;
			case 1:
				onAlbumClick();
				break;
			case 2:
				onSecondaryClick();
				break;
			case 3:
				onTertiaryClick();
				break;
			default:
				break;
			}
		}

		public void onCameraClick() {
		}

		public void onAlbumClick() {
		}

		public void onSecondaryClick() {
		}

		public void onTertiaryClick() {
		}

		public void onCancelClick() {
		}
	}

	private OnSheetItemClickListener sheetListener;
	private boolean dismissOnClick;

	public ActionSheetDialog(Context context, String[] items, OnSheetItemClickListener listener) {
		super(context, items, null);
		this.sheetListener = listener;
	}

	private ActionSheetDialog(Context context, String title, String[] items, OnSheetItemClickListener listener) {
		super(context, title, items, false);
		this.sheetListener = listener;
		this.dismissOnClick = true;
	}

	public static ActionSheetDialog show(Context context, String title, String[] items,
			OnSheetItemClickListener listener) {
		ActionSheetDialog dialog = new ActionSheetDialog(context, title, items, listener);
		dialog.show();
		return dialog;
	}

	public void setOnItemClickListener(OnSheetItemClickListener listener) {
		this.sheetListener = listener;
	}

	@Override
	protected void onRowClick(int index) {
		if (dismissOnClick) {
			dismiss();
		}
		if (sheetListener == null) {
			return;
		}
		if (isCancelRow(index)) {
			sheetListener.onCancelClick();
		} else {
			sheetListener.onItemClick(index);
		}
	}
}
