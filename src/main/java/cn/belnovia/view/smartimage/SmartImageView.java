package cn.belnovia.view.smartimage;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * An ImageView that shows the image at a URL, loaded and cached by Universal Image Loader. The
 * given default image shows while it loads, and stays when the URL is empty or fails.
 */
public class SmartImageView extends ImageView {

	public SmartImageView(Context context) {
		super(context);
	}

	public SmartImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setImageUrl(String url, int defaultResId) {
		ImageLoader.getInstance().displayImage(url, this, getOptions(defaultResId));
	}

	protected DisplayImageOptions getOptions(int defaultResId) {
		return new DisplayImageOptions.Builder()
				.showImageOnLoading(defaultResId)
				.showImageForEmptyUri(defaultResId)
				.showImageOnFail(defaultResId)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.build();
	}
}
