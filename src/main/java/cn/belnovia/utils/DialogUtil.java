/*
 * Builds Android dialogs and shows them at once: an OK prompt, an OK/Cancel prompt, an alert-style
 * message and a spinner progress dialog. Each method returns the dialog already on screen, so
 * callers can dismiss it later. The resource-id overload of showYesNoPrompt delegates to the
 * string version, and showErrorMessage delegates to showMessage.
 */
package cn.belnovia.utils;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import cn.belnovia.R;

public class DialogUtil {

	public static AlertDialog ShowOKPrompt(Context context, String title,
			String message, DialogInterface.OnClickListener onOkListener) {
		AlertDialog dlg = new AlertDialog.Builder(context).setTitle(title)
				.setMessage(message)
				.setPositiveButton(R.string.ok, onOkListener).show();
		return dlg;
	}

	public static AlertDialog showYesNoPrompt(Context context,
			int titleResId, int messageResId,
			DialogInterface.OnClickListener onYesListener,
			DialogInterface.OnClickListener onNoListener) {
		// Resolves both string resources with the given context before delegating.
		return showYesNoPrompt(context, context.getString(titleResId),
				context.getString(messageResId), onYesListener, onNoListener);
	}

	public static AlertDialog showYesNoPrompt(Context context, String title,
			String message, DialogInterface.OnClickListener onYesListener,
			DialogInterface.OnClickListener onNoListener) {
		AlertDialog dlg = new AlertDialog.Builder(context)
				.setTitle(title)
				.setIcon(android.R.drawable.ic_dialog_info)
				.setMessage(message)
				.setCancelable(false)
				.setPositiveButton(R.string.ok,
						onYesListener)
				.setNegativeButton(R.string.cancel,
						onNoListener).show();
		return dlg;

	}

	public static AlertDialog showErrorMessage(Context _context, String title,
			String message) {
		// A null handler leaves the OK button only dismissing the dialog.
		return showMessage(_context, title, message,
				android.R.drawable.ic_dialog_alert, null);
	}

	public static AlertDialog showMessage(Context _context, String title,
			String message, int icon,
			DialogInterface.OnClickListener ackHandler) {
		AlertDialog dlg = new AlertDialog.Builder(_context)
				.setTitle(title).setMessage(message).setCancelable(false)
				.setPositiveButton(R.string.ok, ackHandler)
				.setIcon(icon).show();
		return dlg;
	}

	public static ProgressDialog showProgressDlg(Context _context,
			String titie, String message, boolean Cancelable,
			DialogInterface.OnCancelListener cancelListen) {
		ProgressDialog _progressDiag = new ProgressDialog(_context);
		_progressDiag.setTitle(titie);
		_progressDiag.setMessage(message);
		_progressDiag.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		// This listener fires on a back press only when Cancelable is true, since a non-cancelable
		// dialog cannot be cancelled by the user.
		_progressDiag.setOnCancelListener(cancelListen);
		_progressDiag.setCancelable(Cancelable);

		
		_progressDiag.show();
		return _progressDiag;
	}

}
