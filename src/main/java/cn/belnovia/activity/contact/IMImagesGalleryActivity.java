/*
 * Shows a swipeable full-screen gallery of chat images passed in by intent, with an overlay bar
 * that fades in on scroll and fades out four seconds after a selection. Bitmaps are kept in a
 * static array that runs parallel to the static image list. Background preloading and the adapter
 * both fill its slots through the image loader, and slots four positions from the selection are
 * dropped when a load completes. A long press opens a bottom popup whose options share, save or
 * forward the selected image, and a tap closes the popup or leaves the screen. The static addImg
 * and refresh let other code append an image and redraw, and work only after onCreate has run.
 */
package cn.belnovia.activity.contact;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import cn.belnovia.App;
import cn.belnovia.R;
import cn.belnovia.model.index.IMImg;
import cn.belnovia.utils.ImageUtils;
import cn.belnovia.view.IMImagesGallery;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.util.ArrayList;

/**
 * 查看大图
 */
public class IMImagesGalleryActivity extends Activity implements View.OnClickListener{

	private IMImagesGallery gallery;
	private TableLayout tablelayout;
	private Handler handler;
	/**
	 * Static so the grid screen and addImg can reach the same list; initData sets it from the
	 * "imImgs" extra.
	 */
	public static ArrayList<IMImg> imgs;	// 传入的图片信息
	private int selected = 0;				// 当前选中的图片下标
	private static IMImagesAdapter adapter;
	private Animation in_anim;				// 标题，底部下标栏进入动画
	private Animation out_anim;				// 标题，底部下标栏退出动画
	private Runnable run;
	/**
	 * Same length as imgs, with index i holding the bitmap for imgs.get(i), or null when it is not
	 * loaded.
	 */
	private static Bitmap [] bitmapArray;	// 图片Bitmap缓存
	private TextView textview;
	private PopupWindow pop;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_im_images_gallery);
		// Order matters: initData must fill imgs and bitmapArray before the adapter is built, and
		// initListeners needs the views found by initView.
		initView();
		initData();
		initListeners();
		adapter = new IMImagesAdapter();
		gallery.setAdapter(adapter);
		gallery.setSelection(selected);
	}
	
	private void initView(){
		gallery = (IMImagesGallery)findViewById(R.id.mygallery);
		tablelayout = (TableLayout)findViewById(R.id.tablelayout);
	}
	
	private void initData(){
		imgs = getIntent().getParcelableArrayListExtra("imImgs");
		selected = getIntent().getIntExtra("selected", 0);
		// Sized to the incoming list; addImg replaces it with a larger copy when the list grows.
		bitmapArray = new Bitmap[imgs.size()];
		// Passing null means preloaded bitmaps only go into the cache, not into any view.
		loadImageCache(null);
		handler = new Handler();
		// Hides the overlay bar; it is posted with a delay after each selection and cancelled when
		// scrolling starts.
		run = new Runnable() {
			@Override
			public void run() {
				tablelayout.clearAnimation();
				tablelayout.startAnimation(out_anim);
			}
		};
		in_anim = AnimationUtils.loadAnimation(this, R.anim.fade_in);
		// setFillAfter keeps the bar in the end state of the fade, so it stays visible or hidden
		// after the animation.
		in_anim.setFillAfter(true);
		out_anim = AnimationUtils.loadAnimation(this, R.anim.fade_out);
		out_anim.setFillAfter(true);
	}
	
	private void initListeners(){
		// 滑动监听
		gallery.setOnScrollerListener(new IMImagesGallery.OnScrollListener() {
			@Override
			public void onScroll() {
				// Cancels a pending hide so the bar does not fade out while the user scrolls.
				handler.removeCallbacks(run);
				tablelayout.clearAnimation();
				tablelayout.startAnimation(in_anim);
			}
		});
		// 点击监听
		gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A tap first closes the popup menu; only a tap with no popup shown leaves the
				// gallery.
				if(pop != null && pop.isShowing()){
					pop.dismiss();
				}else{
					gallery.destroyDrawingCache();
					finish();
				}
			}
		});
		// 长按监听
		gallery.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				popMenu(arg1);
				return false;
			}
		});
		// 选中监听
		gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// Tracks the visible position, which the popup actions and the preload window both
				// use.
				selected = arg2;
				// Schedules the bar to fade out 4000 ms after the selection.
				handler.postDelayed(run, 4000);
			}
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		// 下标栏监听
		tablelayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				// CLEAR_TOP removes activities above an existing grid screen in the task instead
				// of stacking another one on top.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.setClass(IMImagesGalleryActivity.this, IMImagesGridViewActivity.class);
				startActivity(intent);
			}
		});
	}
	
	// 预加载选中图片之后的两张与之前的三张
	private void loadImageCache(final ImageView image){
		// The thread only walks the indexes and hands each empty slot to the loader. Example with
		// selected 5 and ten images: it requests slots 6 and 7, then 4, 3 and 2, and skips any
		// slot that is already filled.
		new Thread(new Runnable() {
			@Override
			public void run() {
				int num = 0;
				for(int i = selected + 1; i < imgs.size() && num < 2; i++, num++){
					if(bitmapArray[i] == null){
						loadImageCache(imgs.get(i).getLocalPath(), imgs.get(i).getRemoteUrl(), i, image);
					}
				}
				num = 2;
				for(int i = selected - 1; i >= 0 && num >= 0; i--, num--){
					if(bitmapArray[i] == null){
						loadImageCache(imgs.get(i).getLocalPath(), imgs.get(i).getRemoteUrl(), i, image);
					}
				}
			}
		}).start();
	}
	
	private void loadImageCache(final String localPath, String remoteUrl, final int arrayIndex, final ImageView image){
		// Prefers the local file when it exists, otherwise loads from the remote URL.
		final File file = new File(localPath == null?"":localPath);
		App.imageLoader.loadImage(file != null && file.exists()?"file://"+localPath:remoteUrl, new ImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {
				// Stores a placeholder bitmap at once, so preload passes, which test for null, do
				// not request the same slot again while it is loading.
				BitmapDrawable bd = (BitmapDrawable)getResources().getDrawable(R.drawable.bg_dt_photo);
				if(bd != null){
					bitmapArray[arrayIndex] = bd.getBitmap();
				}
			}
			@Override
			public void onLoadingFailed(String imageUri, View view,
					FailReason failReason) {
				if(bitmapArray != null){
					// Resetting the slot to null lets a later getView or preload pass try this
					// slot again.
					bitmapArray[arrayIndex] = null;
				}
			}
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				if(loadedImage != null){
					if(image != null){
						image.setImageBitmap(loadedImage);
					}
					if(bitmapArray != null){
						bitmapArray[arrayIndex] = loadedImage;
						// Frees bitmaps that have moved out of the window around the selection.
						// Example: with selected 5 in ten images, slots 9 and 1 are cleared if
						// they hold bitmaps.
						if(bitmapArray.length > selected + 4 && bitmapArray[selected + 4] != null){
							bitmapArray[selected + 4] = null;
						}
						if(selected - 4 >= 0 && bitmapArray[selected - 4] != null){
							bitmapArray[selected - 4] = null;
						}
					}
					// Stores a downloaded image under its local path when that file is not there
					// yet, splitting the path at the last slash, e.g. "/a/b/c.jpg" into "/a/b/"
					// and "c.jpg".
					if(localPath != null && !file.exists() && !loadedImage.isRecycled()){
						ImageUtils.saveImage(loadedImage, localPath.substring(0, localPath.lastIndexOf("/") + 1),
								localPath.substring(localPath.lastIndexOf("/") + 1));
					}
				}
			}
			@Override
			public void onLoadingCancelled(String imageUri, View view) {
			}
		});
	}
	
	private void popMenu(View v){
		// The popup and its four listeners are built once and reused on later long presses.
		if(pop == null){
			LinearLayout linearLayout = (LinearLayout)getLayoutInflater().inflate(R.layout.popwindow_zf_fx_bc,null);
			pop = new PopupWindow(linearLayout,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
			pop.setFocusable(true);
			pop.setOutsideTouchable(true);
			pop.update();
			pop.setAnimationStyle(R.style.PopupAnimation);
			pop.setBackgroundDrawable(new BitmapDrawable());
			TextView tv_fxpyq = (TextView)linearLayout.findViewById(R.id.tv_fxpyq);
			TextView tv_save = (TextView)linearLayout.findViewById(R.id.tv_save);
			TextView tv_sendToFriend = (TextView)linearLayout.findViewById(R.id.tv_sendToFriend);
			TextView tv_cancel = (TextView)linearLayout.findViewById(R.id.tv_cancel);
			tv_fxpyq.setOnClickListener(this);
			tv_save.setOnClickListener(this);
			tv_sendToFriend.setOnClickListener(this);
			tv_cancel.setOnClickListener(this);
		}
		pop.showAtLocation(v, Gravity.BOTTOM, 0, 0);
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 0 matches the share action started from onClick.
		if(requestCode == 0 && resultCode == RESULT_OK){
			App.showToast(R.string.share_qyq_success);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Empties the static list, which the grid screen holds by reference, and then drops every
		// cached bitmap.
		imgs.clear();
		gallery.destroyDrawingCache();
		gallery = null;
		for(int i = 0; i < bitmapArray.length; i++){
			bitmapArray[i] = null;
		}
	}
	
	@Override
	public void onClick(View v) {
		// Each option acts on the image at selected, and every branch, cancel included, ends by
		// dismissing the popup.
		switch(v.getId()){
		case R.id.tv_fxpyq:
			// 分享朋友圈
			Intent intent = new Intent(this, FCPublishActivity.class);
			intent.putExtra("imageLocalPath", imgs.get(selected).getLocalPath());
			startActivityForResult(intent, 0);
			break;
		case R.id.tv_save:
			// 保存图片
			if(ImageUtils.saveImage(bitmapArray[selected], this)){
				App.showToast(R.string.bccg);
			}else{
				App.showToast(R.string.czsb);
			}
			break;
		case R.id.tv_sendToFriend:
			// 发送给朋友
			if(imgs.size() > selected){
				intent = new Intent(this, GroupPickContactsActivity.class);
				intent.putExtra("forward_msg_id", imgs.get(selected).getMsgId());
				intent.putExtra(GroupPickContactsActivity.PAGE_TYPE, 3);
				startActivity(intent);
			}
			break;
		case R.id.tv_cancel:
			break;
		}
		pop.dismiss();
	}

	/**
	 * Reads imgs for the count and items, and bitmapArray for cached images.
	 */
	class IMImagesAdapter extends BaseAdapter{
		
		private LayoutInflater inflater = LayoutInflater.from(IMImagesGalleryActivity.this);
		
		public IMImagesAdapter() {
		}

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
			ViewHolder holder;
			if(convertView == null){
				convertView = (RelativeLayout)inflater.inflate(R.layout.item_im_images_gallery, null);
				holder = new ViewHolder();
				holder.img = (ImageView)convertView.findViewById(R.id.image);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder)convertView.getTag();
			}
			// A missing bitmap is loaded straight into this view; a cached one is shown at once
			// and also starts preloading around the current selection.
			if(bitmapArray[position] == null){
				IMImg img = getItem(position);
				loadImageCache(img.getLocalPath(), img.getRemoteUrl(), position, holder.img);
			}else{
				loadImageCache(null);
				holder.img.setImageBitmap(bitmapArray[position]);
			}
			return convertView;
		}
 
		private class ViewHolder{
			ImageView img;
		}
	}

	/**
	 * Appends an image and grows bitmapArray by one slot, copying the existing bitmaps so their
	 * indexes stay aligned with imgs; call refresh afterwards to redraw.
	 */
	public static void addImg(IMImg img){
		imgs.add(img);
		Bitmap tmp[] = bitmapArray.clone();
		bitmapArray = new Bitmap[imgs.size()];
		for(int i = 0; i < tmp.length; i++){
			bitmapArray[i] = tmp[i];
		}
	}
	
	/**
	 * Needs onCreate to have created the adapter first.
	 */
	public static void refresh(){
		adapter.notifyDataSetChanged();
	}
}
