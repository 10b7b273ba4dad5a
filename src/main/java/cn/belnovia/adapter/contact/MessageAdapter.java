/*
 * Renders a conversation as MessageObj rows, each drawn in one of four sections of a single
 * layout, chosen by the row's type string and its first child MsgObj: text with an avatar, a
 * nested list of items, an image card with title and summary, or an image alone with an avatar.
 * The avatar URL and label set through setHeadImage are shared by every row and pick the
 * placeholder drawable. Taps on list items and image cards are posted to the caller's Handler as
 * message 1000. A long press on text opens a popup to copy, favourite or report the message, and
 * favouriting calls BelnoviaManager.
 */
package cn.belnovia.adapter.contact;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.belnovia.App;
import cn.belnovia.Constant;
import cn.belnovia.R;
import cn.belnovia.activity.contact.OfficialMessageActivity;
import cn.belnovia.activity.contact.ShowBitmapActivity;
import cn.belnovia.activity.index.ReportSb;
import cn.belnovia.manager.http.CommonResponse;
import cn.belnovia.manager.BelnoviaCallBack;
import cn.belnovia.manager.BelnoviaManager;
import cn.belnovia.model.contact.MessageObj;
import cn.belnovia.model.contact.MsgObj;
import cn.belnovia.utils.DateUtils;
import cn.belnovia.utils.ImageUtils;
import cn.belnovia.utils.SmileUtils;
import cn.belnovia.view.MyListView;

import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

public class MessageAdapter extends BaseAdapter {
	/**
	 * Receives what = 1000 messages carrying the tapped MsgObj in obj and the outer row position
	 * in arg1.
	 */
	private Handler mHandler;
	private List<MessageObj> list;
	private Context context;
	private LayoutInflater inflater;
	/**
	 * Already converted to the 60x60 variant by setHeadImage, so getView passes it straight to the
	 * image loader.
	 */
	private String headImageUrl;
	/**
	 * Compared against "officail" and "service" to choose the avatar placeholder; any other value,
	 * including null, falls back to bg_head_b.
	 */
	private String label;
	/**
	 * Popup state, replaced on every long press and read by that popup's button listeners to
	 * dismiss it.
	 */
	private LinearLayout ll_dialog;
	private PopupWindow pop_dialog;

	public MessageAdapter(Context context, List<MessageObj> list,
			Handler mHandler) {
		super();
		this.mHandler = mHandler;
		this.context = context;
		// The list is held by reference, not copied, and getCount reads its size each time, so
		// edits show after notifyDataSetChanged.
		this.list = list;
		this.inflater = LayoutInflater.from(context);
	}

	/**
	 * Only stores the values; rows already on screen keep their old avatar until they are redrawn.
	 */
	public void setHeadImage(String imageUrl, String label) {
		this.headImageUrl = ImageUtils.imageUrlToScale(imageUrl,
				ImageUtils.ScaleType.T60x60);
		this.label = label;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public MessageObj getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so ids change when rows are inserted or removed.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final MessageObj obj = getItem(position);
		ViewHolder holder;
		// Views are looked up once per inflated row and cached in the tag; recycled rows reuse the
		// holder, so each type branch sets the visibility of all four sections.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_messageadapter, null);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);

			holder.t1_ll_only_txt = (LinearLayout) convertView
					.findViewById(R.id.t1_ll_only_txt);
			holder.t1_tv_only_content = (TextView) convertView
					.findViewById(R.id.t1_tv_only_content);
			holder.t1_imv_head = (ImageView) convertView
					.findViewById(R.id.t1_imv_head);

			holder.t2_ll_more = (LinearLayout) convertView
					.findViewById(R.id.t2_ll_more);
			holder.t2_lv = (MyListView) convertView.findViewById(R.id.t2_lv);

			holder.t3_ll_one_bitmap_txt = (LinearLayout) convertView
					.findViewById(R.id.t3_ll_one_bitmap_txt);
			holder.t3_tv_one_title = (TextView) convertView
					.findViewById(R.id.t3_tv_one_title);
			holder.t3_imv_one_image = (ImageView) convertView
					.findViewById(R.id.t3_imv_one_image);
			holder.t3_tv_one_content = (TextView) convertView
					.findViewById(R.id.t3_tv_one_content);

			holder.t4_ll_only_bitmap = (LinearLayout) convertView
					.findViewById(R.id.t4_ll_only_bitmap);
			holder.t4_imv_only_image = (ImageView) convertView
					.findViewById(R.id.t4_imv_only_image);
			holder.t4_imv_head = (ImageView) convertView
					.findViewById(R.id.t4_imv_head);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Rows with a null or empty child list skip all binding below, including the time text.
		if (obj.getChildList() != null && obj.getChildList().size() > 0) {
			holder.tv_time.setText(DateUtils.FormateDate(obj.getTime()));
			// Type "1" shows only the first child's title, even when the list holds several items.
			if (obj.getType().equals("1")) {
				holder.t1_ll_only_txt.setVisibility(View.VISIBLE);
				holder.t2_ll_more.setVisibility(View.GONE);
				holder.t3_ll_one_bitmap_txt.setVisibility(View.GONE);
				holder.t4_ll_only_bitmap.setVisibility(View.GONE);

				String title = obj.getChildList().get(0).getTitle();
				if (!TextUtils.isEmpty(title)) {
					// Passed with the SPANNABLE buffer type so the spans returned by SmileUtils
					// are kept.
					Spannable span = SmileUtils.getSmiledText(context, title);
					holder.t1_tv_only_content.setText(span,
							TextView.BufferType.SPANNABLE);
				}
				// "officail" picks bg_jigouhead_b, "service" picks bg_qiyehead_b, anything else
				// bg_head_b.
				if ("officail".equals(label)) {
					App.imageLoader.displayImage(headImageUrl,
							holder.t1_imv_head, ImageUtils.getDisplayImageOptions(
									R.drawable.bg_jigouhead_b, 5));
				} else if ("service".equals(label)) {
					App.imageLoader.displayImage(headImageUrl,
							holder.t1_imv_head, ImageUtils.getDisplayImageOptions(
									R.drawable.bg_qiyehead_b, 5));
				} else {
					App.imageLoader.displayImage(headImageUrl,
							holder.t1_imv_head, ImageUtils.getDisplayImageOptions(
									R.drawable.bg_head_b, 5));
				}
				// 长按事件
				holder.t1_tv_only_content.setOnLongClickListener(onlytxt_longclick);
				MsgObj msg = obj.getChildList().get(0);
				holder.t1_tv_only_content.setTag(R.id.tag_data, msg);
				
			} else if (obj.getType().equals("2")) {
				final List<MsgObj> msgObjList = obj.getChildList();
				holder.t1_ll_only_txt.setVisibility(View.GONE);
				holder.t2_ll_more.setVisibility(View.VISIBLE);
				holder.t3_ll_one_bitmap_txt.setVisibility(View.GONE);
				holder.t4_ll_only_bitmap.setVisibility(View.GONE);

				// A fresh inner adapter is built on every bind of a type "2" row.
				MsgType2Adapter msgType2Adapter = new MsgType2Adapter(context,
						msgObjList);
				holder.t2_lv.setAdapter(msgType2Adapter);
				// arg2 indexes the captured msgObjList while position is the outer row, so a tap
				// on the third item of row 4 sends obj = msgObjList.get(2) and arg1 = 4.
				holder.t2_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					private Message msg;

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						MsgObj msgObj = msgObjList.get(arg2);
						if (msgObj != null) {
							msg = new Message();
							msg.what = 1000;
							msg.obj = msgObj;
							msg.arg1 = position;
							mHandler.sendMessage(msg);
						}
					}
				});
			} else if (obj.getType().equals("3")) {
				holder.t1_ll_only_txt.setVisibility(View.GONE);
				holder.t2_ll_more.setVisibility(View.GONE);
				final MsgObj msgObj = obj.getChildList().get(0);
				if (TextUtils.isEmpty(msgObj.getTitle())) {
					holder.t3_ll_one_bitmap_txt.setVisibility(View.GONE);
					holder.t4_ll_only_bitmap.setVisibility(View.VISIBLE);
					if ("officail".equals(label)) {
						App.imageLoader.displayImage(headImageUrl,
								holder.t4_imv_head, ImageUtils.getDisplayImageOptions(
										R.drawable.bg_jigouhead_b, 5));
					} else if ("service".equals(label)) {
						App.imageLoader.displayImage(headImageUrl,
								holder.t4_imv_head, ImageUtils.getDisplayImageOptions(
										R.drawable.bg_qiyehead_b, 5));
					} else {
						App.imageLoader.displayImage(headImageUrl,
								holder.t4_imv_head, ImageUtils.getDisplayImageOptions(
										R.drawable.bg_head_b, 5));
					}
					// The image-only view stretches the 480x480 variant to fit exactly, while the
					// card below uses ImageScaleType.NONE.
					ImageUtils.showImageView(holder.t4_imv_only_image,
							ImageUtils.imageUrlToScale(msgObj.getImage(),
									ImageUtils.ScaleType.T480x480) ,
							ImageUtils.getDisplayImageOptions(R.drawable.bg_dt_photo_3,
									ImageScaleType.EXACTLY_STRETCHED));
					holder.t4_imv_only_image
							.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// The unscaled image URL is sent under both "imagepath" and
									// "imageUrl"; "type" carries the title, which in this branch
									// is null or empty.
									Intent intent = new Intent(context,
											ShowBitmapActivity.class);
									intent.putExtra("imagepath",
											msgObj.getImage());
									intent.putExtra("msgId", msgObj.getMsgId());
									intent.putExtra("type", msgObj.getTitle());
									intent.putExtra("imageUrl",
											msgObj.getImage());
									context.startActivity(intent);
								}
							});
				} else {
					holder.t4_ll_only_bitmap.setVisibility(View.GONE);
					holder.t3_ll_one_bitmap_txt.setVisibility(View.VISIBLE);
					holder.t3_tv_one_content.setText(msgObj.getSummary());
					ImageUtils.showImageView(holder.t3_imv_one_image,
							ImageUtils.imageUrlToScale(msgObj.getImage(),
									ImageUtils.ScaleType.T480x480),
							ImageUtils.getDisplayImageOptions(
									R.drawable.bg_dt_photo_3,  ImageScaleType.NONE));
					holder.t3_tv_one_title.setText(msgObj.getTitle());
					// The whole card is clickable and sends the same message shape as a type "2"
					// item tap.
					holder.t3_ll_one_bitmap_txt
							.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									Message msg = new Message();
									msg.what = 1000;
									msg.obj = msgObj;
									msg.arg1 = position;
									mHandler.sendMessage(msg);
								}
							});
				}
			}
		}
		return convertView;
	}

	/**
	 * The t1 to t4 prefixes match the four sections; t4 holds the image-only section used by type
	 * "3".
	 */
	private class ViewHolder {
		private TextView tv_time;
		private LinearLayout t1_ll_only_txt;
		private TextView t1_tv_only_content;
		private ImageView t1_imv_head;

		private LinearLayout t2_ll_more;
		private MyListView t2_lv;

		private LinearLayout t3_ll_one_bitmap_txt;
		private TextView t3_tv_one_title;
		private ImageView t3_imv_one_image;
		private TextView t3_tv_one_content;

		private LinearLayout t4_ll_only_bitmap;
		private ImageView t4_imv_only_image;
		private ImageView t4_imv_head;
	}
	
	/**
	 * Builds a new popup on each long press, with its three buttons tagged with the pressed
	 * message so their listeners read it back from the clicked view.
	 */
	View.OnLongClickListener onlytxt_longclick = new View.OnLongClickListener() {
		@Override
		public boolean onLongClick(View v) {
			MsgObj msgObj = (MsgObj) v.getTag(R.id.tag_data);
			ll_dialog = (LinearLayout) LayoutInflater.from(context).inflate(
					R.layout.popwindow_dialog_3, null);// 自定义的布弹出窗口
			// Sized to App.screenW by App.screenH and anchored at 0,0; a click on rl_dialog
			// dismisses it without any action.
			pop_dialog = new PopupWindow(ll_dialog, (int) App.screenW,
					(int) App.screenH, true);
			pop_dialog.showAtLocation(v, Gravity.NO_GRAVITY, 0, 0);
			pop_dialog.setFocusable(true);
			pop_dialog.setOutsideTouchable(true);
			pop_dialog.update();
			pop_dialog.setBackgroundDrawable(new BitmapDrawable());
			RelativeLayout rl_dialog = (RelativeLayout) ll_dialog
					.findViewById(R.id.rl_dialog);
			TextView save = (TextView) ll_dialog.findViewById(R.id.tv1);
			save.setTag(msgObj);
			save.setText(context.getString(R.string.copy));
			TextView shoucang = (TextView) ll_dialog.findViewById(R.id.tv2);
			shoucang.setTag(msgObj);
			// The favourite button reads collect_c when the message is already collected and
			// collect_a otherwise.
			shoucang.setText(msgObj.isCollect() ? context
					.getString(R.string.collect_c) : context
					.getString(R.string.collect_a));
			TextView complain = (TextView) ll_dialog.findViewById(R.id.tv3);
			complain.setTag(msgObj);
			complain.setText(context.getString(R.string.tousu));

			rl_dialog.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					pop_dialog.dismiss();
				}
			});
			save.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MsgObj msgObj = (MsgObj) v.getTag();
					ClipboardManager cmb = (ClipboardManager) context
							.getSystemService(Context.CLIPBOARD_SERVICE);
					// Copies the message title as plain text.
					cmb.setText(msgObj.getTitle());
					pop_dialog.dismiss();
				}
			});
			shoucang.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MsgObj msgObj = (MsgObj) v.getTag();
					setCollect(msgObj);
					pop_dialog.dismiss();
				}
			});
			complain.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MsgObj msgObj = (MsgObj) v.getTag();
					complain(msgObj);
					pop_dialog.dismiss();
				}
			});
			// Returning true consumes the long press, so no click follows it.
			return true;
		}
	};

	/**
	 * Opens ReportSb with the message id and the static OfficialMessageActivity.name as the
	 * reported name.
	 */
	private void complain(MsgObj msgObj) {
		Intent intent = new Intent();
		intent.setClass(context, ReportSb.class);
		intent.putExtra("from", "WebmessageActivity");
		intent.putExtra("id", msgObj.getMsgId());
		intent.putExtra("name", OfficialMessageActivity.name);
		context.startActivity(intent);
	}

	/**
	 * Sends option "2" to remove a collected message and "1" to add one; only a success flips the
	 * local flag, which the next popup then reads.
	 */
	private void setCollect(final MsgObj msgobj) {
		App app = (App) context.getApplicationContext();
		String cancelOption = msgobj.isCollect() ? "2" : "1";
		BelnoviaManager.getInstance().handleMethod(Constant.SystemContext.sUrl,
				BelnoviaManager.getInstance().getRequestParams(
						"messageFavourite", app.getToken(), app.getAccount(), "1",
						msgobj.getMsgId(), cancelOption),
				CommonResponse.class, new BelnoviaCallBack<CommonResponse>() {
					@Override
					public void onSuccess(CommonResponse result) {
						// The flag is read again when the response arrives, so the toast matches
						// the state before the request and the flag is set to its opposite.
						if (msgobj.isCollect()) {
							msgobj.setCollected("false");
							// Toast: "Removed from favourites".
							App.showToast("取消收藏成功");
						} else {
							msgobj.setCollected("true");
							// Toast: "Added to favourites".
							App.showToast("添加收藏成功");
						}
					}
				});
	}

}
