/*
 * Shows the current user's QR code card and lets the user save a copy of the QR image with the
 * user's head picture stamped in its centre. onCreate finds the views, builds the share-status
 * handler and calls init, which stops with a toast when the user info holds no QR url. Otherwise
 * initUI starts asynchronous image loads that fill qrBitmap and headBitmap. The save button gets
 * its listener only once both bitmaps are non-null. A tap then combines the two bitmaps in
 * createBitmap and writes the result through ImageUtils.saveImage.
 */
package cn.belnovia.activity.settings;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.belnovia.App;
import cn.belnovia.R;
import cn.belnovia.activity.BaseActivity;
import cn.belnovia.utils.ImageUtils;
import cn.belnovia.view.smartimage.SmartImageView;

import com.loopj.android.http.AsyncHttpClient;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

public class QrCodeActivity extends BaseActivity implements View.OnClickListener {

	private ImageView imageView;
	private Button saved;
	private Handler handler;
	private AsyncHttpClient client;
	/**
	 * headBitmap starts as the bg_head_b drawable decoded in initUI and is replaced by the
	 * downloaded head image when that load succeeds; createBitmap later shrinks it in place to
	 * 33x33.
	 */
	private Bitmap headBitmap, qrBitmap;
	String url;
	private SmartImageView user_icon, imv_userview;
	private ImageView iv_sex;
	private TextView tv_name, tv_city;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qrcode);
		findViews();
		initHandler();
		init();
	}

	@Override
	public void findViews() {
		textView_right_title.setVisibility(View.GONE);
		textView_title.setText(getString(R.string.title_setting_ewmmp));
		saved = (Button) findViewById(R.id.save_btn);
		imageView = (ImageView) findViewById(R.id.ewm_icon);
		imv_userview = (SmartImageView) findViewById(R.id.imv_userview);
		user_icon = (SmartImageView) findViewById(R.id.user_icon);
		iv_sex = (ImageView) findViewById(R.id.iv_sex);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_city = (TextView) findViewById(R.id.tv_city);
	}

	@Override
	public void doLeftClick() {
		finish();
	}

	@Override
	public void bindViews() {
		saved.setOnClickListener(this);
	}

	@Override
	public void init() {
		// TextUtils.isEmpty also covers null, and either case stops here with a toast, so initUI
		// never runs and the save button is never wired.
		url = app.getUserInfo().getQrcode();
		if (TextUtils.isEmpty(url)) {
			App.showToast(R.string.image_ewmmp_null);
		} else {
			initUI();
		}
	}

	private void initUI() {
		// 上部header_img
		String url_header = ImageUtils.imageUrlToScale(app.getUserInfo().getHeadImage(), ImageUtils.ScaleType.T160x160);
		App.imageLoader.displayImage(String.valueOf(url), imageView, ImageUtils.getDisplayImageOptions(R.drawable.default_image, true, true,
				ImageScaleType.IN_SAMPLE_INT));
		App.imageLoader.displayImage(url_header, user_icon, ImageUtils.getDisplayImageOptions(R.drawable.bg_head_b, 5));
		App.imageLoader.displayImage(url_header, imv_userview, ImageUtils.getDisplayImageOptions(R.drawable.bg_head_b, 5));
		// The QR image loads in the background and yields null on failure; the save button is
		// wired once it arrives.
		App.imageLoader.loadImage(url, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				qrBitmap = loadedImage;
				// If this callback fires before headBitmap is first assigned below, the check
				// fails here, and the matching check at the end of initUI wires the button
				// instead.
				if (qrBitmap != null && headBitmap != null) {
					bindViews();
				}
			}
		});
		// Decoding the default head first gives the composite a fallback, so a failed head
		// download still leaves headBitmap non-null; the download replaces it only with a non-null
		// bitmap.
		headBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bg_head_b);
		App.imageLoader.loadImage(url_header, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				if (loadedImage != null) {
					headBitmap = loadedImage;
				}
			}
		});
		tv_name.setText(app.getUserInfo().getName());
		// Sex "1" shows the male icon and "2" the female icon; any other value leaves the layout's
		// default image.
		if (app.getUserInfo().getSex().equals("1")) {
			iv_sex.setImageDrawable(getResources().getDrawable(R.drawable.icon_male));
		} else if (app.getUserInfo().getSex().equals("2")) {
			iv_sex.setImageDrawable(getResources().getDrawable(R.drawable.icon_female));
		}
		tv_city.setText(app.getUserInfo().getArea());
		// bindViews is only called once both the QR and the head bitmap were obtained, so the save
		// button stays inert otherwise.
		if (qrBitmap != null && headBitmap != null) {
			bindViews();
		}
	}
	/**
	 * @function initHandler
	 * @用以提示用户分享的状态
	 */
	private void initHandler() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// The title bar progress is dismissed for every message, including what values
				// other than 1 to 3, which show no toast.
				dismissTitleBarProgress();
				switch (msg.what) {
				case 1:
					Toast.makeText(QrCodeActivity.this, "分享成功", Toast.LENGTH_SHORT).show();
					break;
				case 2:
					Toast.makeText(QrCodeActivity.this, "分享失败", Toast.LENGTH_SHORT).show();
					break;
				case 3:
					Toast.makeText(QrCodeActivity.this, "分享取消", Toast.LENGTH_SHORT).show();
					break;
				}
				super.handleMessage(msg);
			}
		};
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.save_btn:
			savedEwmImage();
			break;

		default:
			break;
		}
	}

	/**
	 * @function savedEwmImage
	 * @二维码图片保存到本地相册
	 */
	private void savedEwmImage() {
		// qrBitmap is overwritten by the composite, which is null when either input bitmap is
		// null, so later saves start from the stamped image.
		qrBitmap = createBitmap(qrBitmap);
		if (ImageUtils.saveImage(qrBitmap, this)) {
			dismissTitleBarProgress();
			App.showToast(R.string.bccg);
		} else {
			App.showToast(R.string.czsb);
		}
	}

	@SuppressLint("NewApi")
	private Bitmap createBitmap(Bitmap qrBitmap) {
		Log.d("createBitmap", "create a new bitmap");
		// extractThumbnail crops and scales the head to 33x33, and the result is stored back in
		// the field.
		headBitmap = ThumbnailUtils.extractThumbnail(headBitmap, 33, 33);
		Bitmap newOuterBM = null;
		if (qrBitmap != null && headBitmap != null) {
			int w = qrBitmap.getWidth();
			int h = qrBitmap.getHeight();
			// The canvas matches the QR size, so the code is copied at 1:1 before its centre is
			// overdrawn.
			newOuterBM = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			Canvas outerCV = new Canvas(newOuterBM);
			outerCV.drawBitmap(qrBitmap, 0, 0, null);
			Paint paint = new Paint();
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(Color.WHITE);
			// white frame in the centre, then the head image on top of it
			outerCV.drawRect((w - 36) / 2, (h - 36) / 2, (w - 36) / 2 + 36, (h - 36) / 2 + 36, paint);
			// For a 300x300 QR the white square spans 132 to 168 on each axis and the head covers
			// 133 to 166, which leaves a white border 1 pixel wide on the top and left and 2
			// pixels on the bottom and right.
			outerCV.drawBitmap(headBitmap, (w - 33) / 2, (h - 33) / 2, null);
			outerCV.save(Canvas.ALL_SAVE_FLAG);
			outerCV.restore();
		}
		return newOuterBM;
	}

	@Override
	public void onBackPressed() {
		if (client != null) {
			client.cancelRequests(this, true);
		}
		super.onBackPressed();
	}

}
