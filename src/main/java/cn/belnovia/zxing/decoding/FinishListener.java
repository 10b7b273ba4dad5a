/*
 * Both dialog callbacks delegate to run(), so posting the listener as a Runnable finishes the same
 * activity as a cancel or a click does.
 */
package cn.belnovia.zxing.decoding;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * Finishes the given activity when a dialog is cancelled or clicked.
 */
public final class FinishListener
implements DialogInterface.OnCancelListener, DialogInterface.OnClickListener, Runnable {

	private final Activity activityToFinish;

	public FinishListener(Activity activityToFinish) {
		this.activityToFinish = activityToFinish;
	}

	@Override
	public void onCancel(DialogInterface dialogInterface) {
		run();
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int i) {
		run();
	}

	@Override
	public void run() {
		activityToFinish.finish();
	}

}
