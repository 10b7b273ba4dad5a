/*
 * Fills the rows of the user's own supply and demand list from SupplyNeed items, keeping a
 * ViewHolder in each row's tag. getView binds the name, avatar, cover image, content and call
 * button. It then draws either the active layout with discussion and recommendation counts or,
 * when the status is LOCKED, a grayed deleted layout. Taps open the detail screen, a user profile,
 * the image viewer, the dialer, the share screen or the delete prompt. The detail screen and image
 * viewer get their data through static fields set just before startActivity, and the context must
 * be an Activity for the delete prompt.
 */
package cn.belnovia.adapter.market;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.belnovia.App;
import cn.belnovia.R;
import cn.belnovia.activity.ImageViewActivity;
import cn.belnovia.activity.contact.AlertDialog_HX;
import cn.belnovia.activity.contact.FCPublishActivity;
import cn.belnovia.activity.index.UserInfoActivity;
import cn.belnovia.activity.market.MarketDetailActivity;
import cn.belnovia.manager.market.MarketManager;
import cn.belnovia.model.market.ChatMsgRecord;
import cn.belnovia.model.market.CommendResp;
import cn.belnovia.model.market.SupplyNeed;
import cn.belnovia.utils.DateUtils;
import cn.belnovia.utils.ImageUtils;

import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

public class MySupNeedFragmentAdapter extends BaseAdapter {
	/**
	 * Held by reference; click listeners capture the position at bind time and look the item up
	 * here only when tapped.
	 */
	private List<SupplyNeed> list;
	
	private Context context;


	public MySupNeedFragmentAdapter(Context context, List<SupplyNeed> objects) {
		list = objects;
		this.context = context;
	}
	
	

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// View lookups run once per inflated row and the holder is stored as its tag. Rows passed
		// back as convertView reuse that holder, so each visibility, color and listener below must
		// be set on every call, or a recycled row keeps what the previous item left.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_frag_subneedmarket, null);
			viewHolder = new ViewHolder();
			viewHolder.countIconLL = (LinearLayout) convertView
					.findViewById(R.id.countIconLL);
			viewHolder.textView_name = (TextView) convertView
					.findViewById(R.id.textView_name);

			viewHolder.textView_time = (TextView) convertView
					.findViewById(R.id.textView_time);
			viewHolder.textView_location = (TextView) convertView
					.findViewById(R.id.textView_location);
			viewHolder.imageView_type_icon = (ImageView) convertView
					.findViewById(R.id.imageView_type_icon);

			// The cover image, image count, content text and call button sit inside the included
			// linearLayout_2_m, so they are looked up from that view rather than from the row
			// root.
			View includeView = convertView
					.findViewById(R.id.linearLayout_2_m);
			viewHolder.textView_count_image = (TextView) includeView
					.findViewById(R.id.textView_count_image);
			viewHolder.textView_content = (TextView) includeView
					.findViewById(R.id.textView_content);
			viewHolder.textView_marketTel = (TextView) includeView
					.findViewById(R.id.textView_marketTel);

			viewHolder.imageView_cover = (ImageView) includeView
					.findViewById(R.id.imageView_cover);
			viewHolder.imgListRL = (RelativeLayout)includeView
					.findViewById(R.id.imgListRL);

			viewHolder.imageView_avatar = (ImageView) convertView
					.findViewById(R.id.imageView_avatar);
			viewHolder.imageView_name_icon = (ImageView) convertView
					.findViewById(R.id.imageView_name_icon);

			viewHolder.imageView_icon1 = (ImageView) convertView
					.findViewById(R.id.imageView_icon1);
			viewHolder.textView_new_count = (TextView) convertView
					.findViewById(R.id.textView_new_count);
			viewHolder.imageView_red = (ImageView) convertView
					.findViewById(R.id.imageView_red);
			
			viewHolder.imageView_icon2 = (ImageView) convertView
					.findViewById(R.id.imageView_icon2);
			viewHolder.textView_new_count2 = (TextView) convertView
					.findViewById(R.id.textView_new_count2);
			viewHolder.imageView_red2 = (ImageView) convertView
					.findViewById(R.id.imageView_red2);
			viewHolder.imageView_turn = (LinearLayout) convertView
					.findViewById(R.id.imageView_turn);
			viewHolder.imageView_del = (LinearLayout) convertView
					.findViewById(R.id.imageView_del);
			
			viewHolder.ll_bg = (LinearLayout) convertView.findViewById(R.id.ll_bg);
			viewHolder.linearLayout_3 = (RelativeLayout) convertView.findViewById(R.id.linearLayout_3);
			viewHolder.textView_delete_reason= (TextView) convertView.findViewById(R.id.textView_delete_reason);
			convertView.setTag(viewHolder);
		 } else {
			 viewHolder = (ViewHolder) convertView.getTag();
		 }
		
		//跳转相关供需详细页面
		convertView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,MarketDetailActivity.class);
				MarketManager.supplyNeed = list.get(position);
				context.startActivity(intent);
				
			}
		});
		
		viewHolder.imageView_turn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				clickSendBelnoViaQuan(position);
				
			}
		});
		
		// The delete button shows only on items whose userId equals the logged-in account. It is
		// hidden otherwise, so a listener left from a recycled row cannot be reached.
		if(list.get(position).getUserId().equals(App.getUserinfo().getAccount())){
			viewHolder.imageView_del.setVisibility(View.VISIBLE);
			viewHolder.imageView_del.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					clickDeleteTopic(position);
				}
			});
		}else{
			viewHolder.imageView_del.setVisibility(View.GONE);
		}
		/**填充数据*/
		final SupplyNeed supplyNeed = list.get(position);
		// getName shows the localized "me" string instead of the poster's name on the user's own
		// items.
		viewHolder.textView_name.setText(getName(supplyNeed));
		
		viewHolder.textView_name.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(supplyNeed!=null&&!TextUtils.isEmpty(supplyNeed.getUserId())){
					context.startActivity(new Intent(context,UserInfoActivity.class).putExtra("id", supplyNeed.getUserId()));
				}
			}
		});
		viewHolder.imageView_avatar.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(supplyNeed!=null&&!TextUtils.isEmpty(supplyNeed.getUserId())){
					context.startActivity(new Intent(context,UserInfoActivity.class).putExtra("id", supplyNeed.getUserId()));
				}
			}
		});
		viewHolder.textView_location.setText(supplyNeed.getAreaName());
		String path = ImageUtils.imageUrlToScale(supplyNeed.getHeadImg(), ImageUtils.ScaleType.T80x80);
		if (path.contains("/storage")) {
			App.imageLoader.displayImage("file://" + path, viewHolder.imageView_avatar, ImageUtils.getDisplayImageOptions(R.drawable.bg_head_b, 5));
		}else{
			App.imageLoader.displayImage(path, viewHolder.imageView_avatar, ImageUtils.getDisplayImageOptions(R.drawable.bg_head_b, 5));
		}
		viewHolder.textView_time.setText(DateUtils.FormateDate(supplyNeed.getTime()));

		if ("supply".equals(supplyNeed.getType())) {
			//设置左边icon
			viewHolder.imageView_type_icon
					.setBackgroundResource(R.drawable.icon_type_gong);
		} else {
			viewHolder.imageView_type_icon
					.setBackgroundResource(R.drawable.icon_type_xu);
		}

		// A null or empty image array hides the whole image area. One image shows the cover
		// without a count, and its click listener is removed so a recycled row does not keep the
		// viewer. Two or more show the count text (three images give 共3张), and tapping the cover
		// opens ImageViewActivity with all images passed through its static setter.
		if (supplyNeed.getImgs() != null && supplyNeed.getImgs().length > 0 ) {
			handleMsgTypeImage(supplyNeed.getImgs()[0], viewHolder.imageView_cover);
			if(supplyNeed.getImgs().length > 1){
				viewHolder.textView_count_image.setText("共" + supplyNeed.getImgs().length + "张");
				viewHolder.imageView_cover.setVisibility(View.VISIBLE);
				viewHolder.textView_count_image.setVisibility(View.VISIBLE);
				viewHolder.imgListRL.setVisibility(View.VISIBLE);
				viewHolder.imageView_cover.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context,ImageViewActivity.class);
						
						ImageViewActivity.setArrImages(supplyNeed.getImgs());
						context.startActivity(intent);
					}
				});
				
			}
			else{
				viewHolder.textView_count_image.setVisibility(View.GONE);
				viewHolder.imgListRL.setVisibility(View.VISIBLE);
				viewHolder.imageView_cover.setVisibility(View.VISIBLE);
				viewHolder.imageView_cover.setOnClickListener(null);
				viewHolder.imageView_cover.setClickable(false);
			}
		}else{
			viewHolder.imgListRL.setVisibility(View.GONE);
			viewHolder.imageView_cover.setVisibility(View.GONE);
			viewHolder.textView_count_image.setVisibility(View.GONE);
		}
		// The content text is my_sup or my_need formatted with the message, chosen by whether the
		// type is "supply".
		if ("supply".equals(supplyNeed.getType())) {
			viewHolder.textView_content.setText(context.getString(R.string.my_sup,supplyNeed.getMsg()));
		}else{
			viewHolder.textView_content.setText(context.getString(R.string.my_need,supplyNeed.getMsg()));
		}
		
		// The first four characters get the txt_gray tint. Shorter text stays plain, because a
		// span ending past the text length would throw.
		if(viewHolder.textView_content.getText().length() >= 4){
			SpannableStringBuilder style_content = new SpannableStringBuilder(viewHolder.textView_content.getText());
			style_content.setSpan(new ForegroundColorSpan(context.getResources().getColor(
					R.color.txt_gray)), 0, 4,
					Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			viewHolder.textView_content.setText(style_content);
		}

		
		/**电话按钮状态：可拨打／不可点(银灰色)*/
		if(supplyNeed.getPhoneStatus()==0){
			// Phone status 0 gives the gray disabled button with clicks off. Any other value
			// enables it with a listener that opens the dialer prefilled with the item's phone;
			// ACTION_DIAL does not place the call itself.
			viewHolder.textView_marketTel.setBackgroundResource(R.drawable.icon_market_tel_disable);
			viewHolder.textView_marketTel.setEnabled(false);
		}else{
			viewHolder.textView_marketTel.setEnabled(true);
			viewHolder.textView_marketTel.setBackgroundResource(R.drawable.market_tel_selector);
			viewHolder.textView_marketTel.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Uri uri = Uri.parse("tel:" + supplyNeed.getPhone());
					Intent intent = new Intent(Intent.ACTION_DIAL, uri);
					context.startActivity(intent);
				}
			});
		}
		
		MarketManager.setMemberTypeIcon(viewHolder.imageView_name_icon, supplyNeed.getMemberType());
		// Any status other than LOCKED uses the active layout. Colors and visibilities are set
		// again here because a recycled row may have been grayed for a LOCKED item.
		if(!"LOCKED".equals(supplyNeed.getStatus())){
			viewHolder.countIconLL.setVisibility(View.VISIBLE);
			//局部文字显示颜色
			viewHolder.textView_delete_reason.setVisibility(View.GONE);
			viewHolder.imageView_turn.setVisibility(View.VISIBLE);
			viewHolder.textView_location.setTextColor(context.getResources().getColor(R.color.c_999999));
			viewHolder.textView_time.setTextColor(context.getResources().getColor(R.color.c_999999));
			viewHolder.textView_name.setTextColor(context.getResources().getColor(R.color.c_448aca));
			//我的供需: 讨论(右边/含头像)
			if(getTotalTalkCount(supplyNeed.getChatMsgRecordByIdMapList())>1){
				viewHolder.textView_new_count2.setText(supplyNeed.getChatMsgRecordByIdMapList().size()+"");
			}else if(supplyNeed.getRepCount()>0){
				viewHolder.textView_new_count2.setText(supplyNeed.getRepCount()+"");
			}else{
				viewHolder.textView_new_count2.setText(supplyNeed.getChatMsgRecordByIdMapList().size()+"");
			}
			//我的供需: 推荐(左边/无头像)
			if(supplyNeed.getRecommendList().size()>1){
				// Recommendation count: a list of two or more shows its size. Otherwise a positive
				// sysRecommendCount wins; otherwise a one-entry list shows 1; otherwise "0".
				// Example: list size 1 with sysRecommendCount 3 shows "3".
				viewHolder.textView_new_count.setText(supplyNeed.getRecommendList().size()+"");
				if(supplyNeed.isHaveUpdateRecommend()){
					viewHolder.imageView_red.setVisibility(View.VISIBLE);
				}else{
					viewHolder.imageView_red.setVisibility(View.INVISIBLE);
				}
			}else if(supplyNeed.getSysRecommendCount() > 0){
				viewHolder.textView_new_count.setText(supplyNeed.getSysRecommendCount()+"");
				if(supplyNeed.isHaveUpdateRecommend()){
					viewHolder.imageView_red.setVisibility(View.VISIBLE);
				}else{
					viewHolder.imageView_red.setVisibility(View.INVISIBLE);
				}
			}
			else if(supplyNeed.getRecommendList().size()>0){
				viewHolder.textView_new_count.setText(supplyNeed.getRecommendList().size()+"");
				if(supplyNeed.isHaveUpdateRecommend()){
					viewHolder.imageView_red.setVisibility(View.VISIBLE);
				}else{
					viewHolder.imageView_red.setVisibility(View.INVISIBLE);
				}
			}else{
				viewHolder.imageView_red.setVisibility(View.GONE);
				viewHolder.textView_new_count.setText("0");
			}
			//我的供需: 讨论(右边/含头像)
			if(haveUpdateReply(supplyNeed.getChatMsgRecordByIdMapList())){
				// The right-hand red dot shows when MarketDetailActivity.getUnderReadCount finds
				// unread messages in any list of the map.
				viewHolder.imageView_red2.setVisibility(View.VISIBLE);
			}else{
				viewHolder.imageView_red2.setVisibility(View.GONE);
			}
			//我的供需: 推荐(左边/无头像)
			if(supplyNeed.isHaveUpdateRecommend()){
				// This sets imageView_red again from isHaveUpdateRecommend. Its state is therefore
				// VISIBLE or INVISIBLE whatever the count branch above chose, until the type check
				// below.
				viewHolder.imageView_red.setVisibility(View.VISIBLE);
			}else{
				viewHolder.imageView_red.setVisibility(View.INVISIBLE);
			}
			//供应类型不显示推荐
			if ("supply".equals(supplyNeed.getType())) {
				// Supply items hide the recommendation count, dot and icon. Demand items show the
				// count and icon and keep the dot state just set.
				viewHolder.textView_new_count.setVisibility(View.GONE);
				viewHolder.imageView_red.setVisibility(View.GONE);
				viewHolder.imageView_icon1.setVisibility(View.GONE);
			}else{
				viewHolder.textView_new_count.setVisibility(View.VISIBLE);
				viewHolder.imageView_red.setVisibility(viewHolder.imageView_red.getVisibility());
				viewHolder.imageView_icon1.setVisibility(View.VISIBLE);
			}
		}else{
			//已经删除的显示信息
			viewHolder.countIconLL.setVisibility(View.GONE);
			// LOCKED items show the removal message and hide the counters and share button. They
			// also gray the name, time, location and the whole content text, which replaces the
			// four-character tint applied above.
			viewHolder.textView_delete_reason.setVisibility(View.VISIBLE);
			viewHolder.imageView_turn.setVisibility(View.GONE);
			viewHolder.textView_delete_reason.setText("已删除："+supplyNeed.getRemoveMsg());
			//相关局部文字显示颜色改为灰色
			viewHolder.textView_location.setTextColor(context.getResources().getColor(
					R.color.c_dfdfdf));
			viewHolder.textView_time.setTextColor(context.getResources().getColor(
					R.color.c_dfdfdf));
			viewHolder.textView_name.setTextColor(context.getResources().getColor(
					R.color.c_dfdfdf));
			//相关按钮设置为不可点击
			viewHolder.textView_marketTel.setEnabled(false);
			SpannableStringBuilder style_content2 = new SpannableStringBuilder(viewHolder.textView_content.getText());
			style_content2
					.setSpan(new ForegroundColorSpan(context.getResources().getColor(
							R.color.c_dfdfdf)), 0, viewHolder.textView_content.getText().length(),
							Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			viewHolder.textView_content.setText(style_content2);
			//相关图标换为灰色
			MarketManager.setMemberTypeIcon(viewHolder.imageView_name_icon, supplyNeed.getMemberType(),true);
			// Type icons switch to their disabled variants; a type that is neither "supply" nor
			// "demand" keeps the icon set earlier.
			if(supplyNeed.getType().equals("supply")){
				viewHolder.imageView_type_icon.setBackgroundResource(R.drawable.icon_type_gong_disable);
			}else if(supplyNeed.getType().equals("demand")){
				viewHolder.imageView_type_icon.setBackgroundResource(R.drawable.icon_type_xu_disable);
			}
			// Tapping a LOCKED row opens the delete prompt, replacing the detail-screen listener
			// set at the top of getView.
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					clickDeleteTopic(position);
				}
			});
		}
		return convertView;
	}
	
	private void handleMsgTypeImage(String src, ImageView v){
		if (!TextUtils.isEmpty(src)) {
			File f = new File(src);
			if (f.exists()) {
				App.imageLoader.displayImage("file:///" + src,
						v,
						ImageUtils.getDisplayImageOptions( R.drawable.default_image, true, true, ImageScaleType.IN_SAMPLE_INT));
			} else {
				App.imageLoader.displayImage(src,
						v,
						ImageUtils.getDisplayImageOptions( R.drawable.default_image, true, true, ImageScaleType.IN_SAMPLE_INT));

			}

		}
	}
	
	/**
	 * 判断是否有未读讨论*/
	private boolean haveUpdateReply(Map<String, List<ChatMsgRecord>> mapRecord){
		
		// Returns true at the first entry whose list has unread messages; an empty map gives
		// false. The map must not be null, since entrySet is called on it directly.
		Iterator<Entry<String, List<ChatMsgRecord>>> iter = mapRecord.entrySet().iterator();
		
		while (iter.hasNext()) {
			Entry<String, List<ChatMsgRecord>> entry = iter.next();
			@SuppressWarnings("unused")
			String key = entry.getKey();
			List<ChatMsgRecord> val = entry.getValue();
			if(MarketDetailActivity.getUnderReadCount(val)>0){
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * 判断是否有未读推荐*/
	@SuppressWarnings("unused")
	private boolean haveUpdateRecommend(List<CommendResp> commendResps){
		
		for (int i = 0; i < commendResps.size(); i++) {
			if(commendResps.get(i).getReaded().equals("1")){
				return true;
			}
		}
		
		return false;
		
	}
	
	/**
	 * Sums message counts over all lists in the map, so lists of sizes 2 and 3 give 5. A null map
	 * gives 0, and null lists add nothing.
	 */
	private int getTotalTalkCount(Map<String, List<ChatMsgRecord>> mapRecord){
		
		int total = 0;
		
		if(mapRecord==null||mapRecord.entrySet()==null){
			return 0;
		}
		
		Iterator<Entry<String, List<ChatMsgRecord>>> iter = mapRecord.entrySet().iterator();
		
		while (iter.hasNext()) {
			Entry<String, List<ChatMsgRecord>> entry = iter.next();
			@SuppressWarnings("unused")
			String key = entry.getKey();
			List<ChatMsgRecord> val = entry.getValue();
			
			if(val!=null){
				total +=val.size();
			}
			
		}
		
		return total;
		
	}
	
	/**
	 * Cached view references for one row, created once per inflated row and kept in its tag.
	 */
	class ViewHolder {
		LinearLayout countIconLL;
		TextView textView_name;
		TextView textView_count_image;
		TextView textView_location;

		TextView textView_time;
		TextView textView_new_count;
		TextView textView_new_count2;
		
		TextView textView_content;
		TextView textView_marketTel;
		TextView textView_delete_reason;
		
		ImageView imageView_cover;
		ImageView imageView_type_icon;
		ImageView imageView_name_icon;
		ImageView imageView_avatar;
		ImageView imageView_icon1;
		ImageView imageView_red;
		ImageView imageView_icon2;
		ImageView imageView_red2;
		
		LinearLayout imageView_turn;
		LinearLayout imageView_del;
		LinearLayout ll_bg;
		RelativeLayout linearLayout_3;
		RelativeLayout imgListRL;
		
	}
	/**
	 * 点击删除事件
	 */
	public void clickDeleteTopic(final int position) {

		((Activity)context).startActivityForResult(
				new Intent(context, AlertDialog_HX.class)
				.putExtra("titleIsCancel", true)
						.putExtra("msg", context.getString(R.string.del_info))
						.putExtra("position", position)
						.putExtra("cancel", true),
						999);
		
	}
	
	/**
	 * Opens FCPublishActivity prefilled with the item's message and its image paths, copied into
	 * an ArrayList for the Intent extra. A null or empty image array sends an empty list.
	 */
	public void clickSendBelnoViaQuan(int position){
		
		String[] imgs = list.get(position).getImgs();
		ArrayList<String> imagepaths = new ArrayList<String>();
		if (imgs != null && imgs.length > 0) {
			for (String s : imgs) {
				imagepaths.add(s);
			}
		}
		Intent intent = new Intent(context, FCPublishActivity.class);
		intent.putExtra("imagepaths", imagepaths);
		intent.putExtra("content", list.get(position).getMsg());
		context.startActivity(intent);
		
	}
		
	/**我自己的账号与名字（缓存）**/	
	private String myAccount;
	private String myName;
	/**
	 * Resolves the name shown on a row. The account and the "me" string are read on the first call
	 * that finds myAccount empty, then cached. Items posted by that account show "me", all others
	 * show their own name.
	 */
	private String getName(SupplyNeed sn){
		if(TextUtils.isEmpty(myAccount)){
			myAccount = App.getUserinfo().getAccount();
			myName = context.getString(R.string.me);
		}
		return myAccount.equals(sn.getUserId()) ? myName : sn.getName();
	}

}
