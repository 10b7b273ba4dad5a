/*
 * Binds the child items of one multi-item message for MessageAdapter's type "2" rows. The first
 * item is drawn as a large header with a 480x480 image and its title, and every later item as a
 * compact row with a 120x120 thumbnail. Clicks are handled by the outer adapter.
 */
package cn.belnovia.adapter.contact;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.belnovia.R;
import cn.belnovia.model.contact.MsgObj;
import cn.belnovia.utils.ImageUtils;

import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

public class MsgType2Adapter extends BaseAdapter {
	private Context context;
	private List<MsgObj> objlist;

	public MsgType2Adapter(Context context,List<MsgObj> objlist) {
		super();
		this.context = context;
		// The list is kept by reference; it is the parent row's child list.
		this.objlist = objlist;
	}

	@Override
	public int getCount() {
		return objlist.size();
	}

	@Override
	public MsgObj getItem(int position) {
		return objlist.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, the same index the outer click listener uses to look up the
		// item.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MsgObj obj = getItem(position);
		ViewHolder holder;
		// Header and compact row live in one layout, and recycled views may come from either
		// position, so both branches set both visibilities.
		if(convertView == null){
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_type2_adapter, null);
			holder.frist_rl=(RelativeLayout)convertView.findViewById(R.id.frist_rl);
			holder.frist_imv=(ImageView)convertView.findViewById(R.id.frist_imv);
			holder.frist_tv=(TextView)convertView.findViewById(R.id.frist_tv);
			holder.other_ll=(LinearLayout)convertView.findViewById(R.id.other_ll);
			holder.other_imv=(ImageView)convertView.findViewById(R.id.other_imv);
			holder.other_tv=(TextView)convertView.findViewById(R.id.other_tv);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		
		// With three items, position 0 becomes the header and positions 1 and 2 become compact
		// rows.
		if(position == 0){
			holder.frist_rl.setVisibility(View.VISIBLE);
			holder.other_ll.setVisibility(View.GONE);
			holder.frist_tv.setText(obj.getTitle());
			ImageUtils.showImageView(holder.frist_imv, ImageUtils.imageUrlToScale(obj.getImage(),ImageUtils.ScaleType.T480x480),ImageUtils.getDisplayImageOptions(R.drawable.bg_dt_photo_3, ImageScaleType.NONE));
		}else{
			holder.frist_rl.setVisibility(View.GONE);
			holder.other_ll.setVisibility(View.VISIBLE);
			holder.other_tv.setText(obj.getTitle());
			ImageUtils.showImageView(holder.other_imv,ImageUtils.imageUrlToScale( obj.getImage(),ImageUtils.ScaleType.T120x120),ImageUtils.getDisplayImageOptions(R.drawable.bg_dt_photo_3, 0));
		}
		return convertView;
	}
	
	/**
	 * frist_ fields belong to the header section, other_ fields to the compact row.
	 */
	private class ViewHolder{
		private RelativeLayout frist_rl;
		private ImageView frist_imv;
		private TextView frist_tv;
		private LinearLayout other_ll;
		private ImageView other_imv;
		private TextView other_tv;
	}

}
