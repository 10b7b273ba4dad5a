/*
 * Shows one supply or demand post: a list header with the poster, text, pictures and two tabs,
 * above a list that shows either reply conversations or recommended people. onCreate resolves the
 * post from MarketManager, builds the views, then starts two server requests; their results are
 * merged into the post's chat map and recommend list, and the visible adapter is redrawn. The
 * reply tab reads chatMsgRecordListList, which refreshData rebuilds from the post's chat map. The
 * receiver and onResume rebuild that list and the counts when a broadcast arrives or a
 * MarketManager flag is set. Header clicks open the dialer, chat, profiles, or delete and report
 * dialogs whose results come back through onActivityResult.
 */
package cn.belnovia.activity.market;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.belnovia.App;
import cn.belnovia.Constant;
import cn.belnovia.R;
import cn.belnovia.activity.BaseActivity;
import cn.belnovia.activity.ImageViewActivity;
import cn.belnovia.activity.contact.AlertDialog_HX;
import cn.belnovia.activity.contact.FCPublishActivity;
import cn.belnovia.activity.index.UserInfoActivity;
import cn.belnovia.activity.logs.ServerLogActivity;
import cn.belnovia.activity.service.OrgInfoActivity;
import cn.belnovia.db.MarketChatDao;
import cn.belnovia.db.MarketSupplyNeedDao;
import cn.belnovia.manager.http.CommonResponse;
import cn.belnovia.manager.BelnoviaCallBack;
import cn.belnovia.manager.BelnoviaManager;
import cn.belnovia.manager.market.MarketManager;
import cn.belnovia.model.market.ChatMsgRecord;
import cn.belnovia.model.market.CommendResp;
import cn.belnovia.model.market.RECommendList;
import cn.belnovia.model.market.REReplyList;
import cn.belnovia.model.market.SupplyNeed;
import cn.belnovia.utils.DateUtils;
import cn.belnovia.utils.ImageUtils;
import cn.belnovia.widget.MeasureGridView;

import com.alibaba.fastjson.JSON;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 供需详情
 */
public class MarketDetailActivity extends BaseActivity implements
		OnItemClickListener {

	/**
	 * Views in the header are found through headView; the others are in the activity layout.
	 * Because headView becomes the list's header, every list position is one higher than its
	 * adapter index.
	 */
	private TextView textView_tel, textView_reply, textView_juebao,
			textView_location, textView_time, textView_name, textView_content,
			textView_reply_count, textView_recommend, textView_telnum;
	private LinearLayout linearLayout_bottom, linearLayout_1, linearLayout_2,
			linearLayout_3, linearLayout_4_1, linearLayout_4_2;
	private ImageView imageView_recommend, imageView_reply,
			imageView_type_icon, imageView_name_icon, imageView_avatar,
			imageView_recommend_red, imageView_reply_red;
	private View view_blue_left, view_blue_right;
	private ListView listView;
	private MarketDetailActivityAdapterReply marketDetailActivityAdapterReply;
	private MarketDetailActivityAdapterRecommended marketDetailActivityAdapterRecommended;
	private MarketDetailActivityGridViewAdapter marketDetailActivityGridViewAdapter;
	/**
	 * width is the side in pixels of each square picture cell, set once in initView and read by
	 * the grid adapter.
	 */
	private int colums, width;
	private MeasureGridView gridView;
	private View headView;
	/**
	 * Static flag, set by the receiver when a chat involving the current user arrives while the
	 * recommend tab is showing. It drives the reply red dot and is cleared when the reply tab is
	 * chosen.
	 */
	public static boolean haveChangeReplyCount = false;
	/**
	 * TagAdapter records which list is showing; it is 0 until initView sets it to TagReply, and
	 * onClick switches it between TagReply and TagRecommend.
	 */
	private int TagAdapter = 0, TagReply = 1, TagRecommend = 2;
	/**
	 * Set only in the onSuccess of the matching request, so switching to a tab refetches only
	 * until one fetch has succeeded.
	 */
	private boolean haveSuccessLoadDemand = false;
	private boolean haveSuccessLoadRecommend = false;
	private RelativeLayout myPhoneLayout;
	private View myPhoneSplitLine;
	private TextView edittext_contectnumber;
	/**
	 * Written by the adapters' getCount when their data is empty; onItemClick reads them to ignore
	 * taps on the single placeholder row.
	 */
	private boolean isShowReplyEmpty = false;
	private boolean isShowRecommendEmpty = false;
	/**
	 * Registered at the end of initView, so it stays null when onCreate finishes early; onDestroy
	 * checks that before unregistering.
	 */
	private MessageBroadcastReceiver msgReceiver;
	/**
	 * One inner list per conversation partner, taken from the post's chat map and sorted newest
	 * last message first. The reply adapter reads index position and onItemClick reads position -
	 * 1 because of the header.
	 */
	private List<List<ChatMsgRecord>> chatMsgRecordListList;
	/** 当前Activity的实例 */
	public static MarketDetailActivity instance = null;
	/** 供需数据 */
	public SupplyNeed supplyNeed;

	/**
	 * findViews must run before initView, which fills the views it found; getIntentData sits
	 * between them because initView reads supplyNeed.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_market_detail);

		findViews();
		getIntentData();
		// With no post resolved the screen closes at once, and initView, the receiver and both
		// requests are skipped.
		if (supplyNeed == null) {
			finish();
		} else {
			initView();
			TaskGetSupplyDemandResponseList();
			TaskGetRecommendedList();
		}
	}

	/**
	 * onClick disables the call button when it is tapped; enabling it here lets it work again
	 * after returning from the dialer.
	 */
	protected void onResume() {
		super.onResume();
		textView_tel.setEnabled(true);
		// The flag is set by setAllMsgReaded and by the recommend click branch. The reply tab must
		// rebuild the grouped list first because its rows are copies of the map's lists; the
		// recommend adapter reads supplyNeed directly, so a notify is enough. Clearing the flag
		// stops the next resume from redoing this.
		if (MarketManager.isNeedRefresh_MarketDetailActivity) {
			if (TagAdapter == TagReply) {
				refreshData();
				marketDetailActivityAdapterReply.notifyDataSetChanged();
			} else {
				marketDetailActivityAdapterRecommended.notifyDataSetChanged();
			}
			setReplyAndRecommendCount();
			MarketManager.isNeedRefresh_MarketDetailActivity = false;
		}
	}

	/** 刷新数据 */
	private void refreshData() {
		// The list is emptied and refilled, so repeated calls never duplicate groups.
		chatMsgRecordListList.clear();
		// Writes a JSON dump of the whole post to a log file through ServerLogActivity.
		ServerLogActivity.saveSpecialString2File("MarketDetailActivity refreshData"+JSON.toJSONString(supplyNeed), "");
		// The map's iteration order does not matter, because the groups are sorted by time.
		Iterator<Map.Entry<String, List<ChatMsgRecord>>> iter = supplyNeed
				.getChatMsgRecordByIdMapList().entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<String, List<ChatMsgRecord>> entry = iter.next();
			String key = entry.getKey();
			List<ChatMsgRecord> val = entry.getValue();
			chatMsgRecordListList.add(val);
			// The sort runs after each added group, so the order that remains is the one from the
			// last pass: every group ordered by its newest message.
			CollectionsSort(chatMsgRecordListList);
		}
	}

	/** 按最后一条消息的时间倒序排列 */
	@SuppressWarnings("unchecked")
	private void CollectionsSort(List<List<ChatMsgRecord>> list) {
		// Each group is keyed by the time of its last element, parsed as a long, so getTime must
		// hold a decimal number string. A null last element counts as 0 and sinks to the end. For
		// example, groups ending at 1700 and 1600 give -1, so the 1700 group comes first.
		Collections.sort(list, new Comparator() {
			Long chatTime1 = 0L, chatTime2 = 0L;

			@Override
			public int compare(Object arg0, Object arg1) {
				// The time holders are fields of the comparator, so they are reset on every
				// comparison to keep a value from the previous pair out.
				chatTime1 = 0L;
				chatTime2 = 0L;
				List<ChatMsgRecord> value0 = (List<ChatMsgRecord>) arg0;
				List<ChatMsgRecord> value1 = (List<ChatMsgRecord>) arg1;
				if (value0.get(value0.size() - 1) != null)
					chatTime1 = Long.parseLong(value0.get(
							value0.size() - 1).getTime());
				if (value1.get(value1.size() - 1) != null) {
					chatTime2 = Long.parseLong(value1.get(
							value1.size() - 1).getTime());
				}
				if (chatTime1 > chatTime2) {
					return -1;
				} else if (chatTime1 < chatTime2) {
					return 1;
				} else {
					return 0;
				}
			}
		});
	}

	/** 获取传入的参数，如果内存中有数据直接获取内存的地址 */
	private void getIntentData() {
		// The shared map's instance, keyed by the selected post's id, is preferred, so edits made
		// here are seen by other screens holding the same object. Otherwise the selected post is
		// used as it is.
		if (MarketManager.getSupplyListMap().get(
				MarketManager.supplyNeed.getId()) != null) {
			supplyNeed = MarketManager.getSupplyListMap().get(
					MarketManager.supplyNeed.getId());
		} else {
			supplyNeed = MarketManager.supplyNeed;
		}
	}

	@SuppressLint("InflateParams")
	@Override
	public void findViews() {
		listView = (ListView) findViewById(R.id.listView);
		// When scrolling stops, the first visible position and its top offset are saved. Both tab
		// handlers pass them to setSelectionFromTop, so after a switch the list keeps its place,
		// since swapping the adapter would otherwise reset the scroll.
		listView.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
					mFirstItem = view.getFirstVisiblePosition();
					// When the list is idle, child 0 is the first visible row, and its top may be
					// negative if it is partly scrolled off.
					mFirstItemTop = view.getChildAt(0).getTop();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
		// The header is inflated without a parent; initView later adds it with addHeaderView
		// before setAdapter, which makes it list position 0.
		headView = LayoutInflater.from(this).inflate(
				R.layout.header_market_detail, null);
		gridView = (MeasureGridView) headView.findViewById(R.id.gridView_picture);
		imageView_avatar = (ImageView) headView.findViewById(R.id.imageView_avatar);
		imageView_name_icon = (ImageView) headView.findViewById(R.id.imageView_name_icon);
		imageView_type_icon = (ImageView) headView.findViewById(R.id.imageView_type_icon);
		textView_name = (TextView) headView.findViewById(R.id.textView_name);
		textView_time = (TextView) headView.findViewById(R.id.textView_time);
		textView_location = (TextView) headView.findViewById(R.id.textView_location);
		textView_juebao = (TextView) headView.findViewById(R.id.textView_juebao);
		textView_content = (TextView) headView.findViewById(R.id.textView_content);
		linearLayout_4_1 = (LinearLayout) headView.findViewById(R.id.linearLayout_4_1);
		linearLayout_4_2 = (LinearLayout) headView.findViewById(R.id.linearLayout_4_2);
		imageView_reply_red = (ImageView) headView.findViewById(R.id.imageView_reply_red);
		imageView_recommend_red = (ImageView) headView.findViewById(R.id.imageView_recommend_red);
		imageView_reply = (ImageView) headView.findViewById(R.id.imageView_reply);
		textView_reply_count = (TextView) headView.findViewById(R.id.textView_reply_count);
		imageView_recommend = (ImageView) headView.findViewById(R.id.imageView_recommend);
		textView_recommend = (TextView) headView.findViewById(R.id.textView_recommend);
		myPhoneLayout = (RelativeLayout) headView.findViewById(R.id.myPhoneLayout);
		myPhoneSplitLine = headView.findViewById(R.id.myPhoneSplitLine);
		edittext_contectnumber = (TextView) headView.findViewById(R.id.edittext_contectnumber);
		view_blue_left = headView.findViewById(R.id.view_blue_left);
		view_blue_right = headView.findViewById(R.id.view_blue_right);

		// The tab areas and the report or delete label send their clicks to onClick through the
		// activity's listener.
		linearLayout_4_1.setOnClickListener(this);
		linearLayout_4_2.setOnClickListener(this);
		textView_juebao.setOnClickListener(this);

		linearLayout_bottom = (LinearLayout) findViewById(R.id.linearLayout_bottom);
		linearLayout_1 = (LinearLayout) findViewById(R.id.linearLayout_1);
		linearLayout_2 = (LinearLayout) findViewById(R.id.linearLayout_2);
		linearLayout_3 = (LinearLayout) findViewById(R.id.linearLayout_3);
		linearLayout_3.setOnClickListener(this);
		textView_tel = (TextView) findViewById(R.id.textView_tel);
		textView_tel.setOnClickListener(this);
		textView_reply = (TextView) findViewById(R.id.textView_reply);
		textView_reply.setOnClickListener(this);
		textView_telnum = (TextView) findViewById(R.id.textView_telnum);
	}

	/**
	 * Scroll position saved by the idle scroll callback and shared by both tabs, so they restore
	 * to the same spot.
	 */
	int mFirstItem = 0;
	int mFirstItemTop = 0;

	/**
	 * Fills the header from supplyNeed, picks the reply tab, builds the adapters, sizes the grid
	 * cells and registers the receiver; it runs only when a post was resolved.
	 */
	private void initView() {
		// Static reference to the live screen, set here and not cleared in onDestroy.
		instance = this;
		// The right title view inherited from BaseActivity is made a square ddiy30 icon; tapping
		// it reaches doRightClick.
		ViewGroup.LayoutParams params = textView_right_title.getLayoutParams();
		params.width = (int) getResources().getDimension(R.dimen.ddiy30);
		params.height = (int) getResources().getDimension(R.dimen.ddiy30);
		textView_right_title.setBackgroundResource(R.drawable.icon_zhuanfa);
		// Ownership means the post's userId equals the logged-in account. The owner gets the sc
		// label and, when phoneStatus is 1, sees their own phone row; others get the jb label with
		// the phone row hidden.
		if (supplyNeed.getUserId().equals(App.getUserinfo().getAccount())) {
			textView_juebao.setText(R.string.sc);
			if (supplyNeed.getPhoneStatus() == 1) {
				myPhoneLayout.setVisibility(View.VISIBLE);
				myPhoneSplitLine.setVisibility(View.VISIBLE);
				edittext_contectnumber.setText(supplyNeed.getPhone());
			}
		} else {
			textView_juebao.setText(R.string.jb);
			myPhoneLayout.setVisibility(View.GONE);
			myPhoneSplitLine.setVisibility(View.GONE);
		}
		textView_juebao.setOnClickListener(this);
		textView_title.setText(R.string.market_detail_title);
		// The reply tab is the default; both the icons and showOrHideChatUI below match it.
		TagAdapter = TagReply;
		if (!TextUtils.isEmpty(supplyNeed.getPhone())) {
			textView_telnum.setText(supplyNeed.getPhone());
		}
		showOrHideChatUI(TagReply);
		imageView_reply.setBackgroundResource(R.drawable.icon_message);
		textView_reply_count.setTextColor(getResources().getColor(
				R.color.c_1482ff));
		imageView_recommend
				.setBackgroundResource(R.drawable.icon_people2_nocheck);
		textView_recommend.setTextColor(getResources().getColor(
				R.color.c_999999));

		String path = ImageUtils.imageUrlToScale(supplyNeed.getHeadImg(),
				ImageUtils.ScaleType.T80x80);
		if (path.contains("/storage")) {
			App.imageLoader.displayImage("file://" + path, imageView_avatar,
					ImageUtils.getDisplayImageOptions(R.drawable.bg_head_b, 5));
		} else {
			App.imageLoader.displayImage(path, imageView_avatar,
					ImageUtils.getDisplayImageOptions(R.drawable.bg_head_b, 5));
		}
		imageView_avatar.setOnClickListener(this);
		textView_name.setOnClickListener(this);
		MarketManager.setMemberTypeIcon(imageView_name_icon,
				supplyNeed.getMemberType());
		// A "supply" post hides the recommend tab and its underline, so only other post types can
		// reach the recommend list. The content is built from a type-specific format string around
		// the message.
		if ("supply".equals(supplyNeed.getType())) {
			imageView_type_icon.setBackgroundResource(R.drawable.icon_type_gong);
			linearLayout_4_2.setVisibility(View.INVISIBLE);
			view_blue_right.setVisibility(View.INVISIBLE);
			textView_content.setText(getString(R.string.my_sup,
					supplyNeed.getMsg()));
		} else {
			imageView_type_icon.setBackgroundResource(R.drawable.icon_type_xu);
			textView_content.setText(getString(R.string.my_need,
					supplyNeed.getMsg()));
		}
		// Colours the first four characters gray; text shorter than four characters is left plain,
		// so the span never runs past the end of the text.
		if (textView_content.getText().length() >= 4) {
			SpannableStringBuilder style = new SpannableStringBuilder(
					textView_content.getText());
			style.setSpan(new ForegroundColorSpan(getResources().getColor(
					R.color.txt_gray)), 0, 4,
					Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
			textView_content.setText(style);
		}

		if (supplyNeed.getUserId().equals(App.getUserinfo().getAccount())) {
			textView_name.setText(getString(R.string.me));
		} else {
			textView_name.setText(supplyNeed.getName());
		}
		textView_time.setText(DateUtils.FormateDate(supplyNeed.getTime()));
		textView_location.setText(supplyNeed.getAreaName());
		// The list must exist before refreshData fills it and before the reply adapter's getCount
		// reads it.
		chatMsgRecordListList = new ArrayList<List<ChatMsgRecord>>();
		refreshData();
		marketDetailActivityAdapterReply = new MarketDetailActivityAdapterReply();
		marketDetailActivityGridViewAdapter = new MarketDetailActivityGridViewAdapter();
		// The header must be added before setAdapter so that it stays in the list whichever
		// adapter is set later.
		listView.addHeaderView(headView);
		listView.setAdapter(marketDetailActivityAdapterReply);
		gridView.setAdapter(marketDetailActivityGridViewAdapter);
		listView.setOnItemClickListener(this);
		// Three cells share the screen width after two side margins and two gaps. For example,
		// screenW 1080, margin 30 and divider 12 give padding 84 and width (1080 - 84) / 3 = 332.
		float divider = getResources().getDimension(R.dimen.ddiy4);
		float padding = getResources().getDimension(R.dimen.c_content_mlr) * 2
				+ divider * 2;
		width = (int) ((App.screenW - padding) / 3f);
		setReplyAndRecommendCount();
		showRecommendReplyRed();
		// Both actions reach onReceive; each broadcast first reloads supplyNeed from the shared
		// map, and the rest of the handling runs only for refreshMarketDetail.
		msgReceiver = new MessageBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("refreshMarketDetail");
		intentFilter.addAction("refreshMarketDetailRecommend");
		registerReceiver(msgReceiver, intentFilter);
	}

	/**
	 * Counts recommend entries and conversation groups, not messages. For example, 3 partners with
	 * 10 messages in all show "3个回应".
	 */
	private void setReplyAndRecommendCount() {
		textView_recommend.setText(new StringBuilder(String.valueOf(supplyNeed
				.getRecommendList().size())).append("个推荐").toString());
		textView_reply_count.setText(new StringBuilder(String
				.valueOf(chatMsgRecordListList.size())).append("个回应")
				.toString());
	}

	/**
	 * Both dots are hidden first. The recommend dot returns only while the reply tab is shown and
	 * the post has a recommend update; the reply dot returns only while the recommend tab is shown
	 * and haveChangeReplyCount is set.
	 */
	private void showRecommendReplyRed() {
		imageView_reply_red.setVisibility(View.GONE);
		imageView_recommend_red.setVisibility(View.GONE);
		if (supplyNeed.isHaveUpdateRecommend() && TagReply == TagAdapter) {
			imageView_recommend_red.setVisibility(View.VISIBLE);
		}
		if (haveChangeReplyCount && TagRecommend == TagAdapter) {
			imageView_reply_red.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * For the owner the bottom bar is hidden. For others it shows the call and phone rows when the
	 * post has a phone and phoneStatus is 1, otherwise only the reply row; the choice does not
	 * depend on which tab is showing.
	 */
	private void showOrHideChatUI(int tag) {
		if (supplyNeed.getUserId().equals(App.getInstance().getAccount())) {
			linearLayout_bottom.setVisibility(View.GONE);
		} else {
			if (supplyNeed != null
					&& !TextUtils.isEmpty(supplyNeed.getPhone())
					&& supplyNeed.getPhoneStatus() == 1) {
				linearLayout_1.setVisibility(View.VISIBLE);
				linearLayout_2.setVisibility(View.VISIBLE);
				linearLayout_3.setVisibility(View.GONE);
			} else {
				linearLayout_1.setVisibility(View.GONE);
				linearLayout_2.setVisibility(View.GONE);
				linearLayout_3.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// BaseActivity's onClick runs first for any views it handles itself.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.textView_tel:// 打电话
			// Disabled until onResume, so repeated taps do not open several dialers. ACTION_DIAL
			// opens the dialer with the number filled in and does not place the call.
			textView_tel.setEnabled(false);
			if (supplyNeed != null
					&& !TextUtils.isEmpty(supplyNeed.getPhone())) {
				// 系统拨号界面
				Uri uri = Uri.parse("tel:" + supplyNeed.getPhone());
				Intent call = new Intent(Intent.ACTION_DIAL, uri);
				startActivity(call);
			}
			break;

		case R.id.textView_reply:
			clickReplyToChat();
			break;
		case R.id.linearLayout_3:
			clickReplyToChat();
			break;
		case R.id.imageView_avatar:
			startActivity(new Intent(this, UserInfoActivity.class).putExtra(
					"id", supplyNeed.getUserId()));
			break;
		case R.id.textView_name:
			startActivity(new Intent(this, UserInfoActivity.class).putExtra(
					"id", supplyNeed.getUserId()));
			break;
		// The label is set again, then a confirm dialog opens. Request 999 means delete for the
		// owner and 1000 means report for anyone else; onActivityResult acts only when the dialog
		// returns RESULT_OK.
		case R.id.textView_juebao:
			if (supplyNeed.getUserId().equals(App.getUserinfo().getAccount())) {
				textView_juebao.setText(R.string.sc);
				startActivityForResult(new Intent(this, AlertDialog_HX.class)
						.putExtra("titleIsCancel", true)
						.putExtra("msg", getString(R.string.del_info))
						.putExtra("cancel", true), 999);
			} else {
				textView_juebao.setText(R.string.jb);
				startActivityForResult(new Intent(this, AlertDialog_HX.class)
						.putExtra("titleIsCancel", true)
						.putExtra("msg", getString(R.string.report_info))
						.putExtra("cancel", true), 1000);
			}
			break;
		// Reply tab: clears the reply dot state, swaps the icons and colours, and restores the
		// adapter. It fetches responses only if no earlier fetch succeeded, then restores the
		// saved scroll.
		case R.id.linearLayout_4_1:
			TagAdapter = TagReply;
			haveChangeReplyCount = false;
			imageView_reply_red.setVisibility(View.GONE);
			imageView_reply.setBackgroundResource(R.drawable.icon_message);
			textView_reply_count.setTextColor(getResources().getColor(
					R.color.c_1482ff));
			imageView_recommend
					.setBackgroundResource(R.drawable.icon_people2_nocheck);
			textView_recommend.setTextColor(getResources().getColor(
					R.color.c_999999));
			showOrHideChatUI(TagReply);
			listView.setAdapter(marketDetailActivityAdapterReply);
			if (!haveSuccessLoadDemand)
				TaskGetSupplyDemandResponseList();
			listView.setSelectionFromTop(mFirstItem, mFirstItemTop);
			view_blue_left.setVisibility(View.VISIBLE);
			view_blue_right.setVisibility(View.INVISIBLE);
			break;
		// Recommend tab: opening it counts as seeing the update, so the false flag is saved to
		// preferences and on the post. If there had been an update, the list fragment is told to
		// refresh on resume.
		case R.id.linearLayout_4_2:
			TagAdapter = TagRecommend;
			if (supplyNeed.isHaveUpdateRecommend()) {
				MarketManager.isNeedRefresh_MySupNeedFragmentOnResume = true;
			}
			MarketManager.saveHaveUpdateSharePreerence(supplyNeed.getId(),
					false);
			supplyNeed.setHaveUpdateRecommend(false);
			imageView_recommend_red.setVisibility(View.GONE);
			imageView_reply
					.setBackgroundResource(R.drawable.icon_message_nocheck);
			textView_reply_count.setTextColor(getResources().getColor(
					R.color.c_999999));
			imageView_recommend.setBackgroundResource(R.drawable.icon_people2);
			textView_recommend.setTextColor(getResources().getColor(
					R.color.c_1482ff));
			// A new adapter is created on every switch to this tab; it keeps no state of its own
			// and reads supplyNeed each time.
			marketDetailActivityAdapterRecommended = new MarketDetailActivityAdapterRecommended();
			listView.setAdapter(marketDetailActivityAdapterRecommended);
			showOrHideChatUI(TagRecommend);
			if (!haveSuccessLoadRecommend)
				TaskGetRecommendedList();
			listView.setSelectionFromTop(mFirstItem, mFirstItemTop);
			view_blue_right.setVisibility(View.VISIBLE);
			view_blue_left.setVisibility(View.INVISIBLE);
			break;

		}
	}

	/**
	 * Runs the action only when the confirm dialog returns RESULT_OK; any other result is ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			if (requestCode == 999)
				taskDelete(supplyNeed);
			if (requestCode == 1000) {
				reportSupneed(supplyNeed);
			}
		}
	}

	/**
	 * Any open chat screen is finished through its static instance, so the new one replaces it.
	 * The seed record goes from the current user to the poster, with null poster fields replaced
	 * by "" and the post id set as sdid.
	 */
	private void clickReplyToChat() {
		if (MarketChatActivity.instance != null)
			MarketChatActivity.instance.finish();
		Intent intent2 = new Intent(this, MarketChatActivity.class);
		ChatMsgRecord chatMsgRecord = new ChatMsgRecord();
		chatMsgRecord.setFromName(App.getUserinfo().getName());
		chatMsgRecord.setFromHeadImg(App.getUserinfo().getHeadImage());
		chatMsgRecord.setFromUserId(App.getUserinfo().getAccount());
		chatMsgRecord.setToHeadImg(supplyNeed.getHeadImg() == null ? ""
				: supplyNeed.getHeadImg());
		chatMsgRecord.setToName(supplyNeed.getName() == null ? "" : supplyNeed
				.getName());
		chatMsgRecord.setToUserId(supplyNeed.getUserId() == null ? ""
				: supplyNeed.getUserId());
		chatMsgRecord.setSdid(supplyNeed.getId());
		intent2.putExtra("supplyNeed", supplyNeed);
		intent2.putExtra("chatMsgRecord", chatMsgRecord);
		startActivity(intent2);
	}

	/**
	 * Position 0 is the header, and the placeholder row of an empty list is ignored; otherwise
	 * entry position - 1 is used. The handling depends on the tab and on whether the current user
	 * owns the post.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (position == 0
				|| (TagAdapter == TagRecommend ? isShowRecommendEmpty
						: (TagAdapter == TagReply ? isShowReplyEmpty : false)))
			return;
		// The owner on the reply tab always opens the chat with that partner, after marking the
		// group read; the group's first record seeds the chat.
		if (TagAdapter == TagReply
				&& supplyNeed.getUserId().equals(
						App.getInstance().getAccount())) {
			if (MarketChatActivity.instance != null)
				MarketChatActivity.instance.finish();
			setAllMsgReaded(position - 1);
			MarketManager.isNeedRefresh_MySupNeedFragmentOnResume = true;
			Intent intent = new Intent(this, MarketChatActivity.class);
			intent.putExtra("supplyNeed", supplyNeed);
			intent.putExtra("chatMsgRecord", chatMsgRecordListList
					.get(position - 1).get(0));
			startActivity(intent);
		} else if (TagAdapter == TagReply
				&& !supplyNeed.getUserId().equals(
						App.getInstance().getAccount())) {
			// A non-owner can open only conversations they are part of, either as sender or
			// receiver of the group's first record; other groups lead to a profile instead.
			if (chatMsgRecordListList.get(position - 1).get(0).getFromUserId()
					.equals(App.getUserinfo().getAccount())
					|| chatMsgRecordListList.get(position - 1).get(0)
							.getToUserId()
							.equals(App.getUserinfo().getAccount())) {
				if (MarketChatActivity.instance != null)
					MarketChatActivity.instance.finish();
				setAllMsgReaded(position - 1);
				MarketManager.isNeedRefresh_MySupNeedFragmentOnResume = true;
				Intent intent = new Intent(this, MarketChatActivity.class);
				intent.putExtra("supplyNeed", supplyNeed);
				intent.putExtra("chatMsgRecord", chatMsgRecordListList
						.get(position - 1).get(0));
				startActivity(intent);
			} else {

				// Both memberType branches decide the same way: an orgId opens the organisation
				// page with the other party's name, and no orgId opens the sender's user page.
				if (!chatMsgRecordListList.get(position - 1).get(0)
						.getMemberType().equals("1")) {
					if (!TextUtils.isEmpty(chatMsgRecordListList
							.get(position - 1).get(0).getOrgId())) {
						// The name shown is that of the side which is not the current user.
						String orgName;
						if (!chatMsgRecordListList.get(position - 1).get(0)
								.getFromUserId()
								.equals(App.getInstance().getAccount())) {
							orgName = chatMsgRecordListList.get(position - 1)
									.get(0).getFromName();
						} else {
							orgName = chatMsgRecordListList.get(position - 1)
									.get(0).getToName();
						}
						// 打开机构信息
						startActivity(new Intent(this,
								OrgInfoActivity.class)
								.putExtra(
										"orgId",
										chatMsgRecordListList
												.get(position - 1).get(0)
												.getOrgId()).putExtra("name",
										orgName));
					} else {
						// 打开个人信息
						startActivity(new Intent(this, UserInfoActivity.class)
								.putExtra("id",
										chatMsgRecordListList.get(position - 1)
												.get(0).getFromUserId()));
					}

				} else {
					if (!TextUtils.isEmpty(chatMsgRecordListList
							.get(position - 1).get(0).getOrgId())) {
						String orgName;
						if (!chatMsgRecordListList.get(position - 1).get(0)
								.getFromUserId()
								.equals(App.getInstance().getAccount())) {
							orgName = chatMsgRecordListList.get(position - 1)
									.get(0).getFromName();
						} else {
							orgName = chatMsgRecordListList.get(position - 1)
									.get(0).getToName();
						}
						// 打开机构信息
						startActivity(new Intent(this,
								OrgInfoActivity.class)
								.putExtra(
										"orgId",
										chatMsgRecordListList
												.get(position - 1).get(0)
												.getOrgId()).putExtra("name",
										orgName));
					} else {
						// 打开个人信息
						startActivity(new Intent(this, UserInfoActivity.class)
								.putExtra("id",
										chatMsgRecordListList.get(position - 1)
												.get(0).getFromUserId()));
					}
				}

			}

		} else if (TagAdapter == TagRecommend
				&& supplyNeed.getUserId().equals(
						App.getInstance().getAccount())) {
			// Owner on the recommend tab: a readed value of "1" marks the entry unread. It is
			// turned to "0", saved, and both refresh flags are set so this screen and the list
			// fragment redraw on resume.
			imageView_recommend_red.setVisibility(View.GONE);
			if (supplyNeed.getRecommendList().get(position - 1).getReaded()
					.equals("1")) {
				MarketManager.isNeedRefresh_MySupNeedFragmentOnResume = true;
				MarketManager.isNeedRefresh_MarketDetailActivity = true;
				supplyNeed.getRecommendList().get(position - 1)
						.setReaded("0");
				MarketManager.saveRecommendSharePreerence(
						supplyNeed.getRecommendList(), supplyNeed.getId());
			}
			if (MarketChatActivity.instance != null)
				MarketChatActivity.instance.finish();
			// The recommended person is the sender and the current user the receiver, and orgId
			// and memberType are copied so the chat can show the right identity.
			ChatMsgRecord chatMsgRecord = new ChatMsgRecord();
			chatMsgRecord.setFromName(supplyNeed.getRecommendList()
					.get(position - 1).getName());
			chatMsgRecord.setFromHeadImg(supplyNeed.getRecommendList()
					.get(position - 1).getHeadImg());
			chatMsgRecord.setFromUserId(supplyNeed.getRecommendList()
					.get(position - 1).getUserId());
			chatMsgRecord.setToHeadImg(App.getUserinfo().getHeadImage());
			chatMsgRecord.setToName(App.getUserinfo().getName());
			chatMsgRecord.setToUserId(App.getUserinfo().getAccount());
			chatMsgRecord.setOrgId(supplyNeed.getRecommendList()
					.get(position - 1).getOrgId());
			chatMsgRecord.setMemberType(supplyNeed.getRecommendList()
					.get(position - 1).getMemberType());
			Intent intent = new Intent(this, MarketChatActivity.class);
			intent.putExtra("supplyNeed", supplyNeed);
			intent.putExtra("chatMsgRecord", chatMsgRecord);
			startActivity(intent);
		} else if (TagAdapter == TagRecommend
				&& !supplyNeed.getUserId().equals(
						App.getInstance().getAccount())) {
			// A non-owner's tap also marks the entry read and saves the list. Tapping oneself
			// shows the bndjzj toast. memberType "1" opens the user page; other types open the
			// organisation page only when an orgId is present, otherwise nothing opens.
			CommendResp commendResp = supplyNeed.getRecommendList().get(
					position - 1);
			commendResp.setReaded("0");
			MarketManager.saveRecommendSharePreerence(
					supplyNeed.getRecommendList(), supplyNeed.getId());
			imageView_recommend_red.setVisibility(View.GONE);
			if (commendResp.getUserId().equals(App.getUserinfo().getAccount())) {
				App.showToast(R.string.bndjzj);
			} else {
				if ("1".equals(commendResp.getMemberType())) {
					// 打开个人信息
					startActivity(new Intent(this, UserInfoActivity.class)
							.putExtra("id",
									supplyNeed.getRecommendList()
											.get(position - 1).getUserId()));
				} else {
					if (!TextUtils.isEmpty(commendResp.getOrgId())) {
						String orgName = commendResp.getName();
						Intent intent = new Intent();
						intent.setClass(this, OrgInfoActivity.class);
						intent.putExtra("orgId", commendResp.getOrgId());
						intent.putExtra("name", orgName);
						startActivity(intent);
					}
				}

			}
		}
	}

	/** 转义SQL字符串字面量中的单引号 */
	private static String escapeSqlValue(Object value) {
		// Doubles each single quote so a value can sit inside a quoted SQL literal; for example
		// a'b becomes a''b. String.valueOf turns null into the text "null".
		return String.valueOf(value).replace("'", "''");
	}

	/**
	 * Takes the group's partner, the side of the first record that is not the current user, and
	 * looks up that partner's list in the post's chat map, which must hold that key. Every unread
	 * record ("1") becomes "0" in memory, and both refresh flags are set.
	 */
	private void setAllMsgReaded(int position) {
		Boolean haveExecute = false;
		String uid;
		if (!chatMsgRecordListList.get(position).get(0).getFromUserId()
				.equals(App.getInstance().getAccount())) {
			uid = chatMsgRecordListList.get(position).get(0).getFromUserId();
		} else {
			uid = chatMsgRecordListList.get(position).get(0).getToUserId();
		}
		for (int i = 0; i < supplyNeed.getChatMsgRecordByIdMapList().get(uid)
				.size(); i++) {
			final ChatMsgRecord chatMsgRecord = supplyNeed
					.getChatMsgRecordByIdMapList().get(uid).get(i);
			if (chatMsgRecord.getReaded() != null
					&& chatMsgRecord.getReaded().equals("1")) {
				chatMsgRecord.setReaded("0");
				MarketManager.isNeedRefresh_MarketDetailActivity = true;
				MarketManager.isNeedRefresh_MySupNeedFragmentAll = true;
				// Only the first unread record starts a database write, so one background thread
				// runs per call however many records change; none runs if all were already read.
				if (haveExecute == false) {
					haveExecute = true;
					new Thread(new Runnable() {

						@Override
						public void run() {
							// The where clause matches both directions of the pair, so one
							// statement marks the whole conversation for this topic read whichever
							// way the captured record points.
							String content = "update marketChat set "
									+ " readed='" + "0"
									+ "' where topic_id = '" + escapeSqlValue(supplyNeed.getId())
									+ "' and ((from_uid = '"
									+ escapeSqlValue(chatMsgRecord.getFromUserId())
									+ "' and  to_uid='"
									+ escapeSqlValue(chatMsgRecord.getToUserId())
									+ "' )or (from_uid ='"
									+ escapeSqlValue(chatMsgRecord.getToUserId())
									+ "'  and  to_uid='"
									+ escapeSqlValue(chatMsgRecord.getFromUserId()) + "' ))";
							MarketChatDao.getInstance(
									MarketDetailActivity.this).excuteSql(
									content);
						}
					}).start();
				}
			}
		}
	}

	/** 获取推荐列表 */
	private void TaskGetRecommendedList() {
		// Asks the server for system recommendations for this post; the callback updates the
		// post's recommend list in place.
		BelnoviaManager.getInstance().handleMethod(
				Constant.SystemContext.sUrl,
				BelnoviaManager.getInstance().getRequestParams(
						"getSupplyDemandSysRecommends", app.getToken(),
						app.getAccount(), supplyNeed.getId(), "supplyDemand"),
				RECommendList.class,
				new BelnoviaCallBack<RECommendList>() {

					@Override
					public void onSuccess(final RECommendList result) {
						// The local list is replaced only when the server returns a non-empty list
						// of a different size; a list of the same size leaves the local entries
						// and their read marks as they are.
						if (result.getSysRecommends() != null
								&& result.getSysRecommends().size() > 0
								&& result.getSysRecommends().size() != supplyNeed
										.getRecommendList().size()) {
							MarketManager.isNeedRefresh_MySupNeedFragmentOnResume = true;
							supplyNeed.getRecommendList().clear();
							for (int i = 0; i < result.getSysRecommends()
									.size(); i++) {
								// Each new entry is marked "1", unread, so the owner sees it as
								// new until it is tapped.
								result.getSysRecommends().get(i).setReaded("1");
								supplyNeed.getRecommendList().add(
										result.getSysRecommends().get(i));
							}
							// On the recommend tab the adapter is set again so the list redraws
							// from the new data.
							if (TagAdapter == TagRecommend)
								listView.setAdapter(marketDetailActivityAdapterRecommended);
							setReplyAndRecommendCount();
							// Saving to preferences runs on a background thread; it saves the
							// result list, which holds the same entries now in the post's list.
							new Thread(new Runnable() {

								@Override
								public void run() {
									MarketManager.saveRecommendSharePreerence(
											result.getSysRecommends(),
											supplyNeed.getId());
								}
							}).start();
						}
						// Set even when nothing changed, so the tab switch does not fetch again;
						// after onFail it stays false and the next switch retries.
						haveSuccessLoadRecommend = true;
					}

					@Override
					public void onFail(int type, String errorMsg) {
						super.onFail(type, errorMsg);
						App.showToast(errorMsg);
					}
				}, null);
	}

	/**
	 * Asks the server for the post's responses and adds a conversation for each responder not yet
	 * in the chat map, keyed by the other party's user id.
	 */
	private void TaskGetSupplyDemandResponseList() {
		BelnoviaManager.getInstance().handleMethod(
				Constant.SystemContext.sUrl,
				BelnoviaManager.getInstance().getRequestParams(
						"getSupplyDemandResponses", app.getToken(),
						app.getAccount(), supplyNeed.getId(), "supplyDemand"),
				REReplyList.class,
				new BelnoviaCallBack<REReplyList>() {

					@Override
					public void onSuccess(REReplyList result) {
						String fromUid;
						boolean needRefresh = false;
						if (result.getReponses() != null
								&& result.getReponses().size() > 0) {
							for (int i = 0; i < result.getReponses().size(); i++) {
								// A response by the current user is filed under the post owner's
								// id, because in that conversation the owner is the other party.
								// For example, responses from A, B and the current user, with only
								// A in the map, add B and the owner's key if it is missing.
								fromUid = result.getReponses().get(i)
										.getUserId();
								if (fromUid.equals(App.getUserinfo()
										.getAccount())) {
									fromUid = supplyNeed.getUserId();
								}
								if (supplyNeed.getChatMsgRecordByIdMapList()
										.get(fromUid) == null) {
									MarketManager.saveNewRecordMsgForSupplyDemand(
											supplyNeed, result.getReponses()
													.get(i), supplyNeed);
									MarketManager.isNeedRefresh_MySupNeedFragmentOnResume = true;
									needRefresh = true;
								}
							}
							// Only new groups trigger a rebuild. On the reply tab the adapter is
							// set again; otherwise a notify is enough because the list is not
							// visible.
							if (needRefresh) {
								refreshData();
								if (TagAdapter == TagReply)
									listView.setAdapter(marketDetailActivityAdapterReply);
								else
									marketDetailActivityAdapterReply
											.notifyDataSetChanged();
								setReplyAndRecommendCount();
							}
						}
						// Marked loaded after any success, so the reply tab does not fetch again;
						// after onFail it stays false.
						haveSuccessLoadDemand = true;
					}

					@Override
					public void onFail(int type, String errorMsg) {
						super.onFail(type, errorMsg);
						App.showToast(errorMsg);
					}
				}, null);
	}

	/**
	 * 广播接收器
	 */
	private class MessageBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Reloads supplyNeed from the shared map by id before acting, when the map holds it,
			// so the receiver uses the latest instance.
			SupplyNeed latest = MarketManager.getSupplyListMap().get(
					supplyNeed.getId());
			if (latest != null)
				supplyNeed = latest;
			// Reply tab: the grouped list is rebuilt and redrawn. Recommend tab: the list is
			// redrawn, and a chat record involving the current user raises the reply dot.
			if (intent.getAction().equals("refreshMarketDetail")) {
				if (marketDetailActivityAdapterReply != null
						&& chatMsgRecordListList != null
						&& TagAdapter == TagReply) {
					refreshData();
					marketDetailActivityAdapterReply.notifyDataSetChanged();
				} else if (marketDetailActivityAdapterRecommended != null
						&& supplyNeed.getRecommendList() != null
						&& TagAdapter == TagRecommend) {
					marketDetailActivityAdapterRecommended
							.notifyDataSetChanged();
					if (intent.getSerializableExtra("chatMsgRecord") != null) {
						ChatMsgRecord chatMsgRecord = (ChatMsgRecord) intent
								.getSerializableExtra("chatMsgRecord");
						if (chatMsgRecord.getFromUserId().equals(
								App.getUserinfo().getAccount())
								|| chatMsgRecord.getToUserId().equals(
										App.getUserinfo().getAccount())) {
							haveChangeReplyCount = true;
						}

					}
					// The recommend tab is visible, so the post's recommend update is treated as
					// seen and cleared both in preferences and in memory.
					MarketManager.saveHaveUpdateSharePreerence(supplyNeed.getId(), false);
					supplyNeed.setHaveUpdateRecommend(false);
				}
				// Counts and dots are refreshed in every case, and the list fragment is told to
				// refresh on its next resume.
				setReplyAndRecommendCount();
				showRecommendReplyRed();
				MarketManager.isNeedRefresh_MySupNeedFragmentOnResume = true;
			}
		}
	}

	/**
	 * Row holder shared by both list adapters, since both inflate item_market_detail; it is stored
	 * as the row's tag for reuse.
	 */
	class ViewHolder {
		ImageView avatar;
		View divider;
		RelativeLayout list_item_layout, rl_empty;
		TextView name, message, time, userType, textView_unread_msg_number,
				tv_empty;
	}

	/** 供需回复列表适配器 */
	public class MarketDetailActivityAdapterReply extends BaseAdapter {

		@Override
		public int getCount() {
			// An empty list still reports one row, the placeholder, and sets isShowReplyEmpty as a
			// side effect that getView and onItemClick rely on. For example, 0 groups give a count
			// of 1 with the flag true.
			int count = 1;
			if (chatMsgRecordListList != null
					&& chatMsgRecordListList.size() > 0) {
				count = chatMsgRecordListList.size();
				isShowReplyEmpty = false;
			} else {
				isShowReplyEmpty = true;
			}
			return count;
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(MarketDetailActivity.this)
						.inflate(R.layout.item_market_detail, null);
				holder = new ViewHolder();
				holder.avatar = (ImageView) convertView
						.findViewById(R.id.avatar);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.userType = (TextView) convertView
						.findViewById(R.id.userType);
				holder.message = (TextView) convertView
						.findViewById(R.id.message);
				holder.time = (TextView) convertView.findViewById(R.id.time);
				holder.textView_unread_msg_number = (TextView) convertView
						.findViewById(R.id.textView_unread_msg_number);
				holder.divider = convertView.findViewById(R.id.divider);
				holder.list_item_layout = (RelativeLayout) convertView
						.findViewById(R.id.list_item_layout);
				holder.rl_empty = (RelativeLayout) convertView
						.findViewById(R.id.rl_empty);
				holder.tv_empty = (TextView) convertView
						.findViewById(R.id.tv_empty);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The badge depends on the post's memberType, not the row's partner, so every row
			// shows the same badge: the person icon for types 1 to 3, and none otherwise.
			if ("1".equals(supplyNeed.getMemberType())
					|| "2".equals(supplyNeed.getMemberType())
					|| "3".equals(supplyNeed.getMemberType())) {
				holder.userType.setVisibility(View.VISIBLE);
				holder.userType.setBackgroundResource(R.drawable.icon_person);
			} else {
				holder.userType.setVisibility(View.GONE);
			}
			if (isShowReplyEmpty) {
				holder.rl_empty.setVisibility(View.VISIBLE);
				holder.list_item_layout.setVisibility(View.GONE);
				holder.tv_empty
						.setText(getResources().getString(R.string.zanwurenhuiying));
				holder.tv_empty.setVisibility(View.VISIBLE);
				holder.divider.setVisibility(View.GONE);
			} else {
				holder.rl_empty.setVisibility(View.GONE);
				holder.list_item_layout.setVisibility(View.VISIBLE);
				holder.tv_empty.setVisibility(View.GONE);
				holder.divider.setVisibility(View.VISIBLE);
				// The row shows the group's last, newest message. When that message came from the
				// poster, the avatar and name are the receiver's, otherwise the sender's.
				ChatMsgRecord chatMsg = chatMsgRecordListList.get(position)
						.get(chatMsgRecordListList.get(position).size() - 1);
				String showHeadImg = "";
				String showName = "";
				if (chatMsg.getFromUserId()
						.equals(supplyNeed.getUserId())) {
					showHeadImg = chatMsg
							.getToHeadImg();
				} else {
					showHeadImg = chatMsg
							.getFromHeadImg();
				}

				if (chatMsg.getFromUserId()
						.equals(supplyNeed.getUserId())) {
					showName = chatMsg.getToName();
				} else {
					showName = chatMsg.getFromName();
				}
				String path = ImageUtils.imageUrlToScale(showHeadImg,
						ImageUtils.ScaleType.T80x80);
				if (path.contains("/storage")) {
					App.imageLoader.displayImage("file://" + path,
							holder.avatar,
							ImageUtils.getDisplayImageOptions(
									R.drawable.bg_head_b, 5));
				} else {
					App.imageLoader.displayImage(path, holder.avatar,
							ImageUtils.getDisplayImageOptions(
									R.drawable.bg_head_b, 5));
				}

				holder.name.setText(showName);
				// An "image" message shows the picture label; an empty text message falls back to
				// the record's area name.
				if (chatMsg.getType().equals("image")) {
					holder.message.setText(getString(R.string.picture));
				} else {
					if(TextUtils.isEmpty(chatMsg.getMsg()))
					{
						holder.message.setText(chatMsg.getAreaName());
					}else{
						holder.message.setText(chatMsg.getMsg());
					}
				}
				// getTime must parse as a long; it is converted by DateUtils and then formatted
				// for display.
				String showTime = DateUtils.convertShowDate(Long.parseLong(chatMsg.getTime()));
				holder.time.setText(DateUtils.FormateDate(showTime));
				// The unread badge needs a count above 0, and the current user must be the owner
				// or either side of the group's first record; otherwise it is hidden.
				int unreadCount = getUnderReadCount(chatMsgRecordListList
						.get(position));
				if ((unreadCount > 0 && supplyNeed.getUserId().equals(
						App.getUserinfo().getAccount()))
						|| (unreadCount > 0 && chatMsgRecordListList
								.get(position).get(0).getFromUserId()
								.equals(App.getUserinfo().getAccount()))
						|| (unreadCount > 0 && chatMsgRecordListList
								.get(position).get(0).getToUserId()
								.equals(App.getUserinfo().getAccount()))) {
					holder.textView_unread_msg_number.setVisibility(View.VISIBLE);
					holder.textView_unread_msg_number
							.setText(new StringBuilder(String.valueOf(unreadCount))
									.toString());
				} else {
					holder.textView_unread_msg_number.setVisibility(View.GONE);
				}
			}
			return convertView;
		}
	}

	/**
	 * Counts records whose readed value is "1"; null or any other value counts as read. For
	 * example, "1", null, "0", "1" give 2.
	 */
	public static int getUnderReadCount(List<ChatMsgRecord> ChatMsgRecords) {
		int count = 0;
		for (int i = 0; i < ChatMsgRecords.size(); i++) {
			if (ChatMsgRecords.get(i).getReaded() != null
					&& ChatMsgRecords.get(i).getReaded().equals("1")) {
				count++;
			}
		}
		return count;
	}

	/** 供需推荐人列表适配器 */
	public class MarketDetailActivityAdapterRecommended extends BaseAdapter {

		@Override
		public int getCount() {
			// Same placeholder rule as the reply list: an empty or null recommend list yields one
			// row and sets isShowRecommendEmpty.
			int count = 1;
			if (supplyNeed.getRecommendList() != null
					&& supplyNeed.getRecommendList().size() > 0) {
				count = supplyNeed.getRecommendList().size();
				isShowRecommendEmpty = false;
			} else {
				isShowRecommendEmpty = true;
			}
			return count;
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(MarketDetailActivity.this)
						.inflate(R.layout.item_market_detail, null);
				holder = new ViewHolder();
				holder.avatar = (ImageView) convertView
						.findViewById(R.id.avatar);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.userType = (TextView) convertView
						.findViewById(R.id.userType);
				holder.message = (TextView) convertView
						.findViewById(R.id.message);
				holder.time = (TextView) convertView.findViewById(R.id.time);
				holder.textView_unread_msg_number = (TextView) convertView
						.findViewById(R.id.textView_unread_msg_number);
				holder.divider = convertView.findViewById(R.id.divider);
				holder.list_item_layout = (RelativeLayout) convertView
						.findViewById(R.id.list_item_layout);
				holder.rl_empty = (RelativeLayout) convertView
						.findViewById(R.id.rl_empty);
				holder.tv_empty = (TextView) convertView
						.findViewById(R.id.tv_empty);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			if (isShowRecommendEmpty) {
				holder.rl_empty.setVisibility(View.VISIBLE);
				holder.list_item_layout.setVisibility(View.GONE);
				holder.tv_empty.setVisibility(View.VISIBLE);
				holder.tv_empty
						.setText(getResources().getString(R.string.zanwujiqirentuijian));
				holder.divider.setVisibility(View.GONE);
			} else {
				holder.rl_empty.setVisibility(View.GONE);
				holder.tv_empty.setVisibility(View.GONE);
				holder.list_item_layout.setVisibility(View.VISIBLE);
				holder.divider.setVisibility(View.VISIBLE);
				CommendResp commendResp = supplyNeed.getRecommendList().get(
						position);
				String path = ImageUtils.imageUrlToScale(
						commendResp.getHeadImg(),
						ImageUtils.ScaleType.T80x80);

				holder.name.setText(commendResp.getName());
				// memberType "1" gets the person badge; "2" and "3" get the certified badge, with
				// a different placeholder head for each; any other type has no badge. The avatar
				// is always loaded as a remote path scaled to 80x80.
				if ("1".equals(commendResp.getMemberType())) {
					holder.userType.setVisibility(View.VISIBLE);
					holder.userType.setBackgroundResource(R.drawable.icon_person);
					App.imageLoader.displayImage(path, holder.avatar,
							ImageUtils.getDisplayImageOptions(
									R.drawable.bg_head_b, 5));
				} else if ("2".equals(commendResp.getMemberType())
						|| "3".equals(commendResp.getMemberType())) {
					holder.userType.setVisibility(View.VISIBLE);
					holder.userType.setBackgroundResource(R.drawable.icon_renzhen);
					App.imageLoader.displayImage(
							path,
							holder.avatar,
							ImageUtils
									.getDisplayImageOptions(
											"2".equals(commendResp
													.getMemberType()) ? R.drawable.bg_qiyehead_b
													: R.drawable.bg_jigouhead_b,
											5));
				} else {
					holder.userType.setVisibility(View.GONE);
					App.imageLoader.displayImage(path, holder.avatar,
							ImageUtils.getDisplayImageOptions(
									R.drawable.bg_head_b, 5));
				}
				// Recommend rows show the area name in the message line and never show an unread
				// badge.
				holder.message.setText(commendResp.getAreaName());
				holder.time
						.setText(DateUtils.FormateDate(commendResp.getTime()));
				holder.textView_unread_msg_number.setVisibility(View.GONE);
			}

			return convertView;
		}
	}

	/**
	 * Static cache from a column count to a measured grid width, shared by every instance of the
	 * screen.
	 */
	static SparseIntArray mGvWidth = new SparseIntArray();

	public static void updateGridViewLayoutParams(MeasureGridView gridView,
			int maxColumn) {
		// The column count is the item count when it is below maxColumn, otherwise maxColumn; the
		// modulo does not change a value smaller than maxColumn. For example, 2 items with max 3
		// give 2 % 3 = 2 columns, and 5 items give 3.
		int childs = gridView.getAdapter().getCount();
		if (childs > 0) {
			int columns = childs < maxColumn ? childs % maxColumn : maxColumn;
			gridView.setNumColumns(columns);
			int width = 0;
			// A cached width is reused. Otherwise the first `columns` items are built and measured
			// unconstrained, and their widths are added up.
			int stretchWidth = mGvWidth.get(columns);
			if (stretchWidth != 0) {
				width = stretchWidth;
			} else {
				childs = childs < maxColumn ? childs : maxColumn;
				for (int i = 0; i < childs; i++) {
					View childView = gridView.getAdapter().getView(i, null,
							gridView);
					childView.measure(MeasureSpec.UNSPECIFIED,
							MeasureSpec.UNSPECIFIED);
					width += childView.getMeasuredWidth();
				}
			}
			ViewGroup.LayoutParams params = gridView.getLayoutParams();
			params.width = width;
			gridView.setLayoutParams(params);
			// A width is cached only if none is stored; a measured total of 0 is never kept,
			// because 0 also means "not cached".
			if (mGvWidth.get(columns) == 0) {
				mGvWidth.append(columns, width);
			}
		}
	}

	/** 供需详情图片列表适配器 */
	public class MarketDetailActivityGridViewAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Returns the number of picture paths, 0 when the array is null or empty, which leaves
			// the grid blank.
			if (supplyNeed.getImgs() != null
					&& supplyNeed.getImgs().length > 0) {
				return supplyNeed.getImgs().length;
			}
			return 0;
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ImageView imageView;
			if (convertView == null) {
				convertView = LayoutInflater.from(MarketDetailActivity.this)
						.inflate(R.layout.item_market_detail_gridview, null);
				imageView = (ImageView) convertView
						.findViewById(R.id.imageView_pic);
				convertView.setTag(imageView);
			} else {
				imageView = (ImageView) convertView.getTag();
			}
			// A local "/storage" path is loaded as a file as it is; other paths are loaded
			// remotely, scaled to 360x360.
			String path = supplyNeed.getImgs()[position];
			if (path.contains("/storage")) {
				App.imageLoader.displayImage("file://" + path, imageView,
						ImageUtils.getDisplayImageOptions(
								R.drawable.bg_dt_photo_3, ImageScaleType.EXACTLY_STRETCHED));
			} else {
				App.imageLoader.displayImage(ImageUtils.imageUrlToScale(path,
						ImageUtils.ScaleType.T360x360), imageView,
						ImageUtils.getDisplayImageOptions(
								R.drawable.bg_dt_photo_3, ImageScaleType.EXACTLY_STRETCHED));
			}

			// Each cell and its image are forced to width by width, making the square cells of a
			// three-across grid.
			convertView.setLayoutParams(new AbsListView.LayoutParams(width,
					width));

			ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
			layoutParams.width = width;
			layoutParams.height = width;

			// The viewer gets the tapped index through the intent and the whole image array
			// through a static setter, which is called before the viewer starts.
			imageView.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(MarketDetailActivity.this,
							ImageViewActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("position", position);

					ImageViewActivity.setArrImages(supplyNeed.getImgs());
					startActivity(intent);
				}
			});
			return convertView;
		}
	}

	@Override
	protected void onDestroy() {
		// The receiver is unregistered only if initView registered it.
		super.onDestroy();
		if (msgReceiver != null)
			unregisterReceiver(msgReceiver);
	}

	/**
	 * Asks the server to delete the post. On success it removes the local database row and the
	 * shared map entry, sets refresh flags and closes the screen; other failures are shown as
	 * toasts.
	 */
	private void taskDelete(final SupplyNeed supplyNeed) {
		BelnoviaManager.getInstance().handleMethod(
				Constant.SystemContext.sUrl,
				BelnoviaManager.getInstance().getRequestParams(
						"deleteSupplyDemand", App.getInstance().getToken(),
						app.getAccount(), supplyNeed.getId(), "supplyDemand"),
				CommonResponse.class,
				new BelnoviaCallBack<CommonResponse>() {

					@Override
					public void onSuccess(final CommonResponse result) {
						if (result.isResult()) {
							MarketSupplyNeedDao.getInstance(
									MarketDetailActivity.this).delete(
									"topic_id", supplyNeed.getId());
							MarketManager.getSupplyListMap().remove(
									supplyNeed.getId());
							MarketManager.isNeedRefresh_MySupNeedFragmentOnResume = true;
							MarketManager.isNeedRefresh_DeleteTopicNeedRefresh = true;
							// Removes MarketManager.supplyNeed, the post selected when the screen
							// opened, from the market list.
							SupNeedMarketActivity.supplyNeeds
									.remove(MarketManager.supplyNeed);
							finish();
							App.showToast("删除成功");
						} else {
							App.showToast(result.getReason());
						}
					}

					@Override
					public void onFail(int type, String errorMsg) {
						super.onFail(type, errorMsg);
						App.showToast(errorMsg);
						// When the error message equals the gxybsc string, the user is returned to
						// the market list, clearing the screens above it.
						if (getString(R.string.gxybsc).equals(errorMsg)) {
							Intent intent = new Intent(MarketDetailActivity.this,
									SupNeedMarketActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent);
						}
					}
				}, null);
	}

	/**
	 * Asks the server to report the post; a success or a server reason is shown as a toast, and
	 * the gxybsc error returns to the market list as in taskDelete.
	 */
	private void reportSupneed(final SupplyNeed supplyNeed) {
		BelnoviaManager.getInstance().handleMethod(
				Constant.SystemContext.sUrl,
				BelnoviaManager.getInstance().getRequestParams(
						"reportSupplyDemand", App.getInstance().getToken(),
						app.getAccount(), supplyNeed.getId(), "supplyDemand"),
				CommonResponse.class,
				new BelnoviaCallBack<CommonResponse>() {

					@Override
					public void onSuccess(final CommonResponse result) {
						if (result.isResult()) {
							App.showToast("举报成功");
						} else {
							App.showToast(result.getReason());
						}
					}

					@Override
					public void onFail(int type, String errorMsg) {
						super.onFail(type, errorMsg);
						App.showToast(errorMsg);
						if (getString(R.string.gxybsc).equals(errorMsg)) {
							Intent intent = new Intent(MarketDetailActivity.this,
									SupNeedMarketActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent);
						}
					}
				}, null);
	}

	/**
	 * Opens the publish screen filled with the selected post's images, as an ArrayList, and its
	 * message text. It reads MarketManager.supplyNeed rather than the supplyNeed field, and with
	 * no selected post it opens empty.
	 */
	@Override
	public void doRightClick() {
		Intent intent = new Intent(this, FCPublishActivity.class);
		if(MarketManager.supplyNeed!=null)
		{
			if(MarketManager.supplyNeed.getImgs() != null)
			{
				String[] imgs = MarketManager.supplyNeed.getImgs();
				ArrayList<String> imagepaths = new ArrayList<String>();
				for (String url : imgs) {
					imagepaths.add(url);
				}
				intent.putExtra("imagepaths", imagepaths);
			}
			intent.putExtra("content", MarketManager.supplyNeed.getMsg());
		}
		startActivity(intent);
	}
}
