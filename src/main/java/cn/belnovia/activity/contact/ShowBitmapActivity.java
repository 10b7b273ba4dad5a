package cn.belnovia.activity.contact;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.belnovia.App;
import cn.belnovia.R;
import cn.belnovia.activity.BaseActivity;
import cn.belnovia.activity.index.ReportSb;
import cn.belnovia.utils.ImageUtils;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * 显示图片
 * @类名 ShowBitmapActivity 
 */
public class ShowBitmapActivity extends BaseActivity {

	private ImageView imv1;
	private PopupWindow pop_dialog;
	private LinearLayout ll_dialog;
	private String imagepath, name, imageUrl, type, msgId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_bitmap);

		imv1 = (ImageView) findViewById(R.id.imv1);

		getIntentData();

		setData();
		
		imv1.setOnLongClickListener(longclick);// 设置长按显示保存dialog事件
	}

	private void getIntentData() {
		imagepath = getIntent().getStringExtra("imagepath");
		msgId = getIntent().getStringExtra("msgId");
		type = getIntent().getStringExtra("type");
		imageUrl = getIntent().getStringExtra("imageUrl");
	}

	/**
	 * 设置数据
	 */
	private void setData() {
		// A null or empty shared name becomes "", so the title is blank.
		if (TextUtils.isEmpty(OfficialMessageActivity.name)) {
			name = "";
		} else {
			name = OfficialMessageActivity.name;
		}
		textView_title.setText(name);
		if (imagepath != null) {
			if (imagepath.contains("/storage")) {
				App.imageLoader.displayImage("file://"+imagepath, imv1,
						ImageUtils.getDisplayImageOptions(
								R.drawable.bg_dt_photo_3, false,
								ImageScaleType.EXACTLY_STRETCHED));
			} else {
				App.imageLoader.displayImage(imagepath, imv1,
						ImageUtils.getDisplayImageOptions(
								R.drawable.icon_load_pic,
								ImageScaleType.EXACTLY_STRETCHED));
			}
		} else {
			System.gc();
			finish();
		}
	}

	// ========================================================================================长按显示Dialog

	/**
	 * 长按事件的监听
	 */
	View.OnLongClickListener longclick = new View.OnLongClickListener() {

		@Override
		public boolean onLongClick(View arg0) {

			// Each long press inflates a new layout and builds a new PopupWindow the size of
			// App.screenW by App.screenH, replacing the previous pop_dialog.
			ll_dialog = (LinearLayout) LayoutInflater.from(
					ShowBitmapActivity.this).inflate(
					R.layout.popwindow_dialog_2, null);

			pop_dialog = new PopupWindow(ll_dialog, (int) App.screenW,
					(int) App.screenH, true);

			pop_dialog.showAtLocation(arg0, Gravity.NO_GRAVITY, 0, 0);

			pop_dialog.setFocusable(true);
			pop_dialog.setOutsideTouchable(true);
			pop_dialog.update();
			pop_dialog.setBackgroundDrawable(new BitmapDrawable());

			RelativeLayout rl_dialog = (RelativeLayout) ll_dialog
					.findViewById(R.id.rl_dialog);
			TextView save = (TextView) ll_dialog.findViewById(R.id.tv1);
			TextView complain = (TextView) ll_dialog.findViewById(R.id.tv2);

			// Tapping the popup's background area closes the popup without saving or reporting.
			rl_dialog.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					pop_dialog.dismiss();
				}
			});

			save.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					pop_dialog.dismiss();
					save();
				}
			});

			complain.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(ShowBitmapActivity.this, ReportSb.class);
					// The report screen receives the fixed source tag "WebmessageActivity", the
					// message id as "id", and the displayed title as "name".
					intent.putExtra("from", "WebmessageActivity");
					intent.putExtra("id", msgId);
					intent.putExtra("name", name);
					startActivity(intent);
					pop_dialog.dismiss();
				}
			});
			// Returning true consumes the long press, so no click is also delivered for it.
			return true;
		}
	};

	private void save() {
		String sUrl =imagepath;
		// A local file is fetched and saved within this call, with a success or failure toast. A
		// remote image is fetched through imageLoader.loadImage and saved later in
		// onLoadingComplete.
		if (sUrl.contains("/storage")) {
			Bitmap bm = ImageUtils.getLocalOrNetBitmap("file://"+sUrl);
			if (ImageUtils.saveImage(bm, ShowBitmapActivity.this)) {
				App.showToast(R.string.bccg);
			} else {
				App.showToast(R.string.czsb);
			}
		}else {
			App.imageLoader.loadImage(sUrl, new ImageLoadingListener() {
				
				@Override
				public void onLoadingStarted(String arg0, View arg1) {
				}
				
				@Override
				public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
				}
				
				@Override
				public void onLoadingComplete(String imageUri, View view,
						Bitmap bm) {
					if (ImageUtils.saveImage(bm, ShowBitmapActivity.this)) {
						App.showToast(R.string.bccg);
					} else {
						App.showToast(R.string.czsb);
					}
					
				}
				
				@Override
				public void onLoadingCancelled(String arg0, View arg1) {
				}
			});
		}
	}
}
