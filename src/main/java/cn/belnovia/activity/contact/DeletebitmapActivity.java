/*
 * Shows one image full-size, taken from the "imagepath" extra, and returns its "position" extra to
 * the caller when the right-hand title action is pressed, so the caller can remove that image.
 */
package cn.belnovia.activity.contact;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;

import cn.belnovia.App;
import cn.belnovia.R;
import cn.belnovia.activity.BaseActivity;
import cn.belnovia.utils.ImageUtils;

import com.nostra13.universalimageloader.core.assist.ImageScaleType;

/**
 * 
 * 
 * @ClassName DeletebitmapActivity
 * @Description 点击后显示进图删除
 */
public class DeletebitmapActivity extends BaseActivity{
	private int position; 
	private String imagepath; 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_deletebitmap);
		textView_title.setText("");
		textView_right_title.setText("删除");
		ImageView imv1 = (ImageView) findViewById(R.id.imv1);
		imagepath = getIntent().getStringExtra("imagepath");
		position = getIntent().getIntExtra("position", 0);
		
		if(imagepath !=null){
			if(imagepath.contains("/storage")){
				App.imageLoader.displayImage("file://"+imagepath, imv1, ImageUtils.getDisplayImageOptions(R.drawable.bg_dt_photo_3,false, ImageScaleType.EXACTLY_STRETCHED));
			}else{
				App.imageLoader.displayImage(imagepath, imv1, ImageUtils.getDisplayImageOptions(R.drawable.icon_load_pic,ImageScaleType.EXACTLY_STRETCHED));
			}
		}else{
			// With no path there is nothing to show, so the screen closes at once without setting
			// a result.
			System.gc();
			finish();
		}
	}
	
	//删除
	public void doRightClick(){
		// The caller reads "position" under RESULT_OK and removes that entry from its lists.
		Intent intent = new Intent();
		intent.putExtra("position", position);
		setResult(Activity.RESULT_OK, intent);
		System.gc();
		finish();
	}
}
