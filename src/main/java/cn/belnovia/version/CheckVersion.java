/*
 * Checks whether a newer build of the app exists, either against the app's own server or through
 * the Umeng update service. check() runs Task_CheckVersion, which posts the installed versionCode
 * with the stored token and account off the UI thread, then parses the JSON reply into RE_Version
 * back on the UI thread. compareVersion shows the update dialog when the reply's result is true
 * and its code is greater than the installed one. checkingUmeng() is a separate path that reports
 * its outcome through the shared Constant.SystemContext fields.
 */
package cn.belnovia.version;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import cn.belnovia.App;
import cn.belnovia.Constant;
import cn.belnovia.R;
import cn.belnovia.utils.HttpTools;

import com.alibaba.fastjson.JSON;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateConfig;
import com.umeng.update.UpdateResponse;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 版本检测
 * 
 */
public class CheckVersion {
	private Context context;
	private App app;
	private static final String STR_NOTICE = "发现新版本，是否更新？";

	public CheckVersion(String sUrl, Context context) {
		this.context = context;
		// The cast requires the application object to be App; it supplies the token and account
		// for the request.
		app = (App) context.getApplicationContext();
	}

	public CheckVersion(Context context) {
		this.context = context;
		app = (App) context.getApplicationContext();
	}

	public void check() {
		new Task_CheckVersion().execute();
	}

	/**
	 * 比较版本
	 * 
	 * @param re_Version
	 *            服务器版本
	 */
	private void compareVersion(RE_Version re_Version) {
		float serverVersionCode;
		try {
			// The server code is compared as a float: "13" against an installed 12 gives 13.0 > 12
			// and the dialog appears. A value that fails to parse falls back to the installed
			// code, so the comparison is false and nothing is shown.
			serverVersionCode = Float.parseFloat(re_Version.getVersionCode().trim());
		} catch (Exception e) {
			e.printStackTrace();
			serverVersionCode = getLocalVersionCode();
		}
		if (getLocalVersionCode() < serverVersionCode) {
			alertNewVersion(re_Version);
		}
	}

	/**
	 * 提示新版本,和设置对话框
	 * 
	 * @param re_Version
	 *            服务器版本
	 */
	private void alertNewVersion(final RE_Version re_Version) {
		// Back and outside touches cannot dismiss the dialog; the negative button only closes it.
		new AlertDialog.Builder(context).setMessage(STR_NOTICE).setCancelable(false).setNegativeButton("暂不更新", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int whichButton) {

			}
		}).setPositiveButton("立即更新", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int whichButton) {
				try {
					// An empty URL closes the dialog with no further action; an exception from
					// starting the viewer, such as no app handling the URL, is caught and printed.
					if (re_Version != null && !TextUtils.isEmpty(re_Version.getUrl())) {
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setData(Uri.parse(re_Version.getUrl()));
						context.startActivity(intent);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).show().setCanceledOnTouchOutside(false);
	}

	/**
	 * 检查版本
	 */
	private class Task_CheckVersion extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {
			String sUrl = Constant.SystemContext.sUrl;

			List<NameValuePair> parameters = new ArrayList<NameValuePair>();
			parameters.add(new BasicNameValuePair("sno", App.getTimeStamp()));
			parameters.add(new BasicNameValuePair("function", "checkVersion"));
			parameters.add(new BasicNameValuePair("token", app.getToken()));
			parameters.add(new BasicNameValuePair("account", app.getAccount()));
			parameters.add(new BasicNameValuePair("type", "1"));
			parameters.add(new BasicNameValuePair("versionCode", getLocalVersionCode() + ""));

			String sResult = HttpTools.post(sUrl, parameters);

			return sResult;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				// A reply that fails to parse or has result false is ignored.
				RE_Version re_Version = JSON.parseObject(result, RE_Version.class);
				if (re_Version != null) {
					if (re_Version.isResult()) {
						compareVersion(re_Version);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
	}

	/**
	 * 获取本地版本号
	 * 
	 * @return 版本号
	 */
	private int getLocalVersionCode() {
		// Stays 0 if the lookup throws, so any positive server code then counts as newer.
		int versionCode = 0;

		try {
			PackageManager packageManager = context.getPackageManager();
			PackageInfo packInfo = packageManager.getPackageInfo(
					context.getPackageName(), 0);
			versionCode = packInfo.versionCode;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return versionCode;
	}

	/**
	 * 友盟检测版本更新
	 */
	public void checkingUmeng() {
		UpdateConfig.setDebug(!Constant.SystemContext.bReal);
		UmengUpdateAgent.setDeltaUpdate(false);
		UmengUpdateAgent.setUpdateOnlyWifi(false);
		UmengUpdateAgent.setUpdateAutoPopup(false);
		UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
			@Override
			public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
				switch (updateStatus) {
				case 0: // has update
					// Because auto popup is turned off above, the dialog is shown here explicitly;
					// statuses other than 0 and 1 leave the shared fields unchanged.
					Constant.SystemContext.hasNewVersion = true;
					Constant.SystemContext.newVersionName = updateInfo.version;
					UmengUpdateAgent.showUpdateDialog(context, updateInfo);
					break;
				case 1: // has no update
					Constant.SystemContext.hasNewVersion = false;
					Constant.SystemContext.newVersionName = context.getString(R.string.none_new_version);
					break;

				}
			}
		});
		UmengUpdateAgent.update(context);
	}

}
