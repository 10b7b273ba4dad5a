/*
 * Shows the service tab, where each of six panels opens its own activity. onActivityCreated calls
 * findView before bindView, and both read rootView, which onCreateView sets. The found-service
 * panel passes a title string, and the group-buying panel passes a web address that carries the
 * current account. onDetach closes any loading dialog from BaseFragment before the fragment leaves
 * its activity.
 */
package cn.belnovia.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.belnovia.App;
import cn.belnovia.R;
import cn.belnovia.activity.contact.AroundPeopleActivity;
import cn.belnovia.activity.SearchResultActivity;
import cn.belnovia.activity.service.IntegratedServicesActivity;
import cn.belnovia.activity.service.ShakeActivity;
import cn.belnovia.activity.service.TuanActivity;

import cn.belnovia.activity.CaptureActivity;

public class ServiceFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * Kept from onCreateView so that findView can look up the panels later in onActivityCreated.
	 */
	private View rootView;
	private LinearLayout ll_service;
	private LinearLayout textView_yyy;
	private LinearLayout textView_near;
	private LinearLayout textView_xzfw;
	private LinearLayout text_sys;
	private LinearLayout text_tuan;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// Inflated with a null parent, so the layout root's params are not resolved against the
		// container.
		rootView = inflater.inflate(R.layout.frag_service, null);
		return rootView;
	}
	
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		findView();
		bindView();
	}


	private void findView() {
		ll_service = (LinearLayout) rootView.findViewById(R.id.ll_service);
		textView_xzfw = (LinearLayout)rootView.findViewById(R.id.textView_xzfw);
		textView_near = (LinearLayout)rootView.findViewById(R.id.textView_near);
		text_sys = (LinearLayout)rootView.findViewById(R.id.text_sys);
		textView_yyy = (LinearLayout)rootView.findViewById(R.id.textView_yyy);
		text_tuan = (LinearLayout)rootView.findViewById(R.id.text_tuan);
	}
	
	private void bindView() {
		ll_service.setOnClickListener(this);
		textView_xzfw.setOnClickListener(this);
		textView_yyy.setOnClickListener(this);
		textView_near.setOnClickListener(this);
		text_sys.setOnClickListener(this);
		text_tuan.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Shared by the cases that only set a target class; the near and group-buying cases build
		// their own intents.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.textView_xzfw:
			intent.setClass(getActivity(), SearchResultActivity.class);
			intent.putExtra("title", getActivity().getString(R.string.found_service));
			startActivity(intent);
			break;
		case R.id.ll_service:
			//一站式服务
			intent.setClass(getActivity(), IntegratedServicesActivity.class);
			startActivity(intent);
			break;
		case R.id.textView_near:
			//附近的人
			Intent intent1 = new Intent(getActivity(), AroundPeopleActivity.class);
			startActivity(intent1);
			break;
		case R.id.text_tuan:
			//团购
			Intent intent2 = new Intent(getActivity(), TuanActivity.class);
			// The current account is appended as the uid query parameter, so the page opens for
			// this user.
			intent2.putExtra("url", "http://groupbuy.example/m/?mod=passport&uid="+App.getInstance().getAccount());
			startActivity(intent2);
			break;
		case R.id.text_sys:
			//扫一扫
			intent.setClass(getActivity(), CaptureActivity.class);
			startActivity(intent);
			break;
		case R.id.textView_yyy:
			//摇一摇
			intent.setClass(getActivity(), ShakeActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	public void onDetach() {
		// The dialog is closed before super.onDetach, while the activity is still attached.
		dismissLoadingDlg();
		super.onDetach();
	}
}
