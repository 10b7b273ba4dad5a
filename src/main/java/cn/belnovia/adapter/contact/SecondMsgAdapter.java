/*
 * Lists message entries where row 0 is a header with a picture and a white title on a coloured
 * band, and every later row shows only its title. Each getView call inflates a new row. The header
 * picture is fetched by loadImage on first display, cropped by ImageCrop, and cached on the MsgObj
 * through setBitmap, so later calls for row 0 reuse that bitmap.
 */
package cn.belnovia.adapter.contact;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.belnovia.App;
import cn.belnovia.R;
import cn.belnovia.im.MsgType;
import cn.belnovia.model.contact.MsgObj;
import cn.belnovia.utils.DownLoad;
import cn.belnovia.utils.TakePhotoTools;
import cn.belnovia.view.smartimage.SmartImageView;

import java.util.List;

public class SecondMsgAdapter extends BaseAdapter {
	private Context context;

	private List<MsgObj> list;

	public SecondMsgAdapter(Context context, List<MsgObj> list) {

		this.context = context;

		this.list = list;

	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = LayoutInflater.from(context)
				.inflate(R.layout.item_for_sec, null);

		SmartImageView image = (SmartImageView) view
				.findViewById(R.id.content_iv);
		TextView title = (TextView) view.findViewById(R.id.msg_title);
		// Title-only rows pad by 5 dp sideways and 10 dp vertically, converted with App.fDensity;
		// at density 2 that is 10 and 20 pixels.
		if (position > 0) {
			image.setVisibility(View.GONE);
			title.setText("" + list.get(position).getTitle());
			title.setPadding((int) (5 * App.fDensity),
					(int) (10 * App.fDensity), (int) (5 * App.fDensity),
					(int) (10 * App.fDensity));
		} else if (position == 0) {
			// Until loadImage stores a bitmap on the entry, every display of row 0 starts a new
			// loadImage task.
			if (list.get(position).getBitmap() == null) {
				// 还没赋值
				new loadImage(list.get(position), image).execute();
			} else {
				// 已经赋值了
				image.setImageBitmap(list.get(position).getBitmap());
			}
			title.setText("" + list.get(position).getTitle());
			title.setTextColor(Color.WHITE);
			title.setBackgroundResource(R.color.item_for_sec_color);
			title.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			title.setPadding((int) (5 * App.fDensity),
					(int) (5 * App.fDensity), (int) (5 * App.fDensity),
					(int) (5 * App.fDensity));
		}
		return view;
	}

	/**
	 * Downloads the header image off the UI thread, then decodes, compresses and crops it on the
	 * UI thread in onPostExecute.
	 */
	class loadImage extends AsyncTask<String, String, Boolean> {
		private MsgObj msgObj;
		private SmartImageView iv;

		public loadImage(MsgObj msgObj, SmartImageView iv) {

			this.msgObj = msgObj;
			this.iv = iv;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			iv.setBackgroundResource(R.drawable.bg_dt_photo);
		}

		@Override
		protected Boolean doInBackground(String... params) {

			Boolean b = false;
			// Only a valid URL triggers a download; otherwise the task returns false and the
			// placeholder background set in onPreExecute stays.
			if (URLUtil.isValidUrl(msgObj.getImage())) {
				// Writes to external storage when it is writable, else to internal memory; either
				// way the resulting path is stored on the entry for decoding.
				if (TakePhotoTools.isExternalStorageWritable()) {
					String path = DownLoad.downLoadAudio(msgObj.getImage(),
							MsgType.MT_IMG);// 下载到sd卡
					msgObj.setLocalPath(path);
				} else {
					String path = DownLoad.downLoadAudioToMoblie(
							msgObj.getImage(), MsgType.MT_IMG);// 下载到手机内存
					msgObj.setLocalPath(path);
				}
				b = true;
			}

			return b;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (result) {
				// The file is decoded sampled for a 228x108 dp target, recompressed at quality 30,
				// then cropped to 456:216; only a non-null result is cached and shown.
				Bitmap bm = TakePhotoTools.decodeSampledBitmapFromResource(
						msgObj.getLocalPath(), (int) (228 * App.fDensity),
						(int) (108 * App.fDensity));
				bm = TakePhotoTools.compressImage(bm, 30);
				bm = ImageCrop(bm);
				if (bm != null) {

					msgObj.setBitmap(bm);
					iv.setImageBitmap(bm);

				}
			}
		}

	}

	/**
	 * 按 456:216 的比例从图片中间裁剪
	 */
	public static Bitmap ImageCrop(Bitmap bitmap) {
		Bitmap bit = null;
		// A null bitmap returns null, which onPostExecute treats as nothing to show.
		if (bitmap != null) {
			int w = bitmap.getWidth(); // 得到图片的宽，高
			int h = bitmap.getHeight();
			int retX, retY;

			int nw, nh;

			// Wider than 456:216 keeps the full height and narrows the width; otherwise the full
			// width is kept and the height reduced. E.g. 1000x400: 2.5 > 2.11, nh = 400, nw =
			// 400*456/216 = 844, retX = 78, retY = 0; 456x456 gives nw = 456, nh = 216, retX = 0,
			// retY = 120.
			if (1.0f * w / h > 456.0f / 216.0f) {
				nh = h;
				nw = nh * 456 / 216;
			} else {
				nw = w;
				nh = nw * 216 / 456;
			}
			retX = (w - nw) / 2;
			retY = (h - nh) / 2;
			bit = Bitmap.createBitmap(bitmap, retX, retY, nw, nh, null, false);
		}
		return bit;
	}
}
