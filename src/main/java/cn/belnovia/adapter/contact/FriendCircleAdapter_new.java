/*
 * Binds a list of FriendCircle posts to list rows, choosing per row between a shared-article
 * layout, a plain post layout with images, and a placeholder layout when the post isNull. Most
 * user actions are not handled here; they become Handler messages with a numeric what code,
 * usually carrying the post, for the owning screen to act on. Liking, deleting one's own comment
 * and adding or removing a favourite call the server through BelnoviaManager, then report through
 * the handler or a toast. Views carry their post, and sometimes the ViewHolder or row position, in
 * keyed tags so that the shared listeners can recover which row was touched. The like/comment
 * popup and the copy/favourite/forward popup live in static fields, together with flags that are
 * set when each popup opens.
 */
package cn.belnovia.adapter.contact;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.belnovia.App;
import cn.belnovia.Constant;
import cn.belnovia.R;
import cn.belnovia.activity.BaseActivity;
import cn.belnovia.activity.ImageViewActivity;
import cn.belnovia.activity.contact.FriendCircleActivity;
import cn.belnovia.manager.http.CommonResponse;
import cn.belnovia.manager.BelnoviaCallBack;
import cn.belnovia.manager.BelnoviaManager;
import cn.belnovia.model.FriendCircleImage;
import cn.belnovia.model.contact.CommentItem;
import cn.belnovia.model.contact.FriendCircle;
import cn.belnovia.model.contact.GoodPoint;
import cn.belnovia.utils.DateUtils;
import cn.belnovia.utils.ImageUtils;
import cn.belnovia.view.MyGridView;
import cn.belnovia.view.MyListView;
import cn.belnovia.view.smartimage.SmartImageView;

import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class FriendCircleAdapter_new extends BaseAdapter implements
		OnClickListener, OnItemClickListener {

	/**
	 * Used for inflating, resources, the clipboard, alert dialogs and starting the image viewer.
	 */
	private Context context;
	private LayoutInflater inflater;
	/**
	 * Kept by reference as passed in, so getCount and getView always read the caller's current
	 * list.
	 */
	private List<FriendCircle> arrFriendCircles;
	/**
	 * Receives every action the adapter does not finish itself; only the what code, and sometimes
	 * obj or arg1, tell the receiver which action happened.
	 */
	private Handler mHandler;
	/**
	 * One instance is shared by all adapters; it is replaced each time a comment button is tapped.
	 */
	public static PopupWindow friend_popwindow;
	/**
	 * Replaced on each long press and set to null after any of its three buttons is clicked.
	 */
	public static PopupWindow pop_fuzhishoucangzhuanfa;
	/**
	 * Overwritten by every getView call whose post has a comment list, so these hold only the most
	 * recently bound row; each comment list view keeps its own adapter.
	 */
	private List<CommentItem> arrCommentItems;
	private ListCommentAdapter commentadapter;
	private App app;
	/**
	 * Scratch text for a plain post's body, reset on every bind.
	 */
	private String news;
	private LinearLayout pop_ll;
	private LinearLayout ll_fuzhishoucangzhuanfa;
	public static boolean friend_popisshow = false; // 发现－朋友圈赞和评论PopWindow是否在显示
	public static boolean fuzhi_popisshow = false;// 复制和收藏PopWindow是否在显示
	/**
	 * Set by the long-click handler to the content view that was pressed and highlighted.
	 */
	public static View tv;

	@SuppressLint("NewApi")
	public FriendCircleAdapter_new(Context context,
			List<FriendCircle> arrFriendCircles, Handler mHandler) {
		super();
		this.context = context;
		this.arrFriendCircles = arrFriendCircles;
		this.mHandler = mHandler;
		// The cast requires the application object to be an App, otherwise construction throws
		// ClassCastException.
		this.app = (App) context.getApplicationContext();
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return arrFriendCircles.size();
	}

	@Override
	public FriendCircle getItem(int position) {
		return arrFriendCircles.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids move when items are inserted or removed.
		return position;
	}

	/**
	 * A recycled view is reused only if it was inflated for the same kind of post. The holder is
	 * stored under R.id.share or R.id.noshare, so a view from the other layout returns null for
	 * the key being asked for and is thrown away. For example, a shared-article row recycled for a
	 * plain post gives getTag(R.id.noshare) == null, convertView becomes null, and
	 * item_friend_circle is inflated fresh.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		FriendCircle friendCircle = arrFriendCircles.get(position);
		if (!friendCircle.isNull()) {
			if (convertView != null) {
				if (friendCircle.isMsgShared()) {
					holder = (ViewHolder) convertView.getTag(R.id.share);
				} else {
					holder = (ViewHolder) convertView.getTag(R.id.noshare);
				}
				if (holder == null)
					convertView = null;
			}
			if (convertView == null) {
				holder = new ViewHolder();
				// Only the fields of the chosen layout are looked up; the other layout's fields
				// stay null, and later code touches them only inside the matching isMsgShared
				// branch.
				if (friendCircle.isMsgShared()) {
					convertView = inflater.inflate(
							R.layout.item_friend_circle_shared_new, null);
					holder.ll_article = (LinearLayout) convertView
							.findViewById(R.id.ll_article);
					holder.iv_image = (SmartImageView) convertView
							.findViewById(R.id.iv_image);
					holder.tv_newscontent = (TextView) convertView
							.findViewById(R.id.tv_newscontent);
				} else {
					convertView = inflater.inflate(R.layout.item_friend_circle,
							null);
					holder.ll_images = (RelativeLayout) convertView
							.findViewById(R.id.ll_images);
					holder.gv_images = (MyGridView) convertView
							.findViewById(R.id.gv_images);
				}
				holder.iv_head = (ImageView) convertView
						.findViewById(R.id.iv_head);

				holder.tv_name = (TextView) convertView
						.findViewById(R.id.tv_name);
				holder.tv_time = (TextView) convertView
						.findViewById(R.id.tv_time);
				holder.tv_content = (TextView) convertView
						.findViewById(R.id.tv_content);
				holder.tv_fulltext = (TextView) convertView
						.findViewById(R.id.tv_fulltext);
				holder.tv_delete = (TextView) convertView
						.findViewById(R.id.tv_delete);
				holder.tv_comment = (TextView) convertView
						.findViewById(R.id.tv_comment);
				holder.ll_goodpoint = (LinearLayout) convertView
						.findViewById(R.id.ll_goodpoint);
				holder.tv_goodpointname = (TextView) convertView
						.findViewById(R.id.tv_goodpointname);
				holder.lv_comments = (MyListView) convertView
						.findViewById(R.id.lv_comments);
				holder.ll_comment = (LinearLayout) convertView
						.findViewById(R.id.ll_comment);
				holder.ll_input = (LinearLayout) convertView
						.findViewById(R.id.ll_input);
				holder.et_comment = (EditText) convertView
						.findViewById(R.id.et_comment);
				holder.btn_send = (Button) convertView
						.findViewById(R.id.btn_send);

				holder.imv_only_image = (ImageView) convertView
						.findViewById(R.id.imv_only_image);
				if (friendCircle.isMsgShared()) {
					convertView.setTag(R.id.share, holder);
				} else {
					convertView.setTag(R.id.noshare, holder);
				}

			}
			// The head image is requested through an 80x80 scaled URL, with bg_head_b shown until
			// it loads.
			App.imageLoader.displayImage(ImageUtils.imageUrlToScale(
					friendCircle.getHeadImage(), ImageUtils.ScaleType.T80x80),
					holder.iv_head, ImageUtils.getDisplayImageOptions(
							R.drawable.bg_head_b, 5));
			// Head and name use the same tag key, R.id.iv_head, because both share the toMyfc
			// listener, which reads that key.
			holder.iv_head.setTag(R.id.iv_head, friendCircle);
			holder.iv_head.setOnClickListener(toMyfc);

			holder.tv_name.setText(friendCircle.getShowName());
			holder.tv_name.setTag(R.id.iv_head, friendCircle);
			holder.tv_name.setOnClickListener(toMyfc);
			holder.tv_time.setText(DateUtils.FormateDate(friendCircle.getTime()));
			// Only the user's own posts show a delete button; it carries the post and the holder
			// for onClick.
			if (friendCircle.isMy()) {
				holder.tv_delete.setVisibility(View.VISIBLE);
				holder.tv_delete.setTag(R.id.tv_delete, friendCircle);
				holder.tv_delete.setTag(R.id.tv_delete_holder, holder);
				holder.tv_delete.setOnClickListener(this);
			} else {
				holder.tv_delete.setVisibility(View.GONE);
			}
			holder.tv_comment.setTag(R.id.tv_comment, friendCircle);
			holder.tv_comment.setTag(R.id.tv_comment_holder, holder);
			holder.tv_comment.setOnClickListener(this);
			// Cleared first because the text is filled with append, and a recycled view would
			// otherwise keep the previous row's names.
			holder.tv_goodpointname.setText("");
			// Both branches end the same way: the like section is visible only when the like list
			// is non-empty, and it shows the likers' names joined with commas.
			if (friendCircle.getGoodPointed().equals("true")) {
				if (friendCircle.getGoodPointList().size() == 0) {
					holder.ll_goodpoint.setVisibility(View.GONE);
				} else {
					holder.ll_goodpoint.setVisibility(View.VISIBLE);
				}
				if (friendCircle.getGoodPointList() != null) {
					StringBuffer sb = new StringBuffer();
					// For example, with likers X and Y: i=0 appends X and then a comma because 0 <
					// 1; i=1 appends Y only, giving "X,Y".
					for (int i = 0; i < friendCircle.getGoodPointList().size(); i++) {
						GoodPoint gp = friendCircle.getGoodPointList().get(i);
						sb.append(gp.getShowName());
						// 最后一项不添加，
						if (i < friendCircle.getGoodPointList().size() - 1) {
							sb.append(",");// 逗号分隔
						}
					}
					holder.tv_goodpointname.append(sb.toString());
				}
			} else {
				if (friendCircle.getGoodPointList().size() != 0) {
					holder.ll_goodpoint.setVisibility(View.VISIBLE);
					StringBuffer sb = new StringBuffer();
					for (int i = 0; i < friendCircle.getGoodPointList().size(); i++) {
						GoodPoint gp = friendCircle.getGoodPointList().get(i);
						sb.append(gp.getShowName());
						// 最后一项不添加，
						if (i < friendCircle.getGoodPointList().size() - 1) {
							sb.append(",");// 逗号分隔
						}
					}
					holder.tv_goodpointname.append(sb.toString());
				} else {
					holder.ll_goodpoint.setVisibility(View.GONE);
				}
			}

			// A new ListCommentAdapter is built on every bind. The list view is tagged with the
			// post and the outer row position so that commentClick can find the post and pass the
			// position on to the delete message.
			arrCommentItems = friendCircle.getCommentList();
			if (arrCommentItems != null) {
				if (arrCommentItems.size() > 0) {
					holder.ll_comment.setVisibility(View.VISIBLE);
				} else {
					holder.ll_comment.setVisibility(View.GONE);
				}
				commentadapter = new ListCommentAdapter(context,
						arrCommentItems, mHandler);
				holder.lv_comments.setAdapter(commentadapter);
				holder.lv_comments.setTag(R.id.lv_comments, friendCircle);
				holder.lv_comments.setTag(R.id.lv_comments_holder, position);
				holder.lv_comments.setOnItemClickListener(commentClick);
			}
			// The input box is emptied every time it is shown, so typed text does not carry over
			// between binds.
			if (friendCircle.isbShowInput()) {
				holder.ll_input.setVisibility(View.VISIBLE);
				holder.et_comment.setText("");
			} else {
				holder.ll_input.setVisibility(View.GONE);
			}

			// Shared-article rows are clickable through onClick. The logo is shown only when its
			// URL is non-empty, loaded through a 480x480 scaled URL with no scaling applied. The
			// share tips go in tv_content, and the full-text toggle is always hidden.
			if (friendCircle.isMsgShared()) {
				holder.ll_article.setTag(R.id.ll_article, friendCircle);
				holder.ll_article.setOnClickListener(this);
				if (TextUtils.isEmpty(friendCircle.getMsgLogoUrl())) {
					holder.iv_image.setVisibility(View.GONE);
				} else {
					holder.iv_image.setVisibility(View.VISIBLE);
					ImageUtils.showImageView(
							holder.iv_image,
							ImageUtils.imageUrlToScale(
									friendCircle.getMsgLogoUrl(),
									ImageUtils.ScaleType.T480x480),
							ImageUtils.getDisplayImageOptions(
									R.drawable.bg_dt_photo_3,
									ImageScaleType.NONE));

				}
				holder.tv_newscontent.setText(friendCircle.getNews());
				holder.tv_content.setText(friendCircle.getShareTips());
				// 如果长度为0 则隐藏掉
				if (!(friendCircle.getShareTips().length() == 0)) {
					holder.tv_content.setVisibility(View.VISIBLE);
				} else {
					holder.tv_content.setVisibility(View.GONE);
				}
				holder.tv_fulltext.setVisibility(View.GONE);
			} else {
				// With exactly one image, a single ImageView is shown and a tap opens the viewer
				// at index 0. With two or more, the grid is shown and onItemClick opens the viewer
				// at the tapped index. With none, both are hidden.
				if (friendCircle.getNewsImages() != null
						&& friendCircle.getNewsImages().size() > 0) {
					if (friendCircle.getNewsImages().size() == 1) {
						holder.imv_only_image.setVisibility(View.VISIBLE);// 设置只有一张图片的时候显示的控件
						holder.ll_images.setVisibility(View.GONE);
						String path = friendCircle.getNewsImages().get(0)
								.getImageUrl();
						if (path.contains("/storage")) {// 如果是本地图片
							App.imageLoader.displayImage("file://" + path,
									holder.imv_only_image,
									ImageUtils.getDisplayImageOptions(
											R.drawable.bg_dt_photo_3,
											ImageScaleType.EXACTLY_STRETCHED));
						} else {
							ImageUtils
									.showImageView(
											holder.imv_only_image,
											ImageUtils
													.imageUrlToScale(path,
															ImageUtils.ScaleType.T480x480),
											ImageUtils
													.getDisplayImageOptions(
															R.drawable.bg_dt_photo_3,
															ImageScaleType.EXACTLY_STRETCHED));
						}
						holder.imv_only_image.setOnClickListener(onlyImageClick);
						// The single image uses the same tag key as the grid, so both click paths
						// read the post the same way.
						holder.imv_only_image.setTag(R.id.gv_images,
								friendCircle);
					} else {
						holder.gv_images.setTag(R.id.gv_images, friendCircle);
						holder.imv_only_image.setVisibility(View.GONE);
						GridImageAdapter adapter = new GridImageAdapter(
								context, friendCircle.getNewsImages());
						holder.gv_images.setAdapter(adapter);
						holder.gv_images.setOnItemClickListener(this);
						holder.ll_images.setVisibility(View.VISIBLE);
					}
				} else {
					holder.ll_images.setVisibility(View.GONE);
					holder.imv_only_image.setVisibility(View.GONE);
				}
				news = "";
				// Bodies longer than 120 characters get a toggle. For example, a 200-character
				// body that is collapsed shows substring(0, 119), the first 119 characters, plus
				// "...", with the full_text label; expanded, it shows all 200 characters with the
				// pack_up label. Bodies of 120 characters or fewer are shown whole and the toggle
				// is hidden.
				if (friendCircle.getNews().length() > 120) {
					holder.tv_fulltext.setVisibility(View.VISIBLE);
					if (friendCircle.isFullText()) {
						news = friendCircle.getNews();
						holder.tv_fulltext.setText(context
								.getString(R.string.pack_up));
					} else {
						news = friendCircle.getNews().substring(0, 119)
								+ "...";
						holder.tv_fulltext.setText(context
								.getString(R.string.full_text));
					}
					holder.tv_fulltext.setTag(R.id.tv_fulltext, friendCircle);
					// A new listener is attached on each bind. It only flips isFullText on the
					// model and sends 1008; the row changes only when the handler's owner rebinds
					// the list.
					holder.tv_fulltext.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							FriendCircle friendCircle = (FriendCircle) v
									.getTag(R.id.tv_fulltext);
							if (friendCircle.isFullText()) {
								friendCircle.setFullText(false);
							} else {
								friendCircle.setFullText(true);
							}
							Message msg = new Message();
							msg.what = 1008;
							mHandler.sendMessage(msg);
						}
					});
				} else {
					news = friendCircle.getNews();
					holder.tv_fulltext.setVisibility(View.GONE);
				}
				holder.tv_content.setText(news);
				// An empty body hides tv_content, so an image-only post shows no blank text line.
				if (!(news.length() == 0)) {
					holder.tv_content.setVisibility(View.VISIBLE);
				} else {
					holder.tv_content.setVisibility(View.GONE);
				}
			}

			// The long-press menu is attached to the content text of both layouts; the post is
			// read back from the R.id.tv_content tag.
			holder.tv_content.setOnLongClickListener(longclick);
			holder.tv_content.setTag(R.id.tv_content, friendCircle);
		} else {
			// The placeholder layout is inflated fresh each time and never recycled; its two
			// buttons go to onClick, which sends 1015 or 1014.
			convertView = inflater.inflate(R.layout.item_fc_lack, null);
			TextView tv_addfriend = (TextView) convertView
					.findViewById(R.id.tv_addfriend);
			TextView tv_publish = (TextView) convertView
					.findViewById(R.id.tv_publish);
			tv_addfriend.setOnClickListener(this);
			tv_publish.setOnClickListener(this);
		}

		return convertView;
	}

	private OnLongClickListener longclick = new OnLongClickListener() {// 长点击‘动态文本’根据长点击的位置确定显示的是上方还是下方的PopuWindow

		@Override
		public boolean onLongClick(View v) {
			// The menu's placement depends on the static touch position
			// FriendCircleActivity.touchY. Own posts (post id equal to the account) use the
			// popwindow_fushoucang layouts, width screenW/3+20, placed at x = screenW/3. Other
			// posts use the zhuanfa layouts, width screenW/2, placed at x = screenW/4. Touches in
			// the top quarter of the screen use the _up layout 30 px below the touch; lower
			// touches place the popup 100 px above it. For example, with screenH 1920 and touchY
			// 400: 400 <= 480, so y = 430.
			final FriendCircle friendCircle = (FriendCircle) v
					.getTag(R.id.tv_content);
			if (friendCircle.getId().equals(app.getAccount())) {// 判断是否是自己的朋友圈
				if (FriendCircleActivity.touchY <= (int) App.screenH / 4) {
					ll_fuzhishoucangzhuanfa = (LinearLayout) inflater.inflate(
							R.layout.popwindow_fushoucang_up, null);
					// The height is 35 density-scaled units, for example 70 px at density 2.
					pop_fuzhishoucangzhuanfa = new PopupWindow(
							ll_fuzhishoucangzhuanfa, ((int) App.screenW / 3 + 20),
							(int) (35 * App.fDensity), true);
					pop_fuzhishoucangzhuanfa.showAtLocation(v, Gravity.NO_GRAVITY,
							(int) App.screenW / 3, (int)FriendCircleActivity.touchY + 30);
				} else {
					ll_fuzhishoucangzhuanfa = (LinearLayout) inflater.inflate(
							R.layout.popwindow_fushoucang, null);
					pop_fuzhishoucangzhuanfa = new PopupWindow(
							ll_fuzhishoucangzhuanfa, ((int) App.screenW / 3 + 20),
							(int) (35 * App.fDensity), true);
					pop_fuzhishoucangzhuanfa.showAtLocation(v, Gravity.NO_GRAVITY,
							(int) App.screenW / 3, (int)FriendCircleActivity.touchY - 100);
				}

			} else {
				if (FriendCircleActivity.touchY <= (int) App.screenH / 4) {
					ll_fuzhishoucangzhuanfa = (LinearLayout) inflater.inflate(
							R.layout.popwindow_fuzhi_shoucang_zhuanfa_up, null);
					pop_fuzhishoucangzhuanfa = new PopupWindow(
							ll_fuzhishoucangzhuanfa, ((int) App.screenW / 2),
							(int) (35 * App.fDensity), true);
					pop_fuzhishoucangzhuanfa.showAtLocation(v, Gravity.NO_GRAVITY,
							(int) App.screenW / 4, (int)FriendCircleActivity.touchY + 30);// 上方
				} else {
					ll_fuzhishoucangzhuanfa = (LinearLayout) inflater.inflate(
							R.layout.popwindow_fuzhi_shoucang_zhuanfa, null);
					pop_fuzhishoucangzhuanfa = new PopupWindow(
							ll_fuzhishoucangzhuanfa, ((int) App.screenW / 2),
							(int) (35 * App.fDensity), true);
					pop_fuzhishoucangzhuanfa.showAtLocation(v, Gravity.NO_GRAVITY,
							(int) App.screenW / 4, (int)FriendCircleActivity.touchY - 100);// 下方
				}
			}
			pop_fuzhishoucangzhuanfa.setFocusable(false);// 这样可以在PopuWindow显示的时候仍然能正常的点击ListView点击到下面的图片，不过PopuWindow会被消失掉
			pop_fuzhishoucangzhuanfa.setOutsideTouchable(true);
			// update() applies the focus and outside-touch changes to the window that is already
			// showing.
			pop_fuzhishoucangzhuanfa.update();
			pop_fuzhishoucangzhuanfa.setBackgroundDrawable(new BitmapDrawable());
			TextView tv_copy = (TextView) ll_fuzhishoucangzhuanfa
					.findViewById(R.id.tv_copy);
			TextView tv_shoucang = (TextView) ll_fuzhishoucangzhuanfa
					.findViewById(R.id.tv_shoucang);
			TextView tv_zhuanfa = (TextView) ll_fuzhishoucangzhuanfa
					.findViewById(R.id.tv_zhuanfa);
			// The favourite label is chosen from the post's collected string; only "true" counts
			// as collected.
			tv_shoucang
					.setText(friendCircle.getCollected().equals("true") ? context
							.getString(R.string.collect_c) : context
							.getString(R.string.collect_a));
			// Each button carries the post and the pressed view, so its listener can restore the
			// view's bgap background after dismissing the popup.
			tv_copy.setTag(R.id.tag_data, friendCircle);
			tv_copy.setTag(R.id.tv_content_view, v);
			tv_shoucang.setTag(R.id.tag_data, friendCircle);
			tv_shoucang.setTag(R.id.tv_content_view, v);
			tv_zhuanfa.setTag(R.id.tag_data, friendCircle);
			tv_zhuanfa.setTag(R.id.tv_content_view, v);
			// Shared posts copy their share tips; plain posts copy the whole body, not the
			// truncated text on screen.
			tv_copy.setOnClickListener(new OnClickListener() {// 复制操作
						@Override
						public void onClick(View v) {
							FriendCircle friendCircle = (FriendCircle) v
									.getTag(R.id.tag_data);
							ClipboardManager cmb = (ClipboardManager) context
									.getSystemService(Context.CLIPBOARD_SERVICE);
							if (friendCircle.isMsgShared()) {
								cmb.setText(friendCircle.getShareTips());
							} else {
								cmb.setText(friendCircle.getNews());
							}
							pop_fuzhishoucangzhuanfa.dismiss();
							pop_fuzhishoucangzhuanfa = null;
							((TextView) v.getTag(R.id.tv_content_view))
									.setBackground(context.getResources()
											.getDrawable(R.drawable.bgap));
						}
					});
			// Nothing is sent when the post has no news id. A collected post sends option 2 and
			// any other post sends option 1; the model and label change only after the server
			// answers.
			tv_shoucang.setOnClickListener(new OnClickListener() {// 收藏
						@Override
						public void onClick(View v) {
							pop_fuzhishoucangzhuanfa.dismiss();
							pop_fuzhishoucangzhuanfa = null;
							((TextView) v.getTag(R.id.tv_content_view))
									.setBackground(context.getResources()
											.getDrawable(R.drawable.bgap));
							FriendCircle friendCircle = (FriendCircle) v
									.getTag(R.id.tag_data);
							if (!friendCircle.getNewsId().equals("")) {// 动态id不为空的时候
								if (friendCircle.getCollected().equals("true")) {
									setCollect(2, friendCircle);
								} else {
									setCollect(1, friendCircle);
								}
							}

						}
					});
			// Forwarding is left to the handler's owner, which receives 1012 with the post.
			tv_zhuanfa.setOnClickListener(new OnClickListener() {// 转发
						@Override
						public void onClick(View v) {
							FriendCircle friendCircle = (FriendCircle) v
									.getTag(R.id.tag_data);
							Message msg = new Message();
							msg.what = 1012;
							msg.obj = friendCircle;
							mHandler.sendMessage(msg);
							pop_fuzhishoucangzhuanfa.dismiss();
							pop_fuzhishoucangzhuanfa = null;
							((TextView) v.getTag(R.id.tv_content_view))
									.setBackground(context.getResources()
											.getDrawable(R.drawable.bgap));
						}
					});
			// The flag, the static view and the gray highlight record that the menu is open.
			// Returning true consumes the long press, so no ordinary click is delivered
			// afterwards.
			fuzhi_popisshow = true;
			tv = v;
			v.setTag(R.id.tv_content_view, v);
			v.setBackground(context.getResources().getDrawable(R.color.bg_gray));// 设置长按__点击'动态'文本的时候高亮的显示
			return true;
		}
	};

	/**
	 * Only a comment whose author id equals the user's account opens the delete confirmation, and
	 * only when the network is up; taps on other comments do nothing here.
	 */
	OnItemClickListener commentClick = new OnItemClickListener() {

		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			FriendCircle friendCircle = (FriendCircle) parent
					.getTag(R.id.lv_comments);
			// This is the outer row position stored in getView; it is passed through so the
			// deletion message can name the row.
			int parentPosition = (Integer) parent.getTag(R.id.lv_comments_holder);
			if (friendCircle != null) {
				if (App.checkNetwork()) {
					if (friendCircle.getCommentList().get(position).getId()
							.equals(app.getUserInfo().getAccount())) {
						String newsId = friendCircle.getNewsId();
						String comnentid = friendCircle.getCommentList()
								.get(position).getCommentId();
						try {
							showDlgToAlertDelete(newsId, comnentid, position,
									friendCircle,parentPosition);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} else {
					App.showToast("网络连接错误，请检查网络。");
				}
			}
		}

	};
	OnClickListener toMyfc = new OnClickListener() {// tag中存储FriendCircle.java对象，跳转到我的界面传递数据使用

		@Override
		public void onClick(View v) {
			FriendCircle friendCircle3 = (FriendCircle) v
					.getTag(R.id.iv_head);
			// The post travels in obj so the receiver of 1011 knows whose posts to open.
			Message msg = new Message();
			msg.what = 1011;
			msg.obj = friendCircle3;
			mHandler.sendMessage(msg);
		}
	};
	/**
	 * Sends 1009 before the viewer starts. The image URLs are handed over through the static
	 * ImageViewActivity.setArrImages, not through the intent, and the viewer always opens at index
	 * 0.
	 */
	OnClickListener onlyImageClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			FriendCircle friendCircle = (FriendCircle) v
					.getTag(R.id.gv_images);
			if (friendCircle != null) {
				if (friendCircle.getNewsImages() != null) {
					Message msg = new Message();
					msg.what = 1009;
					mHandler.sendMessage(msg);
					Intent intent = new Intent(context, ImageViewActivity.class);
					if (friendCircle.getNewsImages() != null
							&& friendCircle.getNewsImages().size() > 0) {
						ArrayList<String> paths = new ArrayList<String>();
						for (FriendCircleImage fc : friendCircle.getNewsImages()) {
							paths.add(fc.getImageUrl());
						}
						ImageViewActivity.setArrImages(paths);
					}
					intent.putExtra("position", 0);
					context.startActivity(intent);
				}
			}
		}
	};

	/**
	 * Dispatches on the clicked view's id; each case reads a tag stored in getView under a key of
	 * the same name.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_delete:
			FriendCircle friendCircle1 = (FriendCircle) v
					.getTag(R.id.tv_delete);
			Message msg = new Message();
			msg.what = 1005;
			msg.obj = friendCircle1;
			mHandler.sendMessage(msg);
			break;
		case R.id.tv_comment:
			final ViewHolder holder = ((ViewHolder) v.getTag(R.id.tv_comment_holder));
			final FriendCircle friendCircle = (FriendCircle) v.getTag(R.id.tv_comment);
			// The popup opens only when the post has a news id. Its top is 20 px above the comment
			// button's screen position. At density 1.5 with a screen wider than 700 px, the width
			// is screenW/3+20 and the height is twice the button's height; otherwise the width is
			// screenW/2-20 and the height is twice the button's height minus 10. Its x is
			// screenW/2 - width/4. For example, screenW 1080 gives width 520 and x = 540 - 260 +
			// 130 = 410.
			if (!TextUtils.isEmpty(friendCircle.getNewsId())) {
				 int[] location = new int[2];  
				 holder.tv_comment.getLocationOnScreen(location); 
				 int y = location[1];
				pop_ll = (LinearLayout) LayoutInflater.from(context).inflate(
						R.layout.friend_popwindow, null);
				int width;
				if ((App.fDensity == 1.5) && (App.screenW > 700.0f)) {
					width = (int) ((App.screenW / 3)+20);
					friend_popwindow = new PopupWindow(pop_ll,  width, holder.tv_comment.getHeight()*2,true);
				} else {
					width = (int) ((App.screenW / 2)-20);
					friend_popwindow = new PopupWindow(pop_ll,  width, holder.tv_comment.getHeight()*2-10,true);
				}
				friend_popwindow.showAtLocation(holder.tv_comment, Gravity.NO_GRAVITY,(int)(App.screenW / 2) - width / 2+width/4,y-20);
				friend_popwindow.setFocusable(false);// 这样可以在PopuWindow显示的时候仍然能正常的点击ListView点击到下面的ListView，不过popWindow会被消失掉
				friend_popwindow.setOutsideTouchable(true);
				friend_popwindow.update();
				friend_popwindow.setBackgroundDrawable(new BitmapDrawable());
				TextView praise = (TextView) pop_ll.findViewById(R.id.praise);
				TextView comment = (TextView) pop_ll.findViewById(R.id.comment);
				Resources res = context.getResources();
				Drawable gd = res.getDrawable(R.drawable.icon_gp_left);// 点赞的图标
				Drawable gded = res.getDrawable(R.drawable.icon_gp_ed);// 已经点赞的图标
				// If the post is already liked, the praise label shows the gped text in gray and
				// gets no listener, so tapping it does nothing. setBounds is needed because
				// setCompoundDrawables draws with the drawable's own bounds.
				if(friendCircle.getGoodPointed().equals("true")){
					praise.setText(context.getResources().getString(R.string.gped).trim());
					gded.setBounds(0, 0, gded.getMinimumWidth(), gded.getMinimumHeight());
					praise.setCompoundDrawables(gded, null, null, null);
					praise.setTextColor(context.getResources().getColor(R.color.txt_gray));
				}else{
					praise.setText(context.getResources().getString(R.string.gp));
					gd.setBounds(0, 0, gd.getMinimumWidth(), gd.getMinimumHeight());
					praise.setCompoundDrawables(gd, null, null, null);
					praise.setTextColor(context.getResources().getColor(R.color.white));
					praise.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// Fast repeated taps are ignored. The popup is dismissed before the
							// network check, so it closes even when the request is not sent.
							if (!BaseActivity.isFastDoubleClick()) {
								friend_popwindow.dismiss();
								if (App.checkNetwork()) {
									sendGoodPoint(friendCircle, holder, v);
								} else {
									App.showToast("网络连接错误，请检查网络。");
								}
							}
						}
					});
				}
				
				// Writing the comment is left to the handler, which receives 1001 with the post.
				comment.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Message msg = new Message();
						msg.what = 1001;
						msg.obj = friendCircle;
						mHandler.sendMessage(msg);
						friend_popwindow.dismiss();
					}
				});
				friend_popisshow = true;
			}
			break;

		case R.id.ll_article:
			FriendCircle friendCircle2 = (FriendCircle) v
					.getTag(R.id.ll_article);
			if (friendCircle2 != null) {
				// An article row sends 1013 only when it has a message URL.
				if (!TextUtils.isEmpty(friendCircle2.getMsgUrl())) {
					Message msg1 = new Message();
					msg1.what = 1013;
					msg1.obj = friendCircle2;
					mHandler.sendMessage(msg1);
				}
			}
			break;

		case R.id.tv_addfriend:// 添加好友
			Message msg2 = new Message();
			msg2.what = 1015;
			mHandler.sendMessage(msg2);
			break;

		case R.id.tv_publish:// 发表动态
			Message msg3 = new Message();
			msg3.what = 1014;
			mHandler.sendMessage(msg3);
			break;
		}
	}

	/**
	 * Handles taps in an image grid; position is the tapped image's index, which becomes the
	 * viewer's starting position.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		FriendCircle friendCircle = (FriendCircle) parent
				.getTag(R.id.gv_images);
		if (friendCircle != null) {
			switch (parent.getId()) {
			case R.id.gv_images:
				if (friendCircle.getNewsImages() != null) {
					Message msg = new Message();
					msg.what = 1009;
					mHandler.sendMessage(msg);
					Intent intent = new Intent(context, ImageViewActivity.class);
					if (friendCircle.getNewsImages() != null
							&& friendCircle.getNewsImages().size() > 0) {
						ArrayList<String> paths = new ArrayList<String>();
						for (FriendCircleImage fc : friendCircle.getNewsImages()) {
							paths.add(fc.getImageUrl());
						}
						ImageViewActivity.setArrImages(paths);
					}
					intent.putExtra("position", position);
					context.startActivity(intent);
				}
				break;

			default:
				break;
			}
		}
	}

	/**
	 * One holder is built per inflated row and stored in its tag. Most fields are bound on every
	 * getView call, but shared-only and plain-only fields are filled only for their own layout.
	 */
	@SuppressLint("NewApi")
	public class ViewHolder {
		ImageView iv_head;// 头像
		SmartImageView iv_image;// 文章图片
		TextView tv_name;// 姓名
		TextView tv_time;// 回答消息的时间
		TextView tv_content;// 动态消息的主题内容
		TextView tv_fulltext;// 完整
		TextView tv_delete;
		TextView tv_comment;
		LinearLayout ll_goodpoint;
		TextView tv_goodpointname;
		MyListView lv_comments;
		LinearLayout ll_comment;
		LinearLayout ll_input;
		EditText et_comment;
		Button btn_send;
		RelativeLayout ll_images;
		MyGridView gv_images;
		LinearLayout ll_article;
		TextView tv_newscontent;
		ImageView imv_only_image;// 单张图片显示的控件
		ImageView imv_goodpoint;// 点赞
	}

	/**
	 * Sends a goodPoint request with the token, account and news id. On success it sends 1003 with
	 * the post so the owner can update the likes; on failure it only defers to the base callback.
	 */
	private void sendGoodPoint(final FriendCircle friendCircle,
			final ViewHolder holder, View v) {
		BelnoviaManager.getInstance().handleMethod(Constant.SystemContext.sUrl,
				BelnoviaManager.getInstance().getRequestParams("goodPoint",
						app.getToken(), app.getAccount(), friendCircle.getNewsId()),
						CommonResponse.class, new BelnoviaCallBack<CommonResponse>() {
					@Override
					public void onSuccess(CommonResponse result) {
						Message msg = new Message();
						msg.what = 1003;
						msg.obj = friendCircle;
						mHandler.sendMessage(msg);
					}
					@Override
					public void onFail(int type, String errorMsg) {
						super.onFail(type, errorMsg);
					}
				});
	}

	/**
	 * The comment is looked up again by position only when the user confirms. An index past the
	 * end either meets the size check or makes get throw, and both cases return without sending a
	 * request.
	 */
	private void showDlgToAlertDelete(final String newsId,
			final String commentId, final int position,
			final FriendCircle friendCircle, final int parentPosition) {
		new AlertDialog.Builder(context)
				.setMessage(R.string.is_delete)
				.setNegativeButton(R.string.cancel, null)
				.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								if (friendCircle.getCommentList().size() < position)
									return;
								CommentItem comment;
								try {
									comment = friendCircle.getCommentList()
											.get(position);
								} catch (Exception e) {
									return;
								}
								deleteNews(newsId, commentId, position,
										friendCircle, comment, parentPosition);
							}
						}).show();
	}

	/**
	 * Sends a deleteNews request with the comment id, the literal "2" and the news id. On success
	 * it sends 1004 with the outer row position in arg1 and the comment in obj; no failure handler
	 * is given here.
	 */
	private void deleteNews(final String newsId, final String commentId,
			final int position, final FriendCircle friendCircle,
			final CommentItem comment,final int parentPosition) {
		BelnoviaManager.getInstance().handleMethod(Constant.SystemContext.sUrl,
				BelnoviaManager.getInstance().getRequestParams("deleteNews",
						app.getToken(), app.getAccount(), commentId, "2", newsId),
				CommonResponse.class, new BelnoviaCallBack<CommonResponse>() {
					@Override
					public void onSuccess(CommonResponse result) {
						Message msg = new Message();
						msg.arg1=parentPosition;
						msg.obj=comment;
						msg.what = 1004;
						mHandler.sendMessage(msg);
					}
				});
	}

	/**
	 * Option 1 adds the favourite and any other value removes it. The toast and the post's
	 * collected flag change only on success, and the new label appears the next time the
	 * long-press menu is built.
	 */
	private void setCollect(final int option, final FriendCircle friendCircle) {
		BelnoviaManager
				.getInstance()
				.handleMethod(
						Constant.SystemContext.sUrl,
						BelnoviaManager.getInstance().getRequestParams(
								"messageFavourite", app.getToken(),app.getAccount(), "4",
								friendCircle.getNewsId(), option + ""),
						CommonResponse.class,
						new BelnoviaCallBack<CommonResponse>() {
							@Override
							public void onSuccess(CommonResponse result) {
								if (option == 1) {
									App.showToast("添加收藏成功");
									friendCircle.setCollected("true");
								} else {
									App.showToast("取消收藏成功");
									friendCircle.setCollected("false");
								}
							}
						});
	}

}
