/*
 * Supplies the square image cells on the supply and demand publish screen from a list of path
 * strings. Each cell is sized from the screen width and shows one of three things: the add-more
 * tile, a local file or a scaled remote image. The cover label marks the first cell whenever the
 * list holds more than one entry.
 */
package cn.belnovia.adapter.market;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.belnovia.App;
import cn.belnovia.R;
import cn.belnovia.utils.ImageUtils;

import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

/**
 * 供需发布页面图片adapter
 */
public class MarketPublishImageListAdapter extends BaseAdapter {
	private Context context;
	/** 图片地址集合 */
	private List<String> arrImagePaths;

	public MarketPublishImageListAdapter(Context context, List<String> arrImagePaths) {
		this.context = context;
		this.arrImagePaths = arrImagePaths;
	}
		
	public MarketPublishImageListAdapter(Context context, List<String> arrImagePaths,Handler delete) {
		this.context = context;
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

		// A fresh cell is inflated on every call, so nothing carries over from a recycled view.
		View convert = LayoutInflater.from(context).inflate(R.layout.market_publish_imv_item, null);
		
		ImageView iv 	  = (ImageView)convert.findViewById(R.id.iv);
		TextView tv_fengmian=(TextView)convert.findViewById(R.id.tv_fengmian);
		// Only position 0 gets the cover label, and only when there are at least two paths; a
		// single entry shows no label.
		if (arrImagePaths.size()>1&&position==0) {
			tv_fengmian.setVisibility(View.VISIBLE);
		} else {
			tv_fengmian.setVisibility(View.GONE);
		}
		String path = getItem(position);
		
		/**图片布局LayoutParams*/
		int visable = 0;
		// Cell side in pixels: a 720-wide screen at density 1.5 uses width / 4.7, giving 153. Any
		// other screen uses width / 5, so a width of 1080 gives 216.
		if (((int)App.screenW == 720 && App.fDensity == 1.5)) {
			visable = (int) ((int)App.screenW / 4.7);
		} else {
			visable = (int)App.screenW / 5;		
		}
		
		convert.setLayoutParams(new AbsListView.LayoutParams(visable, visable));
		
		// The literal path "add" marks the add-more tile. Paths containing "/storage" load as
		// local files. All other paths are rewritten to their 160x160 scaled URL first.
		if(path.equals("add")){
			iv.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.add_more_img));
		}else{
			if (path.contains("/storage")) {
				App.imageLoader.displayImage("file://" + path, iv, ImageUtils.getDisplayImageOptions(R.drawable.icon_load_pic,ImageScaleType.EXACTLY_STRETCHED));
			} else {
				App.imageLoader.displayImage(ImageUtils.imageUrlToScale(path, ImageUtils.ScaleType.T160x160), iv, ImageUtils.getDisplayImageOptions(R.drawable.icon_load_pic,ImageScaleType.EXACTLY_STRETCHED));
			}
		}
		
		return convert;
	}
}
