/*
 * Runs a camera preview that decodes QR codes and routes each result. onCreate sizes the crop
 * square and builds the CameraManager. onResume either opens the camera at once or waits for
 * surfaceCreated, and initCamera then creates the CaptureActivityHandler that hands decodes to
 * handleDecode. handleDecodeResult keeps a payload only if it passes the UTF-8 check. JSON whose
 * userInfo app is "belnovia" becomes a profile lookup, a valid URL opens a web page, and anything
 * else shows a tip dialog, with canScan gating the last two until the dialog is dismissed or the
 * activity resumes.
 */
package cn.belnovia.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.belnovia.App;
import cn.belnovia.R;
import cn.belnovia.ApiConstants;
import cn.belnovia.activity.index.UserInfoActivity;
import cn.belnovia.activity.service.OrgInfoActivity;
import cn.belnovia.manager.http.BaseResponse;
import cn.belnovia.manager.http.BelnoviaCallBack;
import cn.belnovia.manager.http.BelnoviaManager;
import cn.belnovia.model.QrcodeModel;
import cn.belnovia.model.result.RE_UserInfo;
import cn.belnovia.zxing.camera.CameraManager;
import cn.belnovia.zxing.decoding.CaptureActivityHandler;
import cn.belnovia.zxing.decoding.InactivityTimer;
import cn.belnovia.zxing.view.ViewfinderView2;

import com.alibaba.fastjson.JSON;
import com.google.zxing.BarcodeFormat;
import com.zenmerel.barcode.MyResult;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Vector;

/**
 * Scans QR codes with the camera and opens the matching user, organisation
 * or web page.
 */
public class CaptureActivity extends Activity implements
		SurfaceHolder.Callback {
	/**
	 * Non-null only between initCamera and onPause; onPause quits it and clears it, so the next
	 * initCamera builds a fresh one.
	 */
	public CaptureActivityHandler handler;
	CameraManager cameraManager;
	public boolean debugFlag = false;
	/**
	 * Records whether the preview surface exists, so onResume knows whether it can open the camera
	 * immediately or must wait for surfaceCreated.
	 */
	private boolean hasSurface;
	private InactivityTimer inactivityTimer;
	private MediaPlayer mediaPlayer;
	private boolean playBeep;
	private boolean vibrate;
	private AlertDialog resultDialog;
	private Vector<BarcodeFormat> decodeFormats;
	private String characterSet;
    private int screenHeight = 0;
    private int screenWidth = 0;
    private boolean flashOn = false;
    /**
     * Cleared after a URL or tip result is handled, so those branches fire once per scan; reset in
     * onResume and by the dialog's OK button. The profile-lookup branch does not check it.
     */
    private boolean canScan = true;
    TextView titleView;
    ImageView leftButton;
    private int unusedCountA = 0;
    private int unusedCountB = 0;
	private int unusedCountC = 0;
    private int unusedCountD = 0;
    private RelativeLayout cropLayout = null;
    private ViewfinderView2 viewfinderView;
    private SurfaceView surfaceView;
	/**
	 * Volume for both left and right channels of the beep, on MediaPlayer's 0 to 1 scale.
	 */
	private static final float BEEP_VOLUME = 0.10f;
	/**
	 * Vibration length in milliseconds.
	 */
	private static final long VIBRATE_DURATION = 200L;
	public void finishScanner() {
	    	
	    finish();
	}

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.qrcodemain_layout);
		surfaceView =  (SurfaceView) findViewById(R.id.surfaceview);
		viewfinderView = (ViewfinderView2) findViewById(R.id.viewfinderview);
	    cropLayout = (RelativeLayout) findViewById(R.id.capture_crop_layout);
	    // The crop square is two thirds of App.screenW on each side; for example, a width of 1080
	    // gives (int)(1080/1.5) = 720.
	    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)cropLayout.getLayoutParams();
	    lp.width = (int) (App.screenW/1.5);
	    lp.height = (int) (App.screenW/1.5);
	    cropLayout.setLayoutParams(lp);
	    leftButton = (ImageView) findViewById(R.id.iv_title_left);
	    leftButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finishScanner();
			}
	    		
	    });
		titleView = (TextView) findViewById(R.id.textView_title);
		titleView.setText("扫一扫");
	    Log.e("android.os.Build.MODEL", Build.MODEL);

		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// The full display size goes to both the CameraManager instance and its static init.
		screenHeight = getWindowManager().getDefaultDisplay().getHeight();
		screenWidth = getWindowManager().getDefaultDisplay().getWidth();

		cameraManager = new CameraManager(this, screenWidth, screenHeight);
		CameraManager.init(this, screenWidth, screenHeight,surfaceView);
		// The surface does not exist yet; surfaceCreated sets this to true.
		hasSurface = false;
		inactivityTimer = new InactivityTimer(this);
	}

	@Override
	protected void onDestroy() {
		inactivityTimer.shutdown();
		cameraManager.closeDriver();
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (handler != null) {
			handler.quitSynchronously();
			handler = null;
		}
		// The camera is released on every pause and reopened by onResume or by the surface
		// callback.
		cameraManager.closeDriver();
	}

	@Override
	protected void onResume() {
		super.onResume();
		canScan = true;
		if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) { // 锁定竖屏
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		SurfaceHolder surfaceHolder = surfaceView.getHolder();
		// When the surface survived the pause, surfaceCreated will not fire again, so the camera
		// has to be opened here.
		if (hasSurface) {

			initCamera(surfaceHolder);
		} else {

			// Otherwise the activity registers itself, and initCamera runs from surfaceCreated.
			surfaceHolder.addCallback(this);
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}
		// Neither field is set to anything but null in this class; they reach
		// CaptureActivityHandler through initCamera.
		decodeFormats = null;
		characterSet = null;

		playBeep = true;
		AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// Silent or vibrate ringer modes suppress the beep, but vibration stays on.
		if (audioManager.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
			playBeep = false;
		}
		initBeepSound();
		vibrate = true;
	}

	/**
	 * A valid barcode has been found, so give an indication of success and show
	 * the results.
	 */
	public void handleDecode(MyResult rawResult, Bitmap barcode) {
		// Resets the inactivity timer and gives beep and vibration feedback before the result is
		// routed.
		inactivityTimer.onActivity();
		playBeepAndVibrate();
		handleDecodeResult(rawResult, barcode);
	}

	public CameraManager getCameraManager() {
		return cameraManager;
	}

	public ViewfinderView2 getViewfinderView() {
		return viewfinderView;
	}

	/**
	 * Sends a "userInfo" request with the caller's token and account plus the scanned account. On
	 * success it opens OrgInfoActivity when the returned user has an orgId, and otherwise
	 * UserInfoActivity with the scanned account as "id". authType stays null when the account is
	 * empty or no user info is held.
	 */
	private void queryUserInfo(final String account){
		String authType = null;
		if(!TextUtils.isEmpty(account)&& App.getUserinfo()!=null){
			// Sends "1" when this comparison holds and "2" otherwise.
			if(account.equals(App.getInstance())){
				authType = "1";
			}else{
				authType = "2";
			}
		}
		BelnoviaManager.getInstance().handleMethod(ApiConstants.ApiUrls.API_URL, BelnoviaManager.getInstance().getRequestParams("userInfo", App.getInstance().getToken(),App.getInstance().getAccount(), account,authType), RE_UserInfo.class, new BelnoviaCallBack() {
			@Override
			public void onSuccess(BaseResponse response) {
				handleUserInfo((RE_UserInfo)response);
			}
			public void handleUserInfo(RE_UserInfo userInfo){
				String orgId = userInfo.getUserInfo().getOrgId();
				// An empty orgId routes to the personal profile screen instead.
				if(!TextUtils.isEmpty(orgId)){
					String orgname = userInfo.getUserInfo().getOrgName();
					Intent intent = new Intent();  
		            // CLEAR_TOP reuses an existing instance of the target in the task by clearing
		            // the activities above it.
		            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP );  
		            intent.setClass(CaptureActivity.this, OrgInfoActivity.class); 
		            intent.putExtra("orgId", orgId);
		            intent.putExtra("name", orgname);
		            startActivity(intent);
				}else{
					Intent intent = new Intent(CaptureActivity.this, UserInfoActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP );
					intent.putExtra("id",account);
					startActivity(intent);
				}
			}
		});
	}
	
    /**
     * Walks the bytes by lead-byte pattern. A byte of form 0xxxxxxx stands alone, 110xxxxx needs
     * one 10xxxxxx continuation and 1110xxxx needs two. Any other lead byte, including a stray
     * continuation or a four-byte lead, returns false. For example, 0xE4 0xB8 0xAD: (0xE4>>>4)&15
     * = 14, both following bytes give (b>>>6)&3 = 2, index reaches 3 and the result is true.
     */
    private boolean isUtf8(byte[] data, int length)
    {
    	int index = 0;
    	do{
    		byte i = data[index++];
    	// Bytes 0 to 127 shift to 0 here; a negative byte is sign-extended and never does.
    	if (i >>>  7 == 0) {// 0xxxxxxx 
    		index += 0;  
    	}else if ((i >>>  5 & 7) == 6) {   // 110x-xxxx
    		if (index+1 < length) {
    			i = data[index++];
    			byte i001 = (byte) (i >>>  6 & 3);
    			if (i001 != 2) return false;
    		}
    	}else if ((i >>>  4 & 15) == 14) {  // 1110-xxxx 
    		if (index+1 < length) {
    			i = data[index++];
    			byte i001 = (byte) (i >>>  6 & 3);
    			i = data[index++];
    			byte i002 = (byte) (i >>>  6 & 3);
    			if (i001 != 2 || i002 != 2) return false;
    		}
    	}else{
    		return false;
    	}
    	} while(index<length);
    	return true;
    }
    
	private void handleDecodeResult(MyResult rawResult, Bitmap barcode) {
		// The text is built from every byte except the last, but the UTF-8 check below runs over
		// the full array.
		byte[] bty = new byte[rawResult.bc.result.length-1];
		System.arraycopy(rawResult.bc.result, 0, bty, 0, rawResult.bc.result.length-1);
		String inputStr = "";
		if(isUtf8(rawResult.bc.result,rawResult.bc.result.length))
		{
	    try {
	    	inputStr = new String(bty,"UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
	    
		}
		else
		{
			// Input that fails the check leaves inputStr empty, so none of the branches below
			// runs.
			inputStr = "";
		}
	    if(!TextUtils.isEmpty(inputStr)){
	    	QrcodeModel qrcodeModel = null;
	    	try{
	    		// A parse failure is swallowed and leaves qrcodeModel null, which drops through to
	    		// the URL-or-tip branch.
	    		qrcodeModel = JSON.parseObject(inputStr, QrcodeModel.class);
	    	}catch(Exception e){
	    		e.printStackTrace();
	    	}
	    	// Only JSON whose userInfo.app equals "belnovia", ignoring case, is treated as an
	    	// account card.
	    	if(qrcodeModel != null && qrcodeModel.getUserInfo() != null && ("belnovia".equalsIgnoreCase(qrcodeModel.getUserInfo().getApp()))){
	    		queryUserInfo(qrcodeModel.getUserInfo().getAccount());
	    	}else{
	    		if(canScan){
					if(URLUtil.isValidUrl(inputStr)){
						openWebPage(inputStr);
					}else{
						// The dialog's OK button restores canScan and restarts preview and
						// decoding.
						showResultDialog(getString(R.string.qrcode_tip));
					}

					canScan = false;
				}
       	}
       }
			
	}

	/**
	 * A URL on the portal host is wrapped in the portal passport page, with the signed-in account
	 * as uid and the original URL encoded as url. Any other URL goes to WebActivity unchanged.
	 */
	private void openWebPage(String url) {
		Intent intent = new Intent(this, WebActivity.class);
		if(isPortalUrl(url)){
			intent.putExtra("url", "http://deals.portal.example/m/?mod=passport&uid="+App.getInstance().getAccount()+"&url="+Uri.encode(url));
		}else{
			intent.putExtra("url", url);
		}
		startActivity(intent);
	}

	/**
	 * Matches only the http scheme, not https, with a host starting "deals.portal."; a URL with no
	 * host returns false.
	 */
	private boolean isPortalUrl(String url) {
		Uri uri = Uri.parse(url);
		String host = uri.getHost();
		return "http".equalsIgnoreCase(uri.getScheme()) && host != null
				&& host.startsWith("deals.portal.");
	}

	private void showResultDialog(String message){
		resultDialog = new AlertDialog.Builder(this).setMessage(message).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				canScan = true;
				if (handler != null) {
					handler.restartPreviewAndDecode();
				}
			}

		}).show();
	}

	/**
	 * Creates the beep MediaPlayer ahead of use.
	 */
	private void initBeepSound() {
		// Built once per activity instance and only while beeping is allowed; if an earlier resume
		// skipped it, a later resume in normal ringer mode creates it.
		if (playBeep && mediaPlayer == null) {
			setVolumeControlStream(AudioManager.STREAM_MUSIC);
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setOnCompletionListener(beepCompletionListener);
			AssetFileDescriptor file;
			try {
				file = getAssets().openFd("qrbeep.ogg");
				mediaPlayer.setDataSource(file.getFileDescriptor(),
						file.getStartOffset(), file.getLength());
				mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
				mediaPlayer.prepare();
			} catch (IOException e) {
				// A missing or unreadable asset leaves the player null, so playBeepAndVibrate
				// stays silent.
				mediaPlayer = null;
			}
		}
	}

	/**
	 * When the beep has finished playing, rewind to queue up another one.
	 */
	private final MediaPlayer.OnCompletionListener beepCompletionListener = new MediaPlayer.OnCompletionListener() {
		public void onCompletion(MediaPlayer mediaPlayer) {
			// Rewinding lets the same prepared player start again from the beginning on the next
			// scan.
			mediaPlayer.seekTo(0);
		}
	};

	public void playBeepAndVibrate() {
		if (playBeep && mediaPlayer != null) {
			mediaPlayer.start();
		}
		if (vibrate) {
			Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
			vibrator.vibrate(VIBRATE_DURATION);
		}
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

	}

	/**
	 * Initializes the camera and starts the handler to begin decoding.
	 * 
	 * @param surfaceHolder
	 *            The surface object which the camera will draw preview frames
	 *            into.
	 */
	private void initCamera(SurfaceHolder surfaceHolder) {
		// If openDriver throws a RuntimeException, no handler is created, so no decoding starts.
		try {
			cameraManager.openDriver(surfaceHolder);
		} catch (RuntimeException re) {
			return;
		}
		if (handler == null) {
			handler = new CaptureActivityHandler(this, decodeFormats,
					characterSet);
		}
	}

	public void surfaceCreated(SurfaceHolder holder) {
		// Guards against a second initCamera if the callback fires while a surface is already
		// recorded.
		if (!hasSurface) {
			hasSurface = true;
			initCamera(holder);
		}

	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		// Makes the next onResume wait for surfaceCreated before opening the camera.
		hasSurface = false;

	}

}
