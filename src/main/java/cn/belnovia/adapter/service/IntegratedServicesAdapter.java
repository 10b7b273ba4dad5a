package cn.belnovia.adapter.service;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.belnovia.App;
import cn.belnovia.R;
import cn.belnovia.activity.service.ServiceDetailActivity;
import cn.belnovia.model.service.Category;
import cn.belnovia.model.service.CategoryList;
import cn.belnovia.view.MyGridView;

import java.util.List;

/**
 * Expandable list of service categories. Each group has one child row, which is a grid of all that
 * group's categories.
 */
public class IntegratedServicesAdapter extends BaseExpandableListAdapter {
	private  Context context;
	private  Category[] parents;
	private  double lon, lat;
	
	public  IntegratedServicesAdapter(Context context,Category[]categorys,double lon, double lat){
		this.context=context;
		parents=categorys;
		this.lon=lon;
		this.lat=lat;
	}
	/**
	 * The click handler reads lon and lat when the click happens, so new values take effect
	 * without rebinding the rows.
	 */
	public void setLoction(double lon,double lat){
		this.lon=lon;
		this.lat=lat;
	}

	@Override
	public CategoryList getChild(final int groupPosition, final int childPosition) {
		return parents[groupPosition].getCategoryList().get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Always 1, because all of a group's categories share a single grid child. getChild and
		// getChildId still index by childPosition.
		return 1;
	}

	@Override
	public View getChildView(final int groupPosition, int ChildPosition, boolean b, View view,
			ViewGroup gv) {
		// A fresh view is inflated on every call and the recycled view is ignored, so each
		// expansion builds a new grid adapter.
		view=LayoutInflater.from(context).inflate(R.layout.childitem, null);
		MyGridView gridchild=(MyGridView) view.findViewById(R.id.GridView_toolbar);
		ChildGridView gridview=new ChildGridView(context,parents[groupPosition].getCategoryList());
		gridchild.setAdapter(gridview);
		gridchild.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				// 0,0 on both axes counts as "no location yet". The user sees a toast and no
				// detail screen opens.
				if(lat==0 && lon==0){
					App.showToast("定位中");
				} else {
					List<CategoryList>childs=  parents[groupPosition].getCategoryList();
					// Entries with an empty id do nothing when tapped.
					if (!childs.isEmpty() 
							&& !TextUtils.isEmpty(childs.get(position).getId())){
						Intent intent=new Intent(context, ServiceDetailActivity.class);
						intent.putExtra("orgTagName",childs.get(position).getTitle());
						intent.putExtra("categoryTag",childs.get(position).getId());
						// orgType is always "4" here. The coordinates go as strings built by
						// concatenation, e.g. 116.4 becomes "116.4".
						intent.putExtra("orgType", "4");
						intent.putExtra("lat",lat+"");
				        intent.putExtra("lon",lon+"");
				        context.startActivity(intent);
				        
					}
				}
			}
		
		});
		return view;
	}

	@Override
	public Category getGroup(int groupPosition) {
		return parents[groupPosition];
	}

	@Override
	public int getGroupCount() {
		return parents.length;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean b, View view, ViewGroup gv) {
		view =  LayoutInflater.from(context).inflate(R.layout.parentitem, null);
		TextView textview=(TextView) view.findViewById(R.id.text_parent);
		View divider=view.findViewById(R.id.divider);
		textview.setText(parents[groupPosition].getTitle());
		// Only the first group shows the divider.
		if(groupPosition==0){
			divider.setVisibility(View.VISIBLE);
		}else {
			divider.setVisibility(View.GONE);
		}
		return view;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	
	

	class ChildGridView extends BaseAdapter {
		private List<CategoryList> list;
		private Context context;
		
		
	    ChildGridView(Context context,List<CategoryList> list){
	    	this.context=context;
	    	this.list=list;
        }
        @Override
        public int getCount() {
	        return list.size();
        }

        @Override
        public CategoryList getItem(int position) {
	        return list.get(position);
        }

        @Override
        public long getItemId(int position) {
	        return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
	        view=LayoutInflater.from(context).inflate(R.layout.gridview_item_service, null);
	        CategoryList child=	list.get(position);
	        TextView textview=(TextView) view.findViewById(R.id.ItemText);
	        textview.setText(child.getTitle());
	        ImageView itemImage=(ImageView) view.findViewById(R.id.ItemImage);
	        // Cells are square at a quarter of the screen width; for example, 1080 px wide gives
	        // 270 × 270.
	        int width=(int)App.screenW/4;
	        view.setLayoutParams(new AbsListView.LayoutParams(width, width));
			// -2 表示没有图标资源
			if(child.getResource()!=-2){
				// getResource() is used as a drawable resource id. Any value other than -2 must be
				// a valid id, or the lookup throws.
				itemImage.setBackgroundDrawable(context.getResources().getDrawable(child.getResource()));
			}
	        return view;
        }
        
    }
	
}
