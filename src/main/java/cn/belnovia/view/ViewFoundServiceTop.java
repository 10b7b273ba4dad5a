/*
 * A service-category header with a type label and a grid of categories. setGridViewData builds a
 * fresh CategoryListAdapter from the given list and the current mtype. Because of that, setMtype
 * has to come before setGridViewData for the adapter to receive the type.
 */
package cn.belnovia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.belnovia.R;
import cn.belnovia.adapter.service.CategoryListAdapter;
import cn.belnovia.model.service.CategoryList;

import java.util.ArrayList;
import java.util.List;

public class ViewFoundServiceTop extends LinearLayout {
	private MyGridView gridview;
	private Context context;
	/** 分类Adapter */
	private CategoryListAdapter clAdapter;
	/** 分类列表Data*/
	private List<CategoryList> categoryLists;
	private TextView tv_type;
	/** 分类信息*/
	private String mtype;
	
	
	public TextView getTv_type() {
		return tv_type;
	}
	public void setTv_type(String type) {
		tv_type.setText(type);
	
	}
	
	public String getMtype() {
		return mtype;
	}
	public void setMtype(String mtype) {
		this.mtype = mtype;
	}
	public ViewFoundServiceTop(Context context) {
		super(context);
		this.context=context;
		initView();
	}
	
	public ViewFoundServiceTop(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context=context;
		initView();
	}

	private void initView() {
		LayoutInflater.from(context).inflate(R.layout.foundservice_top, this);
		gridview=(MyGridView) findViewById(R.id.gridview);
		tv_type=(TextView) findViewById(R.id.tv_type);
	}
	public void setGridViewData(List<CategoryList> categoryLists){
		// A new adapter replaces any previous one on every call.
		clAdapter= new CategoryListAdapter(context, categoryLists,mtype);
		gridview.setAdapter(clAdapter);
		this.categoryLists=categoryLists;
	}
	
	public MyGridView getMyGridView(){
		return gridview;
	}
	public List<CategoryList> getCategoryLists() {
		// Before any data is set, this creates an empty list and keeps it, so later calls return
		// the same list.
		if(categoryLists==null){
			categoryLists=new ArrayList<CategoryList>();
		}
		return categoryLists;
	}
	
	
}
