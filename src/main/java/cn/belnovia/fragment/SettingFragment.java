/*
 * Shows the signed-in user's profile header and a menu of personal-area entries, each of which
 * opens its own activity. onCreateView inflates the layout. onActivityCreated registers a
 * broadcast receiver once, then binds the views and click handlers. onResume refills the name,
 * account, avatar and verification tag from the app's user info on every return. The receiver
 * updates the message badge or re-applies the verification tag, and onDestroy unregisters it using
 * the same flag that guarded registration.
 */
package cn.belnovia.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.belnovia.App;
import cn.belnovia.R;
import cn.belnovia.activity.contact.MyCircle;
import cn.belnovia.activity.settings.AccountSettings;
import cn.belnovia.activity.settings.Mycollection;
import cn.belnovia.activity.settings.OtherSetActivity;
import cn.belnovia.activity.settings.QrCodeActivity;
import cn.belnovia.activity.settings.SearchScoreList;
import cn.belnovia.utils.ImageUtils;
import cn.belnovia.view.ViewBottomItem;
import cn.belnovia.view.smartimage.SmartImageView;

import com.loopj.android.http.AsyncHttpClient;

public class SettingFragment extends BaseFragment implements View.OnClickListener {

	private View rootView;
	private AsyncHttpClient client;
	private LinearLayout bt_wodefabu;
	private LinearLayout bt_wodepengyouquan;
	private  LinearLayout bt_wodeshoucang;
	private LinearLayout bt_wodejifen;
	private LinearLayout bt_otherset;
	private LinearLayout bt_qr;
	private RelativeLayout myInfoLayout;
	private TextView userAccount;
    private TextView tv_num,tv_auth;
	private TextView user_name;
	private SmartImageView user_icon;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.frag_setting, null);
		return rootView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The flag keeps the receiver from being registered twice if this runs again for the same
		// fragment instance; onDestroy clears it when unregistering.
		if(!bRegisterReceiver){
			bRegisterReceiver = true;
			registerReceiver();
		}
		// setView must run first, because setListener dereferences the view fields that setView
		// assigns.
		setView();
		setListener();
	}


	/**
	 * @方法名：setListener
	 * @功能：设置监听器
	 */
	private void setListener() {
		myInfoLayout.setOnClickListener(this);
		bt_wodefabu.setOnClickListener(this);
		bt_wodepengyouquan.setOnClickListener(this);
		bt_wodeshoucang.setOnClickListener(this);
		bt_wodejifen.setOnClickListener(this);
		bt_otherset.setOnClickListener(this);
		bt_qr.setOnClickListener(this);
		
		// Hiding this entry and the view with id view means its click branch, which only shows a
		// toast, cannot be reached from the screen.
		bt_wodefabu.setVisibility(View.GONE);
		View view=rootView.findViewById(R.id.view);
		view.setVisibility(View.GONE);
	}
	
	/**
	 * @方法名：setView
	 * @功能：id初始化方法
	 */
	private void setView() {
		myInfoLayout = (RelativeLayout) rootView.findViewById(R.id.my_info_rl);
		bt_wodefabu = (LinearLayout) rootView.findViewById(R.id.bt_wodefabu);
		bt_wodepengyouquan = (LinearLayout) rootView.findViewById(R.id.bt_wodepengyouquan);
		bt_wodeshoucang = (LinearLayout) rootView.findViewById(R.id.bt_wodeshoucang);
		bt_wodejifen = (LinearLayout) rootView.findViewById(R.id.bt_wodejifen);
		bt_otherset = (LinearLayout) rootView.findViewById(R.id.bt_otherset);
		bt_qr = (LinearLayout)rootView.findViewById(R.id.bt_qr);
		user_name = (TextView) rootView.findViewById(R.id.user_name);
		userAccount = (TextView) rootView.findViewById(R.id.user_account);//账号
		tv_auth=(TextView) rootView.findViewById(R.id.tv_auth);
		user_icon=(SmartImageView) rootView.findViewById(R.id.user_icon);
	}
	
	/**
	 * Called from onResume rather than at creation, so edits made in AccountSettings or elsewhere
	 * appear as soon as this tab is shown again.
	 */
	private void initData() {
		
		String name=app.getUserInfo().getName();
		String sType=app.getUserInfo().getType();
		
		// The avatar URL is rewritten to its 240x240 variant before loading, with bg_head_b as the
		// placeholder drawable.
		App.imageLoader.displayImage(ImageUtils.imageUrlToScale(app.getUserInfo().getHeadImage(), ImageUtils.ScaleType.T240x240),
				 user_icon, ImageUtils.getDisplayImageOptions(R.drawable.bg_head_b, 5));
		user_name.setText(name);
		userAccount.setText(app.getUserInfo().getId());
		
		setAuthText();
	}

	/**
	 * Maps the numeric user type to a label and badge: 1 and 4 are users and 2 and 3 are
	 * merchants, per the case comments. An empty type leaves the tag untouched, as does any number
	 * outside 1 to 4. A non-numeric type makes Integer.valueOf throw NumberFormatException.
	 */
	private void setAuthText(){
		if(!TextUtils.isEmpty(app.getUserInfo().getType())){
			switch(Integer.valueOf(app.getUserInfo().getType())){
			
			case 1:  //认证用户
				tv_auth.setText(getString(R.string.auth1));
				tv_auth.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_auth));
				break;
			case 2:  //认证商家
				tv_auth.setText(getString(R.string.auth4));
				tv_auth.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_auth_blue));
				break;
			case 3://普通商家
				tv_auth.setText(getString(R.string.auth3));
				tv_auth.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_auth_blue));
				break;
			case 4://普通用户
				tv_auth.setText(getString(R.string.auth_not));
				tv_auth.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_auth_not));
				break;
			}
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		initData();
	}
	
	@Override
	public void onClick(View v) {
		// Returns early when the fragment is not attached, since getActivity would then give no
		// host to start activities from.
		if(!isAdded()){
			return;
		}
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.my_info_rl:// 个人信息
			intent.setClass(getActivity(), AccountSettings.class);
			// Uses request code 0; no result handling appears here, but onResume reloads the user
			// info when the screen returns.
			startActivityForResult(intent, 0);
			break;
		case R.id.bt_wodefabu:// 我的发布
			App.showToast(R.string.weikaifang);
			break;
		case R.id.bt_wodepengyouquan:// 我的朋友圈
			intent = new Intent(getActivity(), MyCircle.class);
			// MyCircle receives the user's account under the extra key id.
			intent.putExtra("id", App.getUserinfo().getAccount());
			startActivity(intent);
			break;
		case R.id.bt_wodeshoucang:// 我的收藏
			intent.setClass(getActivity(), Mycollection.class);
			startActivity(intent);
			break;
		case R.id.bt_wodejifen:// 我的积分
			intent.setClass(getActivity(), SearchScoreList.class);
			startActivity(intent);
			break;
		case R.id.bt_qr://我的二维码
			intent.setClass(getActivity(), QrCodeActivity.class);
			startActivity(intent);
			break;
		case R.id.bt_otherset:// 其他设置
			intent.setClass(getActivity(), OtherSetActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if(bRegisterReceiver){
			bRegisterReceiver = false;
			unregisterReceiver();
		}
	}
	
	/**
	 * Handles the two actions registered in registerReceiver. messageToMe sets the badge from the
	 * number extra, and systemMessage re-reads the user type so a changed verification state shows
	 * without leaving the screen.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
			if("messageToMe".equals(intent.getAction())){
				ViewBottomItem.setBottomTextNumber(tv_num,intent.getStringExtra("number"), true);
			}
			if("systemMessage".equals(intent.getAction())){
				setAuthText();
			}
		}
	};
	
	private boolean bRegisterReceiver = false;
	private void registerReceiver(){
		IntentFilter filter = new IntentFilter();
		filter.addAction("messageToMe");
		filter.addAction("systemMessage");
		getActivity().registerReceiver(receiver, filter);
	}

	/**
	 * Any exception, such as one for a receiver that was never registered with this activity, is
	 * printed and swallowed so teardown continues.
	 */
	private void unregisterReceiver() {
		try {
			getActivity().unregisterReceiver(receiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onDetach() {
		// Dismisses any loading dialog and cancels the HTTP client's requests tied to the host
		// activity before detaching, passing true so running requests may be interrupted.
		dismissLoadingDlg();
		if(client != null){
			client.cancelRequests(getActivity(), true);
		}
		super.onDetach();
	}
}
