package cn.belnovia.fragment;

import android.app.Activity;
import android.support.v4.app.Fragment;

import cn.belnovia.App;
import cn.belnovia.activity.BaseActivity;

/**
 * 主界面各页签的基类
 */
public class BaseFragment extends Fragment {

	public App app;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		app = (App) activity.getApplicationContext();
	}

	/**
	 * 关闭所在界面的加载框
	 */
	public void dismissLoadingDlg() {
		if (getActivity() instanceof BaseActivity) {
			((BaseActivity) getActivity()).dismissLoadingDlg();
		}
	}
}
