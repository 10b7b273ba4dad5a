package cn.belnovia.adapter.service;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.belnovia.App;
import cn.belnovia.R;
import cn.belnovia.model.service.CategoryList;
import cn.belnovia.utils.ImageUtils;
import cn.belnovia.view.smartimage.SmartImageView;

import java.util.ArrayList;
import java.util.List;

public class CategoryListAdapter extends BaseAdapter
{
	private List<CategoryList> mInfos = new ArrayList<CategoryList>();
	private LayoutInflater mInflater;
	private String mtype;
	
	/**
	 * A null list becomes an empty one, so getCount returns 0 instead of throwing. A non-null list
	 * is kept by reference, not copied.
	 */
	public CategoryListAdapter(Context context, List<CategoryList> Categorys,String type)
	{
		mtype = type;
		if (Categorys != null)
		{
			mInfos = Categorys;
		} else
		{
			mInfos = new ArrayList<CategoryList>();
		}
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount()
	{
		return mInfos.size();
	}

	@Override
	public CategoryList getItem(int position)
	{
		return mInfos.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder;
		if (convertView == null)
		{
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.gridview_item, null);
			holder.name = (TextView) convertView.findViewById(R.id.ItemText);
			holder.ItemImage = (SmartImageView) convertView.findViewById(R.id.ItemImage);
			convertView.setTag(holder);
		} else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		CategoryList info = getItem(position);
		// Titles longer than 4 characters are cut to the first 4; for example, a 6-character title
		// shows characters 0 to 3. getTitle must not return null.
		if(info.getTitle().length()>4){
			holder.name.setText(info.getTitle().substring(0, 4));
		}else{
			holder.name.setText(info.getTitle());
		}
	
		// Type "4" loads the logo directly with its own placeholder. Every other type passes mtype
		// to showDefaultHeadImage, which picks the image.
		if("4".equals(mtype)){
			App.imageLoader.displayImage(ImageUtils.imageUrlToScale(info.getLogo(), ImageUtils.ScaleType.T160x160),
					holder.ItemImage,
					ImageUtils.getDisplayImageOptions(R.drawable.bg_qiyehead_b, 5));
		}
		else{		
			App.getInstance().showDefaultHeadImage(mtype,
					ImageUtils.imageUrlToScale(info.getLogo(), ImageUtils.ScaleType.T160x160), holder.ItemImage);
		}
 
		return convertView;
	}
	
	static class  ViewHolder {
		TextView name;
		SmartImageView ItemImage;
	}
}
