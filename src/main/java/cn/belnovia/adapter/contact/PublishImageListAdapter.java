/*
 * Supplies square thumbnail cells for a grid of images chosen for a post, where each item is a
 * local path, a remote URL or the marker "add". Every getView call inflates a fresh ImageView, so
 * no views are reused.
 */
package cn.belnovia.adapter.contact;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.belnovia.App;
import cn.belnovia.R;
import cn.belnovia.utils.ImageUtils;

import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

public class PublishImageListAdapter extends BaseAdapter {
	private List<String> arrImagePaths;
	private Context context;

	public PublishImageListAdapter(Context activity, List<String> arrImagePaths) {
		super();
		this.context = activity;
		this.arrImagePaths = arrImagePaths;
	}

	public PublishImageListAdapter(Context activity,
			List<String> arrImagePaths, Handler mHandler) {
		super();
		this.context = activity;
		this.arrImagePaths = arrImagePaths;
	}

	@Override
	public int getCount() {

		return arrImagePaths.size();
	}

	@Override
	public String getItem(int position) {
		return arrImagePaths.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ImageView iv = (ImageView) LayoutInflater.from(context).inflate(
				R.layout.publish_item, null);
		String path = getItem(position);
		int w = 0;
		int h = 0;
		
		// Cell side is a fraction of the screen width: a 720-wide screen at density 1.5 uses width
		// / 4.7, e.g. 720 / 4.7 = 153.19, truncated to 153; any other screen uses width / 5, e.g.
		// 1080 / 5 = 216.
		if ((int)App.screenW == 720 && App.fDensity == 1.5) {
			w = (int) ((int) App.screenW / 4.7);
			h = (int) ((int) App.screenW / 4.7);
		}else{
			w = (int) App.screenW / 5;
			h = (int) App.screenW / 5;
		}

		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(w, h);
		iv.setLayoutParams(lp);
		// The "add" marker shows a fixed add-more drawable as the background instead of loading an
		// image.
		if (path.equals("add")) {
			Drawable drawable = context.getResources().getDrawable(
					R.drawable.add_more_img);
			iv.setBackgroundDrawable(drawable);
		}else {
			if (path.contains("/storage")) {
				App.imageLoader.displayImage("file://"+path,iv,ImageUtils.getDisplayImageOptions(R.drawable.bg_dt_photo_3, false, ImageScaleType.EXACTLY_STRETCHED));
			}else {
				App.imageLoader.displayImage(ImageUtils.imageUrlToScale(path, ImageUtils.ScaleType.T160x160),iv, ImageUtils.getDisplayImageOptions(R.drawable.bg_dt_photo_3, ImageScaleType.EXACTLY_STRETCHED));
			}
		}
		return iv;
	}

}
