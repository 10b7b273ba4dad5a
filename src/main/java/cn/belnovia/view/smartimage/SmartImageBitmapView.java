package cn.belnovia.view.smartimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * A SmartImageView for views made in code, before they have a size (the pages of the message
 * pictures pager): the image is loaded as a Bitmap at its own size and then set, scaled to fit.
 */
public class SmartImageBitmapView extends SmartImageView {

	public SmartImageBitmapView(Context context) {
		super(context);
		setScaleType(ScaleType.FIT_CENTER);
	}

	@Override
	public void setImageUrl(String url, final int defaultResId) {
		setImageResource(defaultResId);
		if (TextUtils.isEmpty(url)) {
			return;
		}
		ImageLoader.getInstance().loadImage(url, getOptions(defaultResId),
				new SimpleImageLoadingListener() {
					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						if (loadedImage != null) {
							setImageBitmap(loadedImage);
						}
					}

					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						setImageResource(defaultResId);
					}
				});
	}
}
