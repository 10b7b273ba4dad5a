/*
 * Shows the app's version and update status, and routes four rows to either a web page screen or
 * an update check. onCreate calls findViews, bindViews and initData in that order, because the
 * listeners and initData both need the views that findViews looks up. The version is read from the
 * package manager and kept in the static ver field. Update state is read from
 * Constant.SystemContext, so that state must already be filled when this screen opens.
 */
package cn.belnovia.activity.settings;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.belnovia.Constant;
import cn.belnovia.R;
import cn.belnovia.activity.BaseActivity;

import com.umeng.update.UmengUpdateAgent;

/**
 * 关于球赢
 */
public class AboutQyActivity extends BaseActivity implements View.OnClickListener {

	private LinearLayout yszc_ll, gnjs_ll, xtxx_ll, jcgx_ll;
	/**
	 * Static, so other code can read the last version name shown here; it stays empty until
	 * initData runs.
	 */
	public static String ver = "";
	private TextView qy_ver;
	private TextView version_name;
	private ImageView jcgxRightImage;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_qy);
		findViews();
		bindViews();
		initData();
	}

	@Override
	public void findViews() {
		super.findViews();
		textView_title.setText(getString(R.string.otherset_about));// 关于球赢
		textView_right_title.setVisibility(View.GONE);
		yszc_ll = (LinearLayout)findViewById(R.id.yszc_ll);
		gnjs_ll = (LinearLayout)findViewById(R.id.gnjs_ll);
		xtxx_ll = (LinearLayout)findViewById(R.id.xtxx_ll);
		jcgx_ll = (LinearLayout)findViewById(R.id.jcgx_ll);
		jcgxRightImage = (ImageView) findViewById(R.id.jcgxRightImage);
		qy_ver = (TextView)findViewById(R.id.qy_ver);
		version_name = (TextView) findViewById(R.id.version_name);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void bindViews() {
		super.bindViews();
		yszc_ll.setOnClickListener(this);
		gnjs_ll.setOnClickListener(this);
		xtxx_ll.setOnClickListener(this);
		jcgx_ll.setOnClickListener(this);
	}

	private void initData() {
		ver = getVersionName();
		qy_ver.setText("BelnoVia Ver " + ver);
		// hasNewVersion picks the text: when true, update_tip is formatted with newVersionName;
		// otherwise none_new_version is shown. The arrow is hidden below in that same false case.
		version_name.setText(Constant.SystemContext.hasNewVersion ? getString(R.string.update_tip,  Constant.SystemContext.newVersionName) : getString(R.string.none_new_version));
		if(!Constant.SystemContext.hasNewVersion){
			jcgxRightImage.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// The three web rows all open AboutWebActivity and differ only in the ac_name extra, which
		// that screen uses to pick both its title and its page.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.yszc_ll:// 隐私政策
			intent.setClass(this, AboutWebActivity.class);
			intent.putExtra("ac_name", "yszc");
			startActivity(intent);
			break;
		case R.id.gnjs_ll:// 功能介绍
			intent.setClass(this, AboutWebActivity.class);
			intent.putExtra("ac_name", "gnjs");
			startActivity(intent);
			break;
		case R.id.xtxx_ll:// 系统消息
			intent.setClass(this, AboutWebActivity.class);
			intent.putExtra("ac_name", "xtxx");
			startActivity(intent);
			break;
		case R.id.jcgx_ll:// 检查更新
			// When no new version is known, tapping this row does nothing; otherwise the update
			// agent is forced, with delta updates turned off first.
			if (Constant.SystemContext.hasNewVersion) {
				UmengUpdateAgent.setDeltaUpdate(false);// 关闭增量更新
				UmengUpdateAgent.forceUpdate(this);
			}
			break;
		}
	}

	/**
	 * Returns this package's manifest versionName, or "unknown" if the lookup throws. Flag 0
	 * requests no extra package details.
	 */
	private String getVersionName() {
		// 获取packagemanager的实例
		PackageManager packageManager = getPackageManager();
		// getPackageName()是你当前类的包名，0代表是获取版本信息
		PackageInfo packInfo;
		String sVersion = "unknown";
		try {
			packInfo = packageManager.getPackageInfo(getPackageName(), 0);
			sVersion = packInfo.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sVersion;
	}
}
