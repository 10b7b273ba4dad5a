/*
 * Lays out a grid of square, center-cropped images from FriendCircleImage entries, and a null list
 * is treated as empty. Each cell's side is a fraction of the screen width. Its image comes either
 * from a file on the device or from a 480x480 scaled remote URL.
 */
package cn.belnovia.adapter.contact;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.belnovia.App;
import cn.belnovia.R;
import cn.belnovia.model.FriendCircleImage;
import cn.belnovia.utils.ImageUtils;

import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

public class GridImageAdapter extends BaseAdapter {
	
	private Context context;
	private List<FriendCircleImage> arrImages;

	public GridImageAdapter(Context context, List<FriendCircleImage> arrImages) {
		super();
		this.context = context;
		this.arrImages = arrImages;
		if (arrImages==null)
			this.arrImages = new ArrayList<FriendCircleImage>();
	}

	@Override
	public int getCount() {
		return arrImages.size();
	}

	@Override
	public Object getItem(int position) {
		return arrImages.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView iv;
		if (convertView==null) {
			iv = new ImageView(context);
		}else {
			iv = (ImageView) convertView;
		}
		// cell width tuned for particular screen widths and densities
		int width;
		// Density is compared as an exact float. 720 at 1.5 gives 720 / 4.03 = 178.66, truncated
		// to 178 px, and 1080 at 2.5 gives 1080 / 3.9 = 276 px. Any other screen divides by 4.15,
		// so 1440 gives 346 px.
		if ((int) App.screenW == 720 && App.fDensity == 1.5) {
			width = (int) (App.screenW / 4.03);
		} else if ((int) App.screenW == 1080 && App.fDensity == 2.5) {
			width = (int) (App.screenW / 3.9);
		} else {
			width = (int) (App.screenW / 4.15);
		}
		iv.setLayoutParams(new AbsListView.LayoutParams(width, width));
		iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
		String path = arrImages.get(position).getImageUrl();
		if (path.contains("/storage")) {
			App.imageLoader.displayImage("file://" + path, iv,ImageUtils.getDisplayImageOptions(R.drawable.bg_dt_photo_3, ImageScaleType.NONE));
		}else {			
			App.imageLoader.displayImage(ImageUtils.imageUrlToScale(path,ImageUtils.ScaleType.T480x480),iv,ImageUtils.getDisplayImageOptions(R.drawable.bg_dt_photo_3, ImageScaleType.NONE));
		}
		return iv;
	}

}
