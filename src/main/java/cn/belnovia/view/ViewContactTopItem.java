/*
 * A contact-list header row made of an icon button, a title button and a numeric badge inflated
 * from view_contact_top. The badge starts hidden through setNewNum(0). Positive counts are shown
 * and capped at "99+".
 */
package cn.belnovia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.belnovia.R;

public class ViewContactTopItem extends LinearLayout {
	
	private Button btnIcon;
	private Button btnTitle;
	private TextView tvNum;
	private Context context;
	
	public ViewContactTopItem(Context context) {
		super(context);
		this.context=context;
		initView();
	}
	
	public ViewContactTopItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context=context;
		initView();
	}

	private void initView() {
		LayoutInflater.from(context).inflate(R.layout.view_contact_top, this);

		btnIcon=(Button) findViewById(R.id.btn_icon);
		btnTitle=(Button) findViewById(R.id.btn_title);
		tvNum=(TextView) findViewById(R.id.tv_num);

		setNewNum(0);
		// The title button is made non-clickable so it does not consume taps itself.
		btnTitle.setClickable(false);
	}
	
	public void setNewNum(int i){
		if(i>0){
			// For example, 5 shows "5", 120 shows "99+", and 0 or below hides the badge.
			String sNum = i > 99 ? "99+" : i+"";
			tvNum.setText(sNum);
			tvNum.setVisibility(View.VISIBLE);
		}else{
			tvNum.setVisibility(View.GONE);
		}
	}
	
	public void setIcon(int resId){
		if(btnIcon!=null){
			btnIcon.setBackgroundResource(resId);
		}
	}
	
	public void setTitle(String sTitle){
		if(btnTitle!=null){
			btnTitle.setText(sTitle);
		}
	}
	
	public TextView getTvNum(){
		return tvNum;
	}
}
