/*
 * A friend-circle header showing a cover image, an avatar and a bold user name. Both images are
 * loaded through the shared App.imageLoader with ImageUtils display options. An invalid cover URL
 * falls back to a fixed background.
 */
package cn.belnovia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.belnovia.App;
import cn.belnovia.R;
import cn.belnovia.utils.ImageUtils;

public class ViewFriendCircleTop extends LinearLayout {
	
	private TextView tvName;
	private ImageView ivCoverImage;
	private ImageView ivHead;
	private Context context;
	private String imageUrl;
	
	public ViewFriendCircleTop(Context context) {
		super(context);
		this.context=context;
		initView();
	}
	
	public ViewFriendCircleTop(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context=context;
		initView();
	}

	private void initView() {
		LayoutInflater.from(context).inflate(R.layout.view_friendcircle_top, this);
		
		ivCoverImage=(ImageView) findViewById(R.id.iv_coverImage);
		ivHead=(ImageView) findViewById(R.id.iv_head);
		tvName=(TextView) findViewById(R.id.tv_name);
		
		// Uses the paint's fake-bold flag to render the name in bold.
		tvName.getPaint().setFakeBoldText(true);
	}

	
	/**
	 * @param sUrl 封面图url
	 */
	public void setCoverImage(String sUrl) {
		if (ivCoverImage != null) {
			// A URL that URLUtil rejects, including null, is not loaded; the default cover
			// background is set instead.
			if(URLUtil.isValidUrl(sUrl)){
				App.imageLoader.displayImage(sUrl, ivCoverImage, ImageUtils.getDisplayImageOptions(R.drawable.bg_title_pic, 0));
			}else{
				ivCoverImage.setBackgroundResource(R.drawable.bg_title_pic);
			}
		}
	}
	
	
	/**
	 * @param sUrl 头像url
	 */
	public void setHeadImage(String sUrl){
		if (ivHead != null) {
			imageUrl=sUrl;
			// Loads the T180x180 scaled variant of the URL, with bg_head_b passed as the options
			// drawable.
			App.imageLoader.displayImage(ImageUtils.imageUrlToScale(imageUrl, ImageUtils.ScaleType.T180x180), ivHead, ImageUtils.getDisplayImageOptions(R.drawable.bg_head_b, 5));
		}
	}
	
	/**
	 * @param sName 用户名
	 */
	public void setName(String sName){
		if (tvName != null) {
			tvName.setText(sName);
		}
	}
	
	public ImageView getIvCoverImage() {
		return ivCoverImage;
	}
	
	public ImageView getIvHead() {
		return ivHead;
	}
}
