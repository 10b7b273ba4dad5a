/*
 * Shows organizations as rows with an avatar and a name, built on DynamicDataSearchAdapter, which
 * supplies getItem, the inflater and the row layout id mResource used here.
 */
package cn.belnovia.adapter.contact;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.belnovia.App;
import cn.belnovia.R;
import cn.belnovia.model.service.OrganizationObj;
import cn.belnovia.utils.ImageUtils;

import java.util.List;

public class OfficialMissionAdapter extends DynamicDataSearchAdapter<OrganizationObj> {

	/**
	 * Passed unchanged to showDefaultHeadImage for every row.
	 */
	private String mtype;

	public OfficialMissionAdapter(Context context, int textViewResourceId,
			List<OrganizationObj> dataArr, String mtype) {
		super(context, textViewResourceId, dataArr);
		this.mtype = mtype;

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		OrganizationObj orgBean = getItem(position);
		// A row is inflated only when none is offered for reuse; the holder kept in the tag saves
		// later lookups.
		if (convertView == null) {
			convertView = inflater.inflate(mResource, null);
			holder = new ViewHolder();
			holder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
			holder.tv_name = (TextView) convertView.findViewById(R.id.name);
			holder.tv_signature = (TextView) convertView.findViewById(R.id.signature);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The head image URL is scaled to the 60x60 size before loading; mtype and the target view
		// go to App, which does the display.
		App.getInstance().showDefaultHeadImage(mtype,ImageUtils.imageUrlToScale(orgBean.getHeadImage(), ImageUtils.ScaleType.T60x60),
				holder.avatar);

		holder.tv_name.setText(orgBean.getOrgName());
		return convertView;
	}

	class ViewHolder {
		ImageView avatar;
		TextView tv_name;
		TextView tv_signature;
	}

}
