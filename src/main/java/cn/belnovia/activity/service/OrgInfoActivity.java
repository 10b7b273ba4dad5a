/*
 * Shows the profile of an organization whose id and name arrive in the launching intent. From this
 * screen the user can follow or unfollow it, toggle message reception, call it, open its website
 * or map location, view its messages, or start a chat. onCreate binds the views, reads the extras,
 * starts the location client and requests the profile. When the server answers, Valuation fills
 * the screen, sets the follow and receive flags, and only then attaches the click listeners.
 * Follow state lives in isAttention (1 followed, 2 not) and is shared by the follow button, the
 * right-hand menu and AddAttention, which updates local caches before it notifies the server.
 */
package cn.belnovia.activity.service;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.belnovia.App;
import cn.belnovia.Constant;
import cn.belnovia.R;
import cn.belnovia.activity.BMapJingWeiDu;
import cn.belnovia.activity.BaseActivity;
import cn.belnovia.activity.WebActivity;
import cn.belnovia.activity.contact.ChatActivity;
import cn.belnovia.activity.contact.OfficialMessageActivity;
import cn.belnovia.activity.index.DYHActivity;
import cn.belnovia.adapter.contact.ShowBigImage;
import cn.belnovia.db.OrderCompanyDao;
import cn.belnovia.manager.BelnoviaCallBack;
import cn.belnovia.manager.BelnoviaManager;
import cn.belnovia.model.contact.OrderCompany;
import cn.belnovia.model.service.FoundServiceObj;
import cn.belnovia.model.service.OrgInfo;
import cn.belnovia.model.service.OrganizationObj;
import cn.belnovia.utils.DialogSelector;
import cn.belnovia.utils.ImageUtils;
import cn.belnovia.view.smartimage.SmartImageView;

import com.alibaba.fastjson.JSON;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

import java.util.Iterator;
import java.util.List;

public class OrgInfoActivity extends BaseActivity implements View.OnClickListener {
	private SmartImageView org_image;
	private TextView org_name;
	private TextView org_id;
	private TextView org_area;
	private TextView org_auth;
	private TextView org_tel;
	private Button can_btn;
	private Button attention_btn;
	/**
	 * Starts true, is overwritten from the profile's "true"/"false" receiveMsg value, and is
	 * flipped by a tap before the request is sent.
	 */
	private boolean isRecieveMsg = true;
	private LinearLayout recive_msg;
	private LinearLayout check_msg;
	private LinearLayout ll_content;
	/**
	 * Organization id from the "orgId" extra. Every request sends it, and it is compared with the
	 * current user's id to block actions on oneself.
	 */
	private String qyId;

	/**
	 * Stays null until getOrgInfo succeeds; the handlers that read it are attached only after it
	 * is set.
	 */
	private FoundServiceObj sResult;
	/**
	 * The "message" extra; when it is non-empty, the check-messages row closes this screen instead
	 * of opening a new one.
	 */
	private String msg;

	private LinearLayout zjbd_btn;
	private LinearLayout map_btn;
	/**
	 * This field, mapCoordinate and orgName hold "" until Valuation copies them from the loaded
	 * profile, and the map button passes them on.
	 */
	private String orgType = "";
	private String mapCoordinate = "";
	private String orgName = "";
	private LinearLayout ll_explanation;
	private TextView tv_explanation;
	private String qyName;
	private OrgInfo orgInfo;
	private TextView tv_category;
	private TextView cost_status;
	private TextView mapTitle;
	/**
	 * Unscaled image URL for the full-size viewer; the header itself shows the 180x180 scaled
	 * version.
	 */
	private String headImage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_org_info);
		// getIntentData must run before initData, because initData shows qyName as the title and
		// getOrgInfo sends qyId.
		findView();
		getIntentData();
		initMapLocation();
		initData();
	}

	private void findView() {
		can_btn = (Button) findViewById(R.id.can_btn);
		org_image = (SmartImageView) findViewById(R.id.org_image);
		org_name = (TextView) findViewById(R.id.org_name);
		org_id = (TextView) findViewById(R.id.org_Id);
		org_area = (TextView) findViewById(R.id.org_area);
		org_auth = (TextView) findViewById(R.id.org_auth);
		org_tel = (TextView) findViewById(R.id.org_tel);
		webtitle = (TextView) findViewById(R.id.webtitle);
		webMenu = (LinearLayout) findViewById(R.id.webMenu);
		tv_explanation = (TextView) findViewById(R.id.tv_explanation);
		webip = (TextView) findViewById(R.id.webip);
		tv_category = (TextView) findViewById(R.id.tv_category);
		recive_msg = (LinearLayout) findViewById(R.id.recive_msg);
		check_msg = (LinearLayout) findViewById(R.id.check_msg);
		ll_content = (LinearLayout) findViewById(R.id.ll_content);
		ll_explanation = (LinearLayout) findViewById(R.id.ll_explanation);
		attention_btn = (Button) findViewById(R.id.attention_btn);
		map_btn = (LinearLayout) findViewById(R.id.map_btn);
		zjbd_btn = (LinearLayout) findViewById(R.id.zjbd_btn);
		cost_status = (TextView) findViewById(R.id.cost_status);
		mapTitle = (TextView)findViewById(R.id.mapTitle);
	}

	/**
	 * Called only at the end of Valuation, so these controls do nothing until the profile has
	 * loaded.
	 */
	private void bindView() {
		can_btn.setOnClickListener(this);
		attention_btn.setOnClickListener(this);
		map_btn.setOnClickListener(this);
		recive_msg.setOnClickListener(this);
		check_msg.setOnClickListener(this);
		zjbd_btn.setOnClickListener(this);
		org_image.setOnClickListener(this);
	}

	private void initData() {
		// The content stays hidden until the profile arrives. isAttention is set to 2 so the
		// right-hand menu offers only "send message" before the real follow state is known.
		ll_content.setVisibility(View.GONE);
		textView_right_title.setVisibility(View.GONE);
		relativeLayout_right.setVisibility(View.GONE);
		textView_right_title.setBackgroundResource(R.drawable.ico_detailed);
		textView_title.setText(qyName);
		isAttention = 2;
		getOrgInfo();
	}

	private void initMapLocation() {
		myListener = new MyLocationListener();
		mLocationClient = new LocationClient(getApplicationContext());
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		option.setScanSpan(0);
		mLocationClient.setLocOption(option);
		mLocationClient.registerLocationListener(myListener); // 注册监听函数
		mLocationClient.start();
		// requestLocation is issued only when start() has left the client running; otherwise the
		// state is just logged.
		if (mLocationClient != null && mLocationClient.isStarted()) {
			mLocationClient.requestLocation();
		} else {
			Log.d("LocSDK3", "locClient is null or not started");
		}
	}

	private void getIntentData() {
		Intent intent = getIntent();
		msg = intent.getStringExtra("message");
		qyId = intent.getStringExtra("orgId");
		qyName = intent.getStringExtra("name");
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// This one intent is shared by the webMenu, map_btn and check_msg cases.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.org_image:
			Intent intent1 = new Intent(this, ShowBigImage.class);
			intent1.putExtra("path", headImage);
			startActivity(intent1);
			break;
		case R.id.zjbd_btn:
			// The check reads the profile's phone number but dials the text in org_tel, which
			// Valuation set from that same value. ACTION_CALL places the call without showing the
			// dialer.
			if (!TextUtils.isEmpty(sResult.getOrgInfo().getTel())) {
				Uri uri = Uri.parse("tel:" + org_tel.getText().toString());
				Intent call = new Intent(Intent.ACTION_CALL, uri);
				startActivity(call);
			} else {
				App.showToast("电话号码为空");
			}
			break;
		case R.id.webMenu:
			// webMenu only gets this listener when the URL is non-empty, and webip then shows that
			// URL.
			if (!webip.getText().toString().equals("")) {
				intent.setClass(this, WebActivity.class);
				intent.putExtra("url", org_url);
				intent.putExtra("title", org_Title);
				startActivity(intent);
			} else {
				App.showToast("商家没有提供网址");
			}
			break;
		case R.id.map_btn:
			intent.setClass(this, BMapJingWeiDu.class);
			intent.putExtra("orgName", orgName);
			intent.putExtra("mapCoordinate", mapCoordinate);
			intent.putExtra("from", "OrgInfoActivity");
			startActivity(intent);
			break;
		case R.id.recive_msg:
			// The flag is flipped before sending, so the request carries the new value. For
			// example, true becomes false, "false" is sent, and the cancel background appears on
			// success.
			if (qyId.equals(app.getUserInfo().getId())) {
				App.showToast("不能对自己进行此操作");
				return;
			} else {
				if (isRecieveMsg) {// 可以接收
					isRecieveMsg = false;
				} else {
					isRecieveMsg = true;
				}
				isReciveMsg(isRecieveMsg);
			}
			break;
		case R.id.can_btn:
			// Behaves exactly like the recive_msg row: same self check, same toggle, same request.
			if (qyId.equals(app.getUserInfo().getId())) {
				App.showToast("不能对自己进行此操作");
				return;
			} else {
				if (isRecieveMsg) {// 可以接收
					isRecieveMsg = false;
				} else {
					isRecieveMsg = true;
				}
				isReciveMsg(isRecieveMsg);
			}
			break;
		case R.id.check_msg:
			if (!TextUtils.isEmpty(msg)) {
				finish();
				break;
			}
			intent.setClass(this, OfficialMessageActivity.class);
			// Without a loaded profile the messages screen is opened with no extras.
			if (orgInfo != null) {
				intent.putExtra("orgId", orgInfo.getOrgId());
				intent.putExtra("id", orgInfo.getBelnoviaNo());
				intent.putExtra("name", orgInfo.getOrgName());
				intent.putExtra("head_image", orgInfo.getHeadImage());
			}
			startActivity(intent);

			break;
		case R.id.attention_btn:
			if (qyId.equals(app.getUserInfo().getId())) {
				App.showToast("不能关注自己");
				return;
			} else {
				// Toggles the follow state: 1 (followed) becomes 2 (unfollow request), anything
				// else becomes 1.
				if (isAttention == 1) {
					isAttention = 2;
				} else {
					isAttention = 1;
				}
				AddAttention(isAttention);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * 获取组织机构信息
	 */
	private void getOrgInfo() {
		// Sends "orgInfo" with token, account and qyId. On success it stores the result, reveals
		// the content and hands the profile to Valuation.
		BelnoviaManager.getInstance().handleMethod(
				Constant.SystemContext.sUrl,
				BelnoviaManager.getInstance().getRequestParams("orgInfo",
						app.getToken(), app.getAccount(), qyId),
				FoundServiceObj.class, new BelnoviaCallBack<FoundServiceObj>() {
					@Override
					public void onSuccess(FoundServiceObj result) {
						sResult = result;
						ll_content.setVisibility(View.VISIBLE);
						orgInfo = sResult.getOrgInfo();
						Valuation(orgInfo);
					}

				}, this);
	}

	/**
	 * 是否可以接收消息
	 * 
	 * @param isRecieveMsg
	 */
	private void isReciveMsg(final boolean isRecieveMsg) {
		// The parameter shadows the field, so the callback paints the background for the value
		// that was actually sent.
		BelnoviaManager.getInstance().handleMethod(
				Constant.SystemContext.sUrl,
				BelnoviaManager.getInstance().getRequestParams("isRecieveMsg",
						app.getToken(), app.getAccount(), qyId,
						String.valueOf(isRecieveMsg)), FoundServiceObj.class,
				new BelnoviaCallBack<FoundServiceObj>() {
					@Override
					public void onSuccess(FoundServiceObj result) {
						if (isRecieveMsg) {
							can_btn.setBackgroundResource(R.drawable.button_can_selector);
						} else {
							can_btn.setBackgroundResource(R.drawable.button_cancel_selector);
						}
					}

				}, this);
	}

	/**
	 * 1 means followed and 2 means not followed. It starts at 2 in initData and is then set by
	 * Valuation, the follow button and AddAttention.
	 */
	private int isAttention;
	/**
	 * 添加或取消关注 (1 关注, 2 取消关注)
	 */
	private void AddAttention(final int type) {
		// This local orgType shadows the field and remaps the profile type for the server and the
		// cache key. Profile type "3" becomes "1", "2" stays "2", and any other type becomes "".
		String orgType = "";
		if (sResult != null) {
			if (sResult.getOrgInfo().getType().equals("2")) {
				orgType = "2";
			} else if (sResult.getOrgInfo().getType().equals("3")) {
				orgType = "1";
			}
		}
		// Only orgType "1" (profile type "3") selects the gf_ cache key; every other case,
		// including "", uses the fw_ key.
		List<OrganizationObj> searchList = getCache(this, "1".equals(orgType)?"gf_officialmission_preference":"fw_officialmission_preference", app.getAccount(), OrganizationObj.class);
		final String deledOrgId = sResult.getOrgInfo().getOrgId();
		// Built from the profile; it is appended on follow and matched by orgId on unfollow.
		OrganizationObj orgObj = new OrganizationObj();
		orgObj.setAccount(sResult.getOrgInfo().getAccount());
		orgObj.setHeadImage(sResult.getOrgInfo().getHeadImage());
		orgObj.setOrgId(sResult.getOrgInfo().getOrgId());
		orgObj.setOrgName(sResult.getOrgInfo().getOrgName());
		orgObj.setBelnoviaNo(sResult.getOrgInfo().getBelnoviaNo());
		if (type == 1) {
			// On follow, the follow button is swapped for the message rows and the organization is
			// appended to the cached list.
			isAttention = 1;
			attention_btn.setVisibility(View.GONE);
			recive_msg.setVisibility(View.VISIBLE);
			check_msg.setVisibility(View.VISIBLE);
			searchList.add(orgObj);
		} else if (type == 2) {
			// On unfollow, the follow button is restored, the message rows are hidden, and the
			// organization's conversations, database row and list entries are removed.
			isAttention = 2;
			attention_btn.setVisibility(View.VISIBLE);
			attention_btn
					.setBackgroundResource(R.drawable.button_yellow_l_selector);
			attention_btn.setText("立即关注");
			recive_msg.setVisibility(View.GONE);
			check_msg.setVisibility(View.GONE);
			// 删除关注的对话列表
			App.getInstance().removeEMConversationList(
					sResult.getOrgInfo().getAccount());
			OrderCompanyDao.getInstance(this).delete("orgId", deledOrgId);
			// A static list shared with DYHActivity; removal goes through the iterator so the list
			// can be modified while it is walked.
			List<OrderCompany> list = DYHActivity.orgList;
			if (list != null && !list.isEmpty()) {
				Iterator<OrderCompany> itor = list.iterator();
				while (itor.hasNext()) {
					OrderCompany oc = itor.next();
					if (oc.getOrgId().equals(deledOrgId)) {
						itor.remove();
					}
				}
			}
			
			// Every cached entry with the same orgId is removed, duplicates included.
			if(searchList != null && !searchList.isEmpty()){
				Iterator<OrganizationObj> itor = searchList.iterator();
				while (itor.hasNext()) {
					OrganizationObj oc = itor.next();
					if(oc.getOrgId().equals(orgObj.getOrgId())){
						itor.remove();
					}
				}
			}
		}
		// The cache is written before the request is sent, so the local state does not wait for
		// the server's reply.
		setCache(this, "1".equals(orgType)?"gf_officialmission_preference":"fw_officialmission_preference", app.getAccount(), JSON.toJSONString(searchList));
		// Sends "followOrg" with the type (1 follow, 2 unfollow) and the remapped orgType.
		BelnoviaManager.getInstance().handleMethod(
				Constant.SystemContext.sUrl,
				BelnoviaManager.getInstance().getRequestParams("followOrg",
						app.getToken(), app.getAccount(), qyId,
						String.valueOf(type), orgType), FoundServiceObj.class,
				new BelnoviaCallBack<FoundServiceObj>() {
					@Override
					public void onSuccess(FoundServiceObj result) {

					}

				}, this);
	}

	/**
	 * Created in initMapLocation and released in onDestroy.
	 */
	public LocationClient mLocationClient = null;
	public BDLocationListener myListener = null;

	public class MyLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
		}

		@Override
		public void onReceivePoi(BDLocation poiLocation) {
		}
	}

	@Override
	protected void onDestroy() {
		// The listener is unregistered and the client stopped before the activity is torn down.
		if (mLocationClient != null) {
			mLocationClient.unRegisterLocationListener(myListener);
			mLocationClient.stop();
		}
		super.onDestroy();
	}

	@Override
	public void doRightClick() {
		super.doRightClick();
		String[] sMenu;
		// Item 0 is always "send message"; item 1 (unfollow) appears only when isAttention is not
		// 2.
		if(isAttention == 2){
			sMenu = new String[] { getString(R.string.send_msg)};
		}else{
			sMenu = new String[] { getString(R.string.send_msg),getString(R.string.quxiaoguanzhu)};
		}
		DialogSelector.showSelectDlg(this, null, sMenu, new DialogSelector.OnItemSelectListener() {
			
			@Override
			public void onItemSelected(int which) {
                //单聊
				if (which == 0) {
					String account;
					// If reading the current user's account throws, the menu choice does nothing.
					try {
						account = app.getUserInfo().getAccount();
					} catch (Exception e) {
						return;
					}
					// A chat starts only when both accounts are present and differ, which rules
					// out chatting with oneself.
					if(account != null && sResult.getOrgInfo().getAccount() != null){
						if(!sResult.getOrgInfo().getAccount().equals(app.getUserInfo().getAccount())){
							Intent intent = new Intent(OrgInfoActivity.this, ChatActivity.class);
							// 聊天类型
							intent.putExtra("chatType", 1);
							
							// 对方昵称
							intent.putExtra("toNickName", sResult.getOrgInfo().getOrgName());
							// 对方头像
							intent.putExtra("headImageUrl", sResult.getOrgInfo().getHeadImage());
							
							intent.putExtra("accounttype", sResult.getOrgInfo().getType());
							// 环信ID
							intent.putExtra("userId", sResult.getOrgInfo().getAccount());
							
							startActivity(intent);
						}else{
							App.showToast("不能和自己聊天");
						}
					}
				} else if (which == 1) {//取消关注(删除聊天)
					// Unfollowing from the menu runs the same path as the follow button with type
					// 2.
					AddAttention(2);
				}
				
			}
		});
	}

	/**
	 * webip shows the URL, webtitle shows the label, and org_url and org_Title are passed to
	 * WebActivity.
	 */
	private TextView webip;
	private TextView webtitle;
	private LinearLayout webMenu;
	private String org_url = "";
	private String org_Title = "";

	/**
	 * Copies the loaded profile into the views and fields, then attaches the click listeners as
	 * its last step.
	 */
	private void Valuation(OrgInfo result) {
		textView_right_title.setVisibility(View.VISIBLE);
		relativeLayout_right.setVisibility(View.VISIBLE);
		App.getInstance().showDefaultHeadImage(
				result.getType(),
				ImageUtils.imageUrlToScale(result.getHeadImage(),
						ImageUtils.ScaleType.T180x180), org_image);
		headImage = result.getHeadImage();
		org_name.setText(result.getOrgName());
		org_id.setText(result.getBelnoviaNo());
		org_area.setText(result.getArea());
		orgName = result.getOrgName();
		mapCoordinate = result.getMapCoordinate();
		orgType = result.getType();

		org_url = result.getUrl();

		// An empty URL hides the address line and detaches the row's listener so it cannot open a
		// blank page.
		if (TextUtils.isEmpty(org_url)) {
			webip.setVisibility(View.GONE);
			webMenu.setOnClickListener(null);
		} else {
			webip.setText(org_url);
			webMenu.setOnClickListener(this);
		}
		// Types "2" and "3" get the verified badge and their own website and address labels; other
		// types keep the layout defaults.
		if (result.getType().equals("2")) {
			org_auth.setBackgroundResource(R.drawable.icon_yirenzheng);
			org_Title = getString(R.string.qywz);
			webtitle.setText(org_Title);
            mapTitle.setText(R.string.qydz);
			// The cost status appears only for type "2" and only when getCostStatus() is true; a
			// null value counts as hidden.
			cost_status.setVisibility(result.getCostStatus() != null && result.getCostStatus() ? View.VISIBLE
					: View.GONE);
		} else if (result.getType().equals("3")) {
			org_auth.setBackgroundResource(R.drawable.icon_yirenzheng);
			org_Title = getString(R.string.jgwz);
			webtitle.setText(org_Title);
            mapTitle.setText(R.string.jgdz);
		}

		// The call row is made visible only when a phone number exists.
		if (!TextUtils.isEmpty(result.getTel())) {
			org_tel.setText(result.getTel());
			zjbd_btn.setVisibility(View.VISIBLE);
		}
		// A receiveMsg value other than "true" or "false" leaves the flag and the button
		// background unchanged.
		if (result.getReceiveMsg().equals("true")) {
			isRecieveMsg = true;
			can_btn.setBackgroundResource(R.drawable.button_can_selector);
		} else if (result.getReceiveMsg().equals("false")) {
			isRecieveMsg = false;
			can_btn.setBackgroundResource(R.drawable.button_cancel_selector);
		}
		// Any isFocus value other than "true" counts as not followed.
		if (result.getIsFocus().equals("true")) {
			isAttention = 1;
			attention_btn.setVisibility(View.GONE);
			recive_msg.setVisibility(View.VISIBLE);
			check_msg.setVisibility(View.VISIBLE);
		} else {
			attention_btn.setVisibility(View.VISIBLE);
			isAttention = 2;
			attention_btn
					.setBackgroundResource(R.drawable.button_yellow_l_selector);
			attention_btn.setText("立即关注");
		}
		if (result.getExplanation() == null
				|| result.getExplanation().equals("")) {
			ll_explanation.setVisibility(View.GONE);
		} else {
			tv_explanation.setText(result.getExplanation());
		}
		tv_category.setText(result.getCategory());
		// Listeners are attached last, so every handler can rely on sResult and the copied fields.
		bindView();
	}
}
