/*
 * One chat-list row showing an avatar, name, last reply, formatted time, a type marker and an
 * unread count, inflated from item_index_chats. Each setter writes straight to its child view;
 * only setNum and setTime transform their input.
 */
package cn.belnovia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.belnovia.R;
import cn.belnovia.utils.DateUtils;
import cn.belnovia.view.smartimage.SmartImageView;

public class ViewIndexItem extends LinearLayout {
	
	private SmartImageView iv;
	private TextView tvName;
	private TextView tvReply;
	private TextView tvTime;
	private TextView tvType;
	private TextView tvNewNum;
	
	private Context context;
	
	public ViewIndexItem(Context context) {
		super(context);
		this.context=context;
		initView();
	}
	
	public ViewIndexItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context=context;
		initView();
	}

	private void initView() {
		LayoutInflater.from(context).inflate(R.layout.item_index_chats, this);
		iv=(SmartImageView) findViewById(R.id.iv_head);
		tvName=(TextView) findViewById(R.id.tv_name);
		tvReply=(TextView) findViewById(R.id.tv_reply);
		tvTime=(TextView) findViewById(R.id.tv_time);
		tvType=(TextView) findViewById(R.id.tv_type);
		tvNewNum=(TextView) findViewById(R.id.tv_new_num);
	}
	
	public void setImageUrl(String sImageUrl){
		// Loads the avatar from the URL, passing bg_head as the drawable argument to
		// SmartImageView.
		iv.setImageUrl(sImageUrl,R.drawable.bg_head);
	}
	
	public void setImageUrl(int resId){
		// This int overload sets the avatar as a background resource instead of loading a URL.
		iv.setBackgroundResource(resId);
	}
	
	public void setName(String sName){
		tvName.setText(sName);
	}
	
	public void setReply(String sReply){
		tvReply.setText(sReply);
	}
	
	public void setNum(String sNum){
		// Unlike the other badges, the count is not capped: "150" shows "150". Zero or a negative
		// value hides the badge.
		try {
			int i = Integer.parseInt(sNum.trim());
			if(i>0){
				tvNewNum.setText(i+"");
				tvNewNum.setVisibility(View.VISIBLE);
			}else{
				tvNewNum.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	public void setTime(String sTime){
		// The raw time string is reformatted by DateUtils.getFormatDateOnIndex before display.
		tvTime.setText(DateUtils.getFormatDateOnIndex(sTime));
	}
	
	public void setType(int resId){
		tvType.setBackgroundResource(resId);
	}
	
	public TextView getTvNewNum(){
		return tvNewNum;
	}
	
	public void setTypeVisable(int visbale){
		tvType.setVisibility(visbale);
	}
}
