package cn.belnovia.adapter.market;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.belnovia.App;
import cn.belnovia.R;
import cn.belnovia.activity.market.SupNeedMarketActivity;
import cn.belnovia.manager.market.MarketManager;
import cn.belnovia.model.market.SupplyNeed;
import cn.belnovia.utils.ImageUtils;

import java.util.List;

/**
 * @Description: 供需市场列表适配
 */
public class SupNeedMarketAdapter extends ArrayAdapter<SupplyNeed>
{
	private Context context;

	private LayoutInflater inflater;

	private int resource;

	/**
	 * Cached by getName on first use, so the account is looked up once and not on every row.
	 */
	private String myAccount;
	private String myName;

	/**
	 * context must be a SupNeedMarketActivity, because getView casts it to that type to attach
	 * click listeners. Any other Context throws ClassCastException on the first bind.
	 */
	public SupNeedMarketAdapter(Context context, int resource,
			List<SupplyNeed> objects)
	{
		super(context, resource, objects);
		this.context = context;
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.resource = resource;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View view;
		final ViewHolder holder;
		if (convertView == null)
		{
			view = inflater.inflate(resource, null);

			holder = new ViewHolder();
			holder.rl_bg = (RelativeLayout) view.findViewById(R.id.rl_bg);
			holder.type = (TextView) view.findViewById(R.id.type);
			holder.marketTel = (TextView) view
					.findViewById(R.id.textView_marketTel);
			holder.nickName = (TextView) view.findViewById(R.id.nickName);
			holder.userType = (TextView) view.findViewById(R.id.userType);
			holder.areaName = (TextView) view.findViewById(R.id.areaName);
			View includeView = view.findViewById(R.id.msgLL);
			holder.imgList = (ImageView) includeView
					.findViewById(R.id.imageView_cover);
			holder.msg = (TextView) includeView
					.findViewById(R.id.textView_content);
			holder.imgListRL = (RelativeLayout) includeView
					.findViewById(R.id.imgListRL);
			holder.ll_bg = (LinearLayout) includeView
					.findViewById(R.id.ll_bg);
			holder.imageCount = (TextView) includeView
					.findViewById(R.id.textView_count_image);
			view.setTag(holder);
		} else
		{
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}
		SupplyNeed supplyNeed = getItem(position);
		holder.areaName.setText(supplyNeed.getAreaName());
		holder.nickName.setText(getName(supplyNeed));
		// The activity handles the click. The tag carries this row's item so the handler knows
		// which entry was tapped, even though the view is recycled.
		holder.nickName.setOnClickListener((SupNeedMarketActivity) context);
		holder.nickName.setTag(supplyNeed);

		MarketManager.setMemberTypeIcon(holder.userType,
				supplyNeed.getMemberType());

		if ("supply".equals(supplyNeed.getType()))
		{
			holder.type.setBackgroundResource(R.drawable.icon_type_gong);
			holder.msg.setText(context.getString(R.string.my_sup,
					supplyNeed.getMsg()));
			
		} else
		{
			holder.type.setBackgroundResource(R.drawable.icon_type_xu);
			holder.msg
					.setText(context.getString(R.string.my_need, supplyNeed.getMsg()));
		}
		// Tints the first 4 characters gray. It only runs when the text has at least 4 characters,
		// because a span ending at 4 past the end of the text throws.
		if(holder.msg.getText().length() >= 4){
			 SpannableStringBuilder style = new SpannableStringBuilder(holder.msg.getText());
			// 设置前4个字的文字颜色
			style.setSpan(new ForegroundColorSpan(context.getResources().getColor(
					R.color.txt_gray)), 0, 4,
					Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			holder.msg.setText(style); 
		}

		//电话 0 表示没有电话
		holder.marketTel.setEnabled(supplyNeed.getPhoneStatus()!=0);
		// The tag and listener are set even when the view is disabled, so a recycled row never
		// keeps the previous item.
		holder.marketTel.setTag(supplyNeed);
		holder.marketTel.setOnClickListener((SupNeedMarketActivity) context);

		// getImgs() must not be null. An empty array hides the whole image block.
		if (supplyNeed.getImgs().length > 0)
		{
			holder.imgListRL.setVisibility(View.VISIBLE);

			// The count label appears only for two or more images; for example, 3 images shows the
			// imagecount text with 3.
			if (supplyNeed.getImgs().length > 1)
			{
				holder.imageCount.setVisibility(View.VISIBLE);
				holder.imageCount.setText(context.getString(
						R.string.imagecount, supplyNeed.getImgs().length));
			} else
			{
				holder.imageCount.setVisibility(View.GONE);
			}
			String path = ImageUtils.imageUrlToScale(
					supplyNeed.getImgs()[0], ImageUtils.ScaleType.T180x180);
			if (path.contains("/storage"))
				App.imageLoader.displayImage("file://" + path,
						holder.imgList, ImageUtils
								.getDisplayImageOptions(R.drawable.bg_dt_photo));
			else
				App.imageLoader
						.displayImage(
								path,
								holder.imgList,
								ImageUtils
										.getDisplayImageOptions(R.drawable.bg_dt_photo));
			holder.imgList.setTag(supplyNeed);
			holder.imgList.setOnClickListener((SupNeedMarketActivity) context);
		} else
		{
			holder.imgListRL.setVisibility(View.GONE);
		}
		return view;
	}
	
	/**
	 * Returns the localized "me" string when the item belongs to the logged-in account, and the
	 * poster's name otherwise. The account is read again only while the cached value is empty.
	 */
	private String getName(SupplyNeed sn)
	{
		if (TextUtils.isEmpty(myAccount))
		{
			myAccount = App.getUserinfo().getAccount();
			myName = context.getString(R.string.me);
		}
		return (myAccount.equals(sn.getUserId())) ? myName : sn.getName();
	}

	class ViewHolder
	{
		RelativeLayout rl_bg;
		TextView type;
		TextView nickName;
		TextView userType;
		TextView areaName;
		TextView msg;
		ImageView imgList;
		TextView marketTel;
		RelativeLayout imgListRL;
        LinearLayout ll_bg;
		TextView imageCount;
	}
}
