package cn.belnovia.adapter.service;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.belnovia.App;
import cn.belnovia.R;
import cn.belnovia.adapter.contact.DynamicDataSearchAdapter;
import cn.belnovia.model.UserInfo;
import cn.belnovia.utils.ImageUtils;

import java.util.List;

/**
 * Row adapter for organisations held as UserInfo. context, mResource and the item list come from
 * the superclass.
 */
public class ServiceAdapter extends DynamicDataSearchAdapter<UserInfo>
{


	public ServiceAdapter(Context context, int resource,
			List<UserInfo> objects)
	{
		super(context, resource, objects);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder;
		if(convertView==null){
			convertView=LayoutInflater.from(context).inflate(mResource, null);
			holder=new ViewHolder();
			holder.headImage=(ImageView) convertView.findViewById(R.id.headImage);
			holder.orgName=(TextView) convertView.findViewById(R.id.orgName);
			holder.orgDistance=(TextView) convertView.findViewById(R.id.orgDistance);
			holder.tv_orgcity=(TextView) convertView.findViewById(R.id.tv_orgcity);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();
		}
		UserInfo friendInfo=getItem(position);
		holder.tv_orgcity.setText(friendInfo.getPath());
		// The placeholder and head image depend on the item's type. The URL is scaled to 80x80
		// first.
		App.getInstance().showDefaultHeadImage(friendInfo.getType(),
				ImageUtils.imageUrlToScale(friendInfo.getHeadImage(), ImageUtils.ScaleType.T80x80),holder.headImage);
		holder.orgName.setText(friendInfo.getName());
		// The distance is shown exactly as the stored string, with no formatting.
		holder.orgDistance.setText(friendInfo.getDistance());
		return convertView;
	}
	
	 class ViewHolder {
		ImageView	headImage;//头像
		TextView	orgName;//名字
		TextView orgDistance;//距离
		TextView tv_orgcity;
		
	}

}
