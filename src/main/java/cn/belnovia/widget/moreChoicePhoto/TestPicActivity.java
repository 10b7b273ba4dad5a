package cn.belnovia.widget.moreChoicePhoto;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;

import cn.belnovia.App;
import cn.belnovia.R;
import cn.belnovia.activity.BaseActivity;
import cn.belnovia.utils.ImageUtils;

import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

/**
 * 从相册多选图片（最多6张），完成后以 selectImageList 返回图片路径
 */
public class TestPicActivity extends BaseActivity {

	private static final int MAX_COUNT = 6;
	private List<String> imagePaths = new ArrayList<String>();
	private ArrayList<String> selectImageList = new ArrayList<String>();
	private PicAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_test_pic);
		textView_title.setText("相册");
		textView_right_title.setText("完成");
		loadImages();
		GridView gridView = (GridView) findViewById(R.id.gv_pics);
		adapter = new PicAdapter();
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String path = imagePaths.get(position);
				if (selectImageList.contains(path)) {
					selectImageList.remove(path);
				} else if (selectImageList.size() < MAX_COUNT) {
					selectImageList.add(path);
				} else {
					App.showToast("最多选择" + MAX_COUNT + "张图片");
				}
				textView_right_title.setText(selectImageList.isEmpty() ? "完成" : "完成(" + selectImageList.size() + ")");
				adapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * 按时间倒序读取手机里的图片
	 */
	private void loadImages() {
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, null, null, MediaStore.Images.Media.DATE_MODIFIED + " desc");
		if (cursor == null)
			return;
		while (cursor.moveToNext()) {
			imagePaths.add(cursor.getString(0));
		}
		cursor.close();
	}

	@Override
	public void doRightClick() {
		setResult(RESULT_OK, new Intent().putStringArrayListExtra("selectImageList", selectImageList));
		finish();
	}

	private class PicAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return imagePaths.size();
		}

		@Override
		public Object getItem(int position) {
			return imagePaths.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(TestPicActivity.this, R.layout.item_test_pic, null);
			}
			ImageView iv = (ImageView) convertView.findViewById(R.id.iv_pic);
			CheckBox cb = (CheckBox) convertView.findViewById(R.id.cb_pic);
			String path = imagePaths.get(position);
			App.imageLoader.displayImage("file://" + path, iv,
					ImageUtils.getDisplayImageOptions(R.drawable.default_image, true, true, ImageScaleType.IN_SAMPLE_INT));
			cb.setChecked(selectImageList.contains(path));
			return convertView;
		}
	}
}
