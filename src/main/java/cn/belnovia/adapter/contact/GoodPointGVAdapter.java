/*
 * Supplies a grid of fixed-size square thumbnails from a list of image URLs, and a null list is
 * treated as empty. Each cell reuses a recycled SmartImageView when one is passed in. It asks the
 * shared image loader for the 60x60 scaled variant of the URL, with bg_head_b shown until the
 * image loads.
 */
package cn.belnovia.adapter.contact;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import cn.belnovia.App;
import cn.belnovia.R;
import cn.belnovia.utils.ImageUtils;
import cn.belnovia.view.smartimage.SmartImageView;

import java.util.ArrayList;

public class GoodPointGVAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<String> arrGPUrl;

	public GoodPointGVAdapter(Context context, ArrayList<String> arrGPUrl) {
		super();
		this.context = context;
		this.arrGPUrl = arrGPUrl;
		if (arrGPUrl == null)
			this.arrGPUrl = new ArrayList<String>();
	}

	@Override
	public int getCount() {
		return arrGPUrl.size();
	}

	@Override
	public String getItem(int position) {
		return arrGPUrl.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SmartImageView iv;
		if (convertView == null) {
			iv = new SmartImageView(context);
		} else
			iv = (SmartImageView) convertView;
		App.imageLoader
				.displayImage(ImageUtils.imageUrlToScale(arrGPUrl.get(position),
						ImageUtils.ScaleType.T60x60), iv,
						ImageUtils.getDisplayImageOptions(R.drawable.bg_head_b, 5));
		// The dimension is in pixels after density scaling and is truncated to int for both sides,
		// so every cell is square.
		float width = context.getResources().getDimension(R.dimen.ddiy35);
		iv.setLayoutParams(new AbsListView.LayoutParams((int) width,
				(int) width));
		return iv;
	}

}
