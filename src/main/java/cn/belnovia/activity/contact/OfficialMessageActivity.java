/*
 * Shows one organization's message list, seeded from a cache keyed by orgId and then filled page
 * by page from the "orgMessageList" server method. Intent extras supply account, orgId, name and
 * the other fields; the first reply replaces the cached list and refreshes that cache. Each later
 * page is inserted above the current items, and it is requested when the list stops scrolling at
 * the top while no request is running and more data remains. Replies can replace account, orgId,
 * name and the images, and the chat, details and message-tap actions use these values.
 */
package cn.belnovia.activity.contact;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;

import cn.belnovia.App;
import cn.belnovia.Constant;
import cn.belnovia.R;
import cn.belnovia.activity.BaseActivity;
import cn.belnovia.activity.service.OrgInfoActivity;
import cn.belnovia.adapter.contact.MessageAdapter;
import cn.belnovia.manager.BelnoviaCallBack;
import cn.belnovia.manager.BelnoviaManager;
import cn.belnovia.model.contact.MessageObj;
import cn.belnovia.model.contact.MessageResult;
import cn.belnovia.model.contact.MsgObj;

import com.alibaba.fastjson.JSON;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.List;

public class OfficialMessageActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Static, so every instance shares it; getIntentData and each reply overwrite it.
	 */
	public static String name;
	private Button chat_btn;
	private ListView msg_lv;
	private List<MessageObj> list_msg;
	private MessageAdapter adapter;
	private String headImage, account, orgId, belnoviaNo, label;
	private int page = 1, pageSize = 10;
	/**
	 * haveMoreData and isloading together decide whether an idle scroll at the top sends another
	 * request.
	 */
	private boolean haveMoreData = true;
	private boolean isloading = false;
	/**
	 * Id of the first item of the latest non-empty page, sent with the next request.
	 */
	private String curLastId = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_official_message);
		findView();
		bindView();
		// Must run before initData, which reads account and orgId.
		getIntentData();
		initData();
	}

	/**
	 * 初始化控件,获取控件
	 */
	private void findView() {
		textView_right_title.setText(getString(R.string.details));
		msg_lv = (ListView) findViewById(R.id.msg_lv);
		chat_btn = (Button) findViewById(R.id.chat_btn);
	}

	/**
	 * 按钮点击事件等操作
	 */
	private void bindView() {
		chat_btn.setOnClickListener(this);
		msg_lv.setOnScrollListener(new ListScrollListener( App.imageLoader, true, false));

	}

	private void getIntentData() {
		Intent intent = getIntent();
		account = intent.getStringExtra("account");
		orgId = intent.getStringExtra("orgId");
		belnoviaNo = intent.getStringExtra("id");
		name = intent.getStringExtra("name");
		headImage = intent.getStringExtra("head_image");
		label = intent.getStringExtra("label");
	}

	private void initData() {
		// The chat button is hidden when the signed-in account is empty or equals the
		// organization's account.
		if (TextUtils.isEmpty(app.getUserInfo().getAccount()) || (!TextUtils.isEmpty(app.getUserInfo().getAccount()) && app.getUserInfo().getAccount().equals(account))){
			chat_btn.setVisibility(View.GONE);
		}else {
			chat_btn.setVisibility(View.VISIBLE);
		}
		textView_title.setText(name);
		// A null orgId simply yields a key ending in "null" through string concatenation.
		list_msg = getCache(OfficialMessageActivity.this, "dingyuehaojson_xml" + orgId, "dingyuehaojson_name", MessageObj.class);
		adapter = new MessageAdapter(OfficialMessageActivity.this, list_msg ,mHandler);
		msg_lv.setAdapter(adapter);
		// Scrolls to the last cached item, or to 0 when the cache is empty.
		msg_lv.setSelection((list_msg.size() - 1) >= 0 ? (list_msg.size() - 1) : 0);
		getMoreMessage();
	}

	private void getMoreMessage() {
		if (!App.checkNetwork()) {
			// isloading stays false here, so a later idle scroll at the top tries again.
			App.showToast("网络连接错误，请检查网络。");
		} else {
			isloading = true;
			BelnoviaManager.getInstance().handleMethod(Constant.SystemContext.sUrl, BelnoviaManager
					.getInstance().getRequestParams("orgMessageList",
							app.getToken(), app.getAccount(), orgId, page + "", pageSize
									+ "", curLastId), MessageResult.class,
					new BelnoviaCallBack<MessageResult>() {

						@Override
						public void onSuccess(MessageResult result, String json) {
							isloading = false;

							// Each field keeps its current value when the reply leaves it empty.
							belnoviaNo = TextUtils.isEmpty(result.getBelnoviaNo()) ? belnoviaNo
									: result.getBelnoviaNo();
							orgId = TextUtils.isEmpty(result.getOrgId()) ? orgId : result.getOrgId();
							name = TextUtils.isEmpty(result.getOrgName()) ? name : result.getOrgName();
							headImage = TextUtils.isEmpty(result.getHeadImage()) ? headImage
									: result.getHeadImage();
							account = TextUtils.isEmpty(result.getAccount()) ? account
									: result.getAccount();
							final List<MessageObj> list = result.getOrgMessageList();
							//加入无消息提示
							if (list != null) {
								if (list.size() != 0) {
									curLastId = list.get(0).getId();
									adapter.setHeadImage(result.getHeadImage(),label);
									// Only the first page clears the list and is written to the
									// cache, so the cache never holds more than one page.
									if (page == 1) {
										textView_title.setText(name);
										list_msg.clear();
										//放到本地缓存
										setCache(OfficialMessageActivity.this, "dingyuehaojson_xml" + orgId, "dingyuehaojson_name", JSON.toJSONString(list));
									}
									list_msg.addAll(0, list);
									adapter.notifyDataSetChanged();
									// Example: after a later page of 10 is prepended, position 10
									// is the row that was previously first, so the view stays
									// where the user was.
									msg_lv.setSelection(page != 1 ? list.size() : list_msg
											.size());
									page++;
									// Example: a page of 7 with pageSize 10 ends paging.
									if (list.size() != pageSize)
										haveMoreData = false;

								} else {
									// An empty page stops paging; the "not published" hint shows
									// only when no messages are listed.
									if (list_msg.isEmpty()) {
										tv_nodata.setText(getString(R.string.dyh_not_published));
										linearlayout_nodata.setVisibility(View.VISIBLE);
									}
									haveMoreData = false;
								}
							} else {
								haveMoreData = false;
							}
						}

						@Override
						public void onFail(int type, String errorMsg) {
							super.onFail(type, errorMsg);
							// Clearing the flag on failure lets the next idle scroll at the top
							// retry the same page.
							isloading = false;
						}
					}, OfficialMessageActivity.this);
		}
	}

	@Override
	public void doRightClick() {
		Intent intent = new Intent();
		intent.setClass(this, OrgInfoActivity.class);
		intent.putExtra("orgId", orgId);
		intent.putExtra("name", name);
		startActivity(intent);
	}

	/**
	 * 控件事件处理(点击事件处理)
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.chat_btn:
			intent = new Intent(OfficialMessageActivity.this, ChatActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("userId", account);
			intent.putExtra("toNickName", name);
			// Passes the signed-in user's own head image, not the organization's.
			intent.putExtra("headImageUrl", App.getUserinfo().getHeadImage());
			startActivity(intent);
			break;

		}
	}

	/**
	 * The PauseOnScrollListener superclass pauses image loading during scrolls (but not flings,
	 * given the constructor flags); this subclass adds the load-more check on idle.
	 */
	private class ListScrollListener extends PauseOnScrollListener implements AbsListView.OnScrollListener {

		public ListScrollListener(ImageLoader imageLoader, boolean pauseOnScroll, boolean pauseOnFling) {
			super(imageLoader, pauseOnScroll, pauseOnFling);
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			super.onScrollStateChanged(view, scrollState);
			switch (scrollState) {
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
				// Only reaching the very top triggers a load, which matches inserting each new
				// page above the current items.
				if (view.getFirstVisiblePosition() == 0) {
					if (!isloading)
						if (haveMoreData) {
							getMoreMessage();
						}

				}
				break;

			}
		}

	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1000:
				MsgObj msgObj = (MsgObj) msg.obj;
				Intent intent = new Intent(OfficialMessageActivity.this, WebMessageActivity.class);
				intent.putExtra("gongSiMing", name);
				intent.putExtra("biaoTi", msgObj.getTitle());
				intent.putExtra("msgId", msgObj.getMsgId());
				intent.putExtra("url", msgObj.getContentUrl());
				intent.putExtra("imageUrl", msgObj.getImage());
				intent.putExtra("orgId", orgId);
				// Request code 2000 is the one onActivityResult checks.
				startActivityForResult(intent, 2000);
				break;

			default:
				break;
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a RESULT_OK reply to request 2000 redraws the list; the data is not reloaded.
		if (Activity.RESULT_OK == resultCode && 2000 == requestCode) {
			adapter.notifyDataSetChanged();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
