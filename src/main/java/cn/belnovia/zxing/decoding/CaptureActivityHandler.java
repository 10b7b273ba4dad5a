/*
 * Runs the scan loop between the camera and a decode thread. It asks the camera for one preview
 * frame at a time, delivered as message 2 to the decode thread's handler, and then acts on the
 * messages that come back. The state field gates the loop: PREVIEW while a frame is out for
 * decoding, SUCCESS after a result, and DONE after shutdown. Autofocus requests repeat only in
 * PREVIEW. quitSynchronously stops the preview, ends the decode thread and drops queued result
 * messages.
 */
package cn.belnovia.zxing.decoding;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cn.belnovia.activity.CaptureActivity;
import cn.belnovia.zxing.camera.CameraManager;
import cn.belnovia.zxing.view.ViewfinderResultPointCallback;

import com.google.zxing.BarcodeFormat;
import com.zenmerel.barcode.MyResult;

import java.util.Vector;

public final class CaptureActivityHandler extends Handler {

	private static final String TAG = CaptureActivityHandler.class.getSimpleName();

	private final CaptureActivity activity;
	private final DecodeThread decodeThread;
	private State state;

	public enum State {
		PREVIEW,
		SUCCESS,
		DONE
	}

	public CaptureActivityHandler(
		CaptureActivity activity, Vector<BarcodeFormat> decodeFormats,
		String characterSet) {
		this.activity = activity;
		decodeThread = new DecodeThread(activity, decodeFormats, characterSet,
			new ViewfinderResultPointCallback(activity.getViewfinderView()));
		decodeThread.start();
		// Starting in SUCCESS lets the restartPreviewAndDecode call below pass its guard and
		// request the first frame and the first focus pass.
		state = State.SUCCESS;
		// Start ourselves capturing previews and decoding.
		activity.getCameraManager().startPreview();
		restartPreviewAndDecode();
	}

	@Override
	public void handleMessage(Message message) {
		switch (message.what) {
			case 1:
				// When one auto focus pass finishes, start another.
				// 对焦消息取得后自动进入下一次对焦
				if (state == State.PREVIEW) {
					// After a result (SUCCESS) or during shutdown (DONE), no new request is made,
					// so the focus loop ends.
					activity.getCameraManager().requestAutoFocus(this, 1);
				}
				break;
			case 3:
				// Decode failed or restart requested: request the next frame.
				state = State.PREVIEW;
				activity.getCameraManager()
					.requestPreviewFrame(decodeThread.getHandler(), 2);
				break;
			case 4:
				Log.d(TAG, "Got decode succeeded message");
				state = State.SUCCESS;
				// The cropped barcode image is optional; without a bundle, null is passed to the
				// activity.
				Bundle bundle = message.getData();
				Bitmap barcode = bundle == null ? null : (Bitmap) bundle
						.getParcelable("barcode_bitmap");
				activity.handleDecode((MyResult) message.obj, barcode);
				break;
			case 9:
				Log.d(TAG, "Got return scan result message");
				activity.setResult(Activity.RESULT_OK, (Intent) message.obj);
				activity.finish();
				break;
			case 7:
				Log.d(TAG, "Got product query message");
				String url = (String) message.obj;
				// message.obj holds a URL string, which is opened by whatever app handles
				// ACTION_VIEW.
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
				activity.startActivity(intent);
				break;
			case 8:
				Log.d(TAG, "Got restart preview message");
				restartPreviewAndDecode();
				break;
			case 13:
				// A code from another structured-append group was scanned.
				activity.playBeepAndVibrate();// 提示一次
				break;
			case 12:// 结构处理
				Log.v("pppp", "R.id.decode_jiegou");
				// The decode thread sends status 1 here, so each accepted part of a group gets a
				// beep.
				if (message.arg1 == 1) {// 提示一次
					activity.playBeepAndVibrate();// 提示一次
				}
				// Returning to PREVIEW and requesting another frame keeps scanning until the rest
				// of the group has been read.
				state = State.PREVIEW;
				// Continue requesting decode messages for the next frame
				// 取得视频数据，传给解码进程
				CameraManager.get().requestPreviewFrame(decodeThread.handler, 2);
				break;
			default:
				break;
		}
	}

	public void quitSynchronously() {
		state = State.DONE;
		activity.getCameraManager().stopPreview();
		// Message 8 asks the decode thread's handler to leave its loop, so the join below can
		// return.
		Message quit = Message.obtain(decodeThread.getHandler(), 8);
		quit.sendToTarget();
		try {
			decodeThread.join();
		} catch (InterruptedException e) {
			// continue
		}

		// Be absolutely sure we don't send any queued up messages
		removeMessages(13);
		removeMessages(12);

		// Removing 4 and 3 after the join means a result or failure posted just before the thread
		// ended cannot reach the activity or request a new frame.
		removeMessages(4);
		removeMessages(3);
	}

	public void restartPreviewAndDecode() {
		// The guard makes repeated calls harmless: only the first call after a result restarts the
		// loop, and nothing restarts once the state is DONE.
		if (state == State.SUCCESS) {
			state = State.PREVIEW;
			// Continue requesting decode messages for the next frame
			activity.getCameraManager().requestPreviewFrame(decodeThread.getHandler(),
				2);
			// 请求对焦
			activity.getCameraManager().requestAutoFocus(this, 1);
		}
	}
}
