/*
 * A bottom-bar tab whose label and top icon switch between two drawables, with an unread badge.
 * Call setRes first, because it stores both icons and the label that setChecked later swaps
 * between. The unread count is stored by setNewNum but only drawn as a plain dot. The static
 * setBottomTextNumber can also render numeric badges on any TextView.
 */
package cn.belnovia.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.belnovia.R;

public class ViewBottomItem extends FrameLayout {
	
	private TextView tv1;
	private TextView tv;
	private Context context;
	/**
	 * Icon used in the unchecked state; res2 is the icon for the checked state.
	 */
	private int res1;
	private int res2;
	private String content;
	private boolean isChecked;
	private int unreadCount;
	
	public ViewBottomItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context=context;
		initView();
	}

	private void initView() {
		LayoutInflater.from(context).inflate(R.layout.view_bottom_item, this);
		tv1=(TextView) findViewById(R.id.tv1);
		tv=(TextView) findViewById(R.id.tv_new_num);
		setNewNum(0);
	}
	
	public void setRes(int res1,int res2,String content){
		this.res1=res1;
		this.res2=res2;
		this.content=content;
		Resources res = getResources();
		Drawable img_off = res.getDrawable(res1);
	    // The bounds must be set because setCompoundDrawables draws using the drawable's existing
	    // bounds.
	    img_off.setBounds(0, 0, img_off.getMinimumWidth(),img_off.getMinimumHeight());
	    tv1.setCompoundDrawables(null, img_off, null, null);
	    tv1.setText(content);
	    // Resets the checked flag but not the text color, so call setChecked afterwards if the
	    // color must match.
	    this.isChecked=false;
	}
	
	public void setNewNum(int i){
		setUnreadCount(i);
		 // Passes an empty number, so a positive count shows only a dot, and zero or a negative
		 // count hides the badge.
		 setBottomTextNumber(tv, "", i>0);
	}
	
	public int getUnreadCount() {
		return unreadCount;
	}

	public void setUnreadCount(int unreadCount) {
		this.unreadCount = unreadCount;
	}

	/** 设置底部回复数控件的值
	 * @param tv TextView
	 * @param number 
	 * @param bVisible 是否显示文字
	 */
	public static void setBottomTextNumber(TextView tv,String number,boolean bVisible){
		if(tv != null){
			if(!bVisible){
				tv.setVisibility(View.GONE);
			}else{
				tv.setVisibility(View.VISIBLE);
				// An empty number gives a textless dot: the text size of 0 hides any text.
				if(TextUtils.isEmpty(number)){
					tv.setText("");
					tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 0);
					tv.setBackgroundResource(R.drawable.icon_dot);
				}else{
					try {
						int	i = Integer.parseInt(number.trim());
						if(i > 0){
							// Caps the label, so "150" shows "99+" and "7" shows "7", both at 12sp
							// on the remind background.
							String sNum = i > 99 ? "99+" : i+"";
							tv.setText(sNum);
							tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
							tv.setBackgroundResource(R.drawable.icon_bottom_remind);
						}else{
							tv.setText("");
							tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 0);
							tv.setBackgroundResource(R.drawable.icon_dot);
						} 
					} catch (Exception e) {
						e.printStackTrace();
						tv.setText("");
						tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 0);
						tv.setBackgroundResource(R.drawable.icon_dot);
					}
				}
			}
		}
		
	}
	
	public void setChecked(boolean checked) {
		if(checked == false){
			Resources res = getResources();
			Drawable img_off = res.getDrawable(res1);
			img_off .setBounds(0, 0, img_off.getMinimumWidth(),img_off.getMinimumHeight());
			tv1.setCompoundDrawables(null, img_off, null, null);
			tv1.setText(content);
			// Unchecked uses grey text with the res1 icon; checked uses rgb(255,162,0) text with
			// the res2 icon.
			tv1.setTextColor(Color.rgb(162, 162, 162));
		}else{
			Resources res = getResources();
			Drawable img_off = res.getDrawable(res2);
			img_off .setBounds(0, 0, img_off.getMinimumWidth(),img_off.getMinimumHeight());
			tv1.setCompoundDrawables(null, img_off, null, null);
			tv1.setText(content);
			tv1.setTextColor(Color.rgb(255, 162, 0));
		}		
		this.isChecked=checked;
	}
	
	public boolean isChecked() {
		return isChecked;
	}

	public TextView getTvNum(){
		return tv;
	}
}
