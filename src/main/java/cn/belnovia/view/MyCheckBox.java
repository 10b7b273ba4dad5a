/*
 * A TextView used as a collect toggle, showing a different background drawable for each state. The
 * constructor applies the uncollected background at once, and setbCollected keeps the flag and the
 * background in step.
 */
package cn.belnovia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import cn.belnovia.R;

public class MyCheckBox extends TextView{
	
	public static final int RES_COLLECT = R.drawable.button_collect;
	
	public static final int RES_COLLECT_cancel = R.drawable.button_collect_pressed;
	
	/**
	 * Collected state; when true the view shows RES_COLLECT_cancel, otherwise RES_COLLECT.
	 */
	private boolean bCollected = false;// 是否已收藏
	
	public MyCheckBox(Context context, AttributeSet attrs) {
		super(context, attrs);
		setbCollected(bCollected);
	}
	
	@Override
	public void setBackgroundResource(int resid) {
		super.setBackgroundResource(resid);
	}

	public void setbCollected(boolean bCollected) {
		this.bCollected = bCollected;
		if(bCollected){
			setBackgroundResource(RES_COLLECT_cancel);
		}else{
			setBackgroundResource(RES_COLLECT);			
		}
	}

	public boolean isbCollected() {
		return bCollected;
	}
	
}
