/*
 * Shows one message's details and lets the user reply to it, collect or uncollect it, and open its
 * reply history. init reads "msgId" from the Intent, and getData fetches "messageDetail". The
 * callback hands the result to initUI, which fills the header, text, image pager and reply box and
 * keeps the message in messageInfo for later checks. Reply, collect and history all reuse msgId,
 * and the history screen gets it through the same "msgId" extra.
 */
package cn.belnovia.activity.settings;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.belnovia.App;
import cn.belnovia.Constant;
import cn.belnovia.R;
import cn.belnovia.activity.BaseActivity;
import cn.belnovia.adapter.index.PageItemAdapter;
import cn.belnovia.manager.http.CommonResponse;
import cn.belnovia.manager.BelnoviaCallBack;
import cn.belnovia.manager.BelnoviaManager;
import cn.belnovia.model.Image;
import cn.belnovia.model.settings.MessageInfo;
import cn.belnovia.task.result.RE_MessageInfo;
import cn.belnovia.utils.DateUtils;
import cn.belnovia.view.MyCheckBox;
import cn.belnovia.view.smartimage.SmartImageBitmapView;
import cn.belnovia.view.smartimage.SmartImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 帐号设置-消息详情
 */
public class MessageDetail extends BaseActivity implements View.OnClickListener{

	private Button btnBack;
	private Button btnRight;
	private SmartImageView ivHead;
	private TextView tvName;
	private TextView tvId;
	private TextView tvDate;
	private TextView tvArea;
	private MyCheckBox myCheckBox;
	private ViewPager viewPager;
	private PageItemAdapter pageItemAdapter;
	private TextView tvContent;
	private LinearLayout llInput;
	private EditText etInput;
	private Button btnSend;
	private LinearLayout ll_content;
	private List<View> arrViews;
	
	/**消息ID*/
	private String msgId;
	/**
	 * Starts non-null; initUI replaces it with the loaded message, which onClick consults before
	 * sending a reply.
	 */
	private MessageInfo messageInfo = new MessageInfo();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_message_detail);
		findViews();
		bindViews();
		init();
	}
	
	@Override
	public void findViews() {
		btnBack = (Button)findViewById(R.id.btn_back);
		btnRight = (Button)findViewById(R.id.btn_right);
		ivHead = (SmartImageView)findViewById(R.id.iv_head);
		tvName = (TextView)findViewById(R.id.tv_name);
		tvId = (TextView)findViewById(R.id.tv_id);
		tvDate = (TextView)findViewById(R.id.tv_time);
		tvArea = (TextView)findViewById(R.id.tv_area);
		myCheckBox = (MyCheckBox)findViewById(R.id.ck_collect);
		viewPager = (ViewPager)findViewById(R.id.viewPager);
		tvContent = (TextView)findViewById(R.id.tv_msg_content);
		llInput = (LinearLayout)findViewById(R.id.ll_input);
		etInput = (EditText)findViewById(R.id.et_content);
		btnSend = (Button)findViewById(R.id.btn_send);
		ll_content = (LinearLayout) findViewById(R.id.ll_content);
	}

	@Override
	public void bindViews() {
		btnBack.setOnClickListener(this);
		btnRight.setOnClickListener(this);
		btnSend.setOnClickListener(this);
		myCheckBox.setOnClickListener(this);
	}

	@Override
	public void init() {
		// The content area stays hidden until initUI receives a non-null message, so a failed or
		// empty load leaves it hidden.
		ll_content.setVisibility(View.GONE);
		msgId = this.getIntent().getStringExtra("msgId");
		getData();
	}
	
	/**
	 * 获取消息详情
	 */
	private void getData() {
		
		BelnoviaManager.getInstance().handleMethod(Constant.SystemContext.sUrl,
				BelnoviaManager.getInstance().getRequestParams("messageDetail",
						app.getToken(), app.getAccount(), msgId),
				RE_MessageInfo.class, new BelnoviaCallBack<RE_MessageInfo>() {

					@Override
					public void onSuccess(RE_MessageInfo result) {
						initUI(result.getMsgInfo());
					}
					
				}, this);
	}
	
	/**
	 * 回复
	 */
	private void reply(String content) {
		
		BelnoviaManager.getInstance().handleMethod(Constant.SystemContext.sUrl,
				BelnoviaManager.getInstance().getRequestParams("replyMsg",
						app.getToken(), app.getAccount(), msgId, content),
				CommonResponse.class, new BelnoviaCallBack<CommonResponse>() {

					@Override
					public void onSuccess(CommonResponse result) {
						etInput.setText("");
						// On success the input is cleared and disInputMethod is called; nothing
						// here clears the typed text when a reply fails.
						disInputMethod();
						App.showToast(R.string.message_reply_success);
					}
					
				}, this);
	}
	
	/**
	 * 收藏或取消收藏
	 */
	private void collect(final boolean b) {
		
		// b is the state wanted, so true sends op "1" and false sends "2". The "2" before msgId is
		// a separate fixed argument.
		String op = b ? "1" : "2";
		BelnoviaManager.getInstance().handleMethod(Constant.SystemContext.sUrl,
				BelnoviaManager.getInstance().getRequestParams("messageFavourite", 
						app.getToken(), app.getAccount(), "2", msgId, op),
				CommonResponse.class, new BelnoviaCallBack<CommonResponse>() {

					@Override
					public void onSuccess(CommonResponse result) {
						// The checkbox takes the new state only after the server confirms, then
						// the matching toast is shown.
						myCheckBox.setbCollected(b);
						if (b) {
                            App.showToast(R.string.message_collect_success);
                        } else {
                            App.showToast(R.string.message_collect_cancel_success);
                        }
					}
					
				}, this);
	}
	
	/**
	 * 初始化消息详情界面
	 */
	protected void initUI(MessageInfo messageInfo) {
		if (messageInfo != null) {
			ll_content.setVisibility(View.VISIBLE);
			this.messageInfo = messageInfo;
			ivHead.setImageUrl(messageInfo.getHeadImage(), R.drawable.bg_head);
			tvName.setText(messageInfo.getName());
			tvId.setText(messageInfo.getUserId());
			tvDate.setText(getString(R.string.time_format,
					DateUtils.formatDate1(messageInfo.getTime())));
			// Area parts separated by "|" are shown with dashes, so "A|B" displays as "A-B".
			tvArea.setText(getString(R.string.area_format, messageInfo.getArea().replace("|", "-")));
			tvContent.setText(messageInfo.getMsg());
			myCheckBox.setbCollected(messageInfo.isCollected());
			// Outdated messages hide the reply box, and onClick repeats this check before sending.
			llInput.setVisibility(messageInfo.isOutDate() ? View.GONE : View.VISIBLE);
			// A fresh view list and adapter are built on each call. With no images the pager gets
			// an empty adapter and is hidden.
			arrViews = new ArrayList<View>();
			if (messageInfo.getImages() != null && messageInfo.getImages().size() > 0) {
				for (int i = 0; i < messageInfo.getImages().size(); i++) {
					SmartImageBitmapView imageView = new SmartImageBitmapView(this);
					imageView.setImageUrl(messageInfo.getImages().get(i).getImageUrl(), R.drawable.bg_load_pic);
					arrViews.add(imageView);
				}
				viewPager.setVisibility(View.VISIBLE);
			} else {
				viewPager.setVisibility(View.GONE);
			}
			pageItemAdapter = new PageItemAdapter(arrViews);
			viewPager.setAdapter(pageItemAdapter);
			// This replaces the getUserId() text set above, so the ID line always shows
			// getBelnoviaNo().
			tvId.setText(messageInfo.getBelnoviaNo());
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_right:
			// HistoryReply reads the same "msgId" extra to load this message's replies.
			intent = new Intent(this, HistoryReply.class);
			intent.putExtra("msgId", msgId);
			startActivity(intent);
			break;
		case R.id.btn_send:
			String content = etInput.getText().toString().trim();
			// Blank or whitespace-only text is not sent, and a hint toast is shown instead.
			if (TextUtils.isEmpty(content)) {
                App.showToast(R.string.hint_reply);
                break;
            }
			if (messageInfo != null && messageInfo.isOutDate()) {
				App.showToast(R.string.message_outdate);
				llInput.setVisibility(View.GONE);
				break;
			}
			reply(content);
			break;
		case R.id.ck_collect:
			// The box is set back to the state read just before, so the tap alone does not change
			// it. collect then asks for the opposite state, and its success callback applies it.
			boolean b = myCheckBox.isbCollected();
			myCheckBox.setbCollected(b);
			collect(!b);
			break;
		default:
			break;
		}
	}
}
