/*
 * Shows the gallery screen's images as a grid of thumbnails and reads the gallery's static list
 * directly. Tapping a thumbnail reopens the gallery at that position, passing the list and the
 * index as extras. The static refresh redraws the grid after the list changes.
 */
package cn.belnovia.activity.contact;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import cn.belnovia.App;
import cn.belnovia.R;
import cn.belnovia.activity.BaseActivity;
import cn.belnovia.model.index.IMImg;
import cn.belnovia.utils.ImageUtils;

import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.File;
import java.util.ArrayList;

/**
 * 索引图
 */
public class IMImagesGridViewActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	private GridView mGridView;
	private ArrayList<IMImg> imgs;
	private static GridAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_im_images_gridview);
		// Takes the gallery's list by reference, so images added there appear here after refresh.
		imgs = IMImagesGalleryActivity.imgs;
		mGridView = (GridView) findViewById(R.id.gridView);
		adapter = new GridAdapter();
		mGridView.setAdapter(adapter);
		mGridView.setOnItemClickListener(this);
		mGridView.setOnScrollListener(getPauseOnScrollListener());
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent();
		// "selected" and "imImgs" are the keys that the gallery's initData reads.
		intent.putExtra("selected", position);
		intent.putParcelableArrayListExtra("imImgs", imgs);
		// CLEAR_TOP removes activities above an existing gallery in the task instead of stacking
		// another one.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.setClass(this, IMImagesGalleryActivity.class);
		startActivity(intent);
	}

	public class GridAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return imgs.size();
		}

		@Override
		public IMImg getItem(int position) {
			return imgs.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				convertView = LayoutInflater.from(IMImagesGridViewActivity.this).inflate(
						R.layout.item_im_images_gridview, null);
				viewHolder = new ViewHolder();
				viewHolder.imageView = (ImageView) convertView.findViewById(R.id.imageView);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			IMImg img = getItem(position);
			File file = null;
			if (img.getLocalPath() != null) {
				file = new File(img.getLocalPath());
			}
			// Uses the local file when its path is set and the file exists, otherwise the remote
			// URL, with options built from icon_load_pic and ImageScaleType.NONE.
			App.imageLoader.displayImage(file != null && file.exists() ? "file://" + img.getLocalPath() : img
					.getRemoteUrl(), viewHolder.imageView, ImageUtils.getDisplayImageOptions(R.drawable.icon_load_pic,
					ImageScaleType.NONE), null);
			return convertView;
		}

		class ViewHolder {
			public ImageView imageView;
		}
	}

	/**
	 * Needs onCreate to have created the adapter first; it is static so other screens can redraw
	 * the grid.
	 */
	public static void refresh(){
		adapter.notifyDataSetChanged();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mGridView.destroyDrawingCache();
		mGridView = null;
	}
}
