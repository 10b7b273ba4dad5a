package cn.belnovia.zxing.camera;

import android.content.Context;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;
import java.util.List;

/**
 * Drives the back camera for the scan screen: opens it onto the preview surface in portrait,
 * starts and stops the preview, hands single preview frames to the decoder and runs auto focus.
 * The scan screen makes one with new CameraManager(...) and the decode path reaches the same
 * instance through the static get().
 */
public final class CameraManager {

	/** How long the focus waits before the next auto focus pass. */
	private static final long AUTOFOCUS_INTERVAL_MS = 1500L;

	private static CameraManager cameraManager;

	private final Context context;
	private final int screenWidth;
	private final int screenHeight;
	private SurfaceView surfaceView;
	private Camera camera;
	private boolean previewing;
	private Camera.Size previewSize;
	private Handler previewHandler;
	private int previewMessage;
	private Handler autoFocusHandler;
	private int autoFocusMessage;

	public CameraManager(Context context, int screenWidth, int screenHeight) {
		this.context = context;
		this.screenWidth = screenWidth;
		this.screenHeight = screenHeight;
		cameraManager = this;
	}

	/**
	 * Makes the instance get() returns (unless the screen made one already) and gives it the
	 * surface view the preview is shown in.
	 */
	public static void init(Context context, int screenWidth, int screenHeight, SurfaceView surfaceView) {
		if (cameraManager == null || cameraManager.context != context) {
			cameraManager = new CameraManager(context, screenWidth, screenHeight);
		}
		cameraManager.surfaceView = surfaceView;
	}

	public static CameraManager get() {
		return cameraManager;
	}

	/**
	 * Opens the camera and shows its preview on the holder's surface. Throws a RuntimeException
	 * when there is no camera or it cannot be used.
	 */
	public void openDriver(SurfaceHolder holder) {
		if (camera == null) {
			camera = Camera.open();
			if (camera == null) {
				throw new RuntimeException("No camera");
			}
			try {
				camera.setPreviewDisplay(holder);
			} catch (IOException e) {
				camera.release();
				camera = null;
				throw new RuntimeException(e);
			}
			Camera.Parameters parameters = camera.getParameters();
			Camera.Size size = findPreviewSize(parameters);
			if (size != null) {
				parameters.setPreviewSize(size.width, size.height);
			}
			List<String> focusModes = parameters.getSupportedFocusModes();
			if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
				parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
			}
			camera.setParameters(parameters);
			// The screen is held in portrait; the sensor's frames stay landscape.
			camera.setDisplayOrientation(90);
			previewSize = camera.getParameters().getPreviewSize();
		}
	}

	/**
	 * The supported preview size nearest to the view's shape and size (the screen's while the
	 * view has none), taken as landscape since the sensor is.
	 */
	private Camera.Size findPreviewSize(Camera.Parameters parameters) {
		int width = screenHeight;
		int height = screenWidth;
		if (surfaceView != null && surfaceView.getWidth() > 0 && surfaceView.getHeight() > 0) {
			width = Math.max(surfaceView.getWidth(), surfaceView.getHeight());
			height = Math.min(surfaceView.getWidth(), surfaceView.getHeight());
		}
		List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
		if (sizes == null || width <= 0 || height <= 0) {
			return null;
		}
		Camera.Size best = null;
		double bestScore = Double.MAX_VALUE;
		for (Camera.Size size : sizes) {
			double ratioDiff = Math.abs((double) size.width / size.height - (double) width / height);
			double areaDiff = Math.abs((double) size.width * size.height - (double) width * height)
					/ ((double) width * height);
			double score = ratioDiff * 4 + areaDiff;
			if (score < bestScore) {
				bestScore = score;
				best = size;
			}
		}
		return best;
	}

	public void closeDriver() {
		if (camera != null) {
			stopPreview();
			camera.release();
			camera = null;
		}
	}

	public void startPreview() {
		if (camera != null && !previewing) {
			camera.startPreview();
			previewing = true;
		}
	}

	public void stopPreview() {
		if (camera != null && previewing) {
			camera.setOneShotPreviewCallback(null);
			camera.cancelAutoFocus();
			camera.stopPreview();
			previewHandler = null;
			autoFocusHandler = null;
			previewing = false;
		}
	}

	/**
	 * Sends the next preview frame to the handler as message `message`: obj the frame's bytes,
	 * arg1 and arg2 its width and height.
	 */
	public void requestPreviewFrame(Handler handler, int message) {
		if (camera != null && previewing) {
			previewHandler = handler;
			previewMessage = message;
			camera.setOneShotPreviewCallback(previewCallback);
		}
	}

	/**
	 * Runs one auto focus pass; when it ends, message `message` goes to the handler after a short
	 * pause (the handler then asks for the next pass).
	 */
	public void requestAutoFocus(Handler handler, int message) {
		if (camera != null && previewing) {
			autoFocusHandler = handler;
			autoFocusMessage = message;
			camera.autoFocus(autoFocusCallback);
		}
	}

	private final Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
		@Override
		public void onPreviewFrame(byte[] data, Camera camera) {
			Handler handler = previewHandler;
			previewHandler = null;
			if (handler != null && previewSize != null) {
				handler.obtainMessage(previewMessage, previewSize.width, previewSize.height, data)
						.sendToTarget();
			}
		}
	};

	private final Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {
		@Override
		public void onAutoFocus(boolean success, Camera camera) {
			Handler handler = autoFocusHandler;
			autoFocusHandler = null;
			if (handler != null) {
				Message message = handler.obtainMessage(autoFocusMessage, success);
				handler.sendMessageDelayed(message, AUTOFOCUS_INTERVAL_MS);
			}
		}
	};
}
