package cn.belnovia.adapter.service;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.belnovia.App;
import cn.belnovia.R;
import cn.belnovia.model.service.OrgList;
import cn.belnovia.utils.ImageUtils;

import java.util.ArrayList;
import java.util.List;

public class ServiceDetailAdapter extends BaseAdapter {
	private Context context;
	private List<OrgList> list=new ArrayList<OrgList>();
	/**
	 * The list is kept by reference and must not be null, since getCount calls size() on it.
	 */
	public ServiceDetailAdapter(Context context,List<OrgList> list){
		this.context=context;
		this.list=list;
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
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder mHolder;
		if(view==null){
			view= LayoutInflater.from(context).inflate(R.layout.servicedetail_item, null);
			mHolder=new ViewHolder();
			mHolder.imv_logo=(ImageView) view.findViewById(R.id.imv_logo);
			mHolder.tv_phone=(TextView) view.findViewById(R.id.tv_phone);
			mHolder.tv_title=(TextView) view.findViewById(R.id.tv_title);
			mHolder.tv_content=(TextView) view.findViewById(R.id.tv_content);
			mHolder.tv_distance=(TextView) view.findViewById(R.id.tv_distance);
			view.setTag(mHolder);
		}else{
			mHolder=(ViewHolder) view.getTag();
		}
		final OrgList orgList=list.get(position);
		// Visibility is set in both branches because recycled views may carry the state of an
		// earlier row.
		if(TextUtils.isEmpty(orgList.getHeadImage())){
			mHolder.imv_logo.setVisibility(View.GONE);
		}
		else{
			mHolder.imv_logo.setVisibility(View.VISIBLE);
			App.getInstance().showDefaultHeadImage(orgList.getType(), 
					ImageUtils.imageUrlToScale(orgList.getHeadImage(), ImageUtils.ScaleType.T240x240),
					mHolder.imv_logo);
		}

		mHolder.tv_title.setText(orgList.getName());
		mHolder.tv_content.setText(orgList.getSecondCategoryTag());
		// With a district the text is "district|distance", e.g. "A" and "1.2km" give "A|1.2km". A
		// null district shows only the distance.
		mHolder.tv_distance.setText(orgList.getDistrict()==null ?orgList.getDistance():orgList.getDistrict()+"|"+orgList.getDistance());
		if(TextUtils.isEmpty(orgList.getPhone()))
			mHolder.tv_phone.setEnabled(false);
		else
			mHolder.tv_phone.setEnabled(true);
		
		// The item is stored under tag_data so the listener reads the row bound at click time, not
		// the one bound when the listener was created.
		mHolder.tv_phone.setTag(R.id.tag_data,orgList);
		mHolder.tv_phone.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v) {
				OrgList orgList = (OrgList) v.getTag(R.id.tag_data);
				// Rows with an empty phone are disabled, and a click on them does nothing.
				// ACTION_DIAL opens the dialer with the number filled in and does not place the
				// call.
				if(!TextUtils.isEmpty( orgList.getPhone())){
					Uri uri = Uri.parse("tel:" + orgList.getPhone());
					Intent call = new Intent(Intent.ACTION_DIAL, uri);
					context.startActivity(call);
				}
			}

		});
		return view;
	}
	
	class ViewHolder{
		ImageView imv_logo;
		TextView tv_title;
		TextView tv_content;
		TextView tv_distance;
		TextView tv_phone;
	}

}
