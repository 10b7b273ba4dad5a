package cn.belnovia.adapter.contact;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import cn.belnovia.App;
import cn.belnovia.R;
import cn.belnovia.utils.ImageUtils;

import com.nostra13.universalimageloader.core.assist.ImageScaleType;

/**
 * 查看大图（extra path：网络地址或 file:// 地址），点击关闭
 */
public class ShowBigImage extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_show_big_image);
		ImageView image = (ImageView) findViewById(R.id.iv_big_image);
		App.imageLoader.displayImage(getIntent().getStringExtra("path"), image,
				ImageUtils.getDisplayImageOptions(R.drawable.default_image, true, true, ImageScaleType.EXACTLY));
		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
