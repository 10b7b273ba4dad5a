/*
 * Lets the user compose and publish a supply or demand post with content text, a region chosen
 * from a wheel picker, a contact phone that can be hidden, and up to six photos. Publishing
 * validates the form. It then either uploads the photos in an AsyncTask and passes the returned
 * URL JSON on, or calls releaseSupplyDemand directly. On success the post is rebuilt locally as a
 * SupplyNeed, cached, saved and returned to the caller in the result intent. A 25-second
 * background timer, gated by isSuccess across callbacks and lifecycle methods, closes the screen
 * through mHandler if no reply has arrived.
 */
package cn.belnovia.activity.market;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.belnovia.App;
import cn.belnovia.Constant;
import cn.belnovia.R;
import cn.belnovia.activity.ChoosePicActivity;
import cn.belnovia.activity.contact.DeletebitmapActivity;
import cn.belnovia.adapter.market.MarketPublishImageListAdapter;
import cn.belnovia.db.MarketSupplyNeedDao;
import cn.belnovia.dialog.ProgressDialog;
import cn.belnovia.manager.BelnoviaCallBack;
import cn.belnovia.manager.BelnoviaManager;
import cn.belnovia.manager.market.MarketManager;
import cn.belnovia.model.PublishResult;
import cn.belnovia.model.Region;
import cn.belnovia.model.UpImageUrlObj;
import cn.belnovia.model.market.GeoRegion;
import cn.belnovia.model.market.LatLon;
import cn.belnovia.model.market.SupplyNeed;
import cn.belnovia.utils.DateUtils;
import cn.belnovia.utils.NumberUtil;
import cn.belnovia.utils.UploadUtil;
import cn.belnovia.utils.WheelUtils;
import cn.belnovia.view.MyGridView;
import cn.belnovia.view.OnChangedListener;
import cn.belnovia.widget.moreChoicePhoto.Bimp;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

public class MarketPublishActivity extends ChoosePicActivity implements
		OnChangedListener, View.OnClickListener, WheelUtils.OnMyDismissListener {
	private TextView textview_publish, textview1, textview_address;
	private EditText edittext_publish, edittext_contectnumber;
	private MyGridView gridview;
	private CheckBox checkbox;
	private ArrayList<String> arrImagePaths;
	/**
	 * Request code that lets onActivityResult recognise a result from DeletebitmapActivity.
	 */
	private static int requestCode_DELETE_BITMAP = 1000;
	private String type = "demand";// supply=供应，demand=需求
	/**
	 * Sent as a string parameter of the publish request and copied into the SupplyNeed; only
	 * cbclick changes it.
	 */
	private int phonestatus = 1;// 1-开启、0-关闭

	/**
	 * Stops the 25-second timer in sendPost from closing the screen. It is set by both request
	 * callbacks and by onPause, and cleared by sendPost and by onResume while a publish is pending.
	 */
	private boolean isSuccess = false;
	/**
	 * Holds either the region picker or the progress dialog, so code that needs one of them checks
	 * instanceof ProgressDialog first.
	 */
	private Dialog dialog;
	private GeoRegion geo = new GeoRegion();
	private LatLon latlon = new LatLon();
	/**
	 * Timeout thread from the latest sendPost; it is interrupted when a new publish starts, so
	 * only one timer can fire.
	 */
	private Thread thread;
	private MarketPublishImageListAdapter adapter;
	/**
	 * Set once the user picks a region on this screen; only then is geo added to the result
	 * intent.
	 */
	private boolean isSelect = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Province data is loaded before any listener that can open the region picker is attached.
		WheelUtils.initProvince(this);
		setContentView(R.layout.activity_market_publish);
		setView();
		setListener();
		setData();
	}

	private void setView() {
		textview_publish = (TextView) findViewById(R.id.textview_publish);
		edittext_publish = (EditText) findViewById(R.id.edittext_publish);
		gridview = (MyGridView) findViewById(R.id.gridview);
		textview1 = (TextView) findViewById(R.id.textview1);
		textview_address = (TextView) findViewById(R.id.textview_address);
		edittext_contectnumber = (EditText) findViewById(R.id.edittext_contectnumber);
		checkbox = (CheckBox) findViewById(R.id.checkbox);
	}

	private void setListener() {
		textview_address.setOnClickListener(this);
		gridview.setOnItemClickListener(gvclick);
		checkbox.setOnCheckedChangeListener(cbclick);
		radioGroup.setOnCheckedChangeListener(rgclick);
	}

	private void setData() {
		// These extras replace the field initializers and may be absent, leaving geo or latlon
		// null; releaseSupplyDemand falls back to defaults for null values.
		geo = (GeoRegion) this.getIntent().getSerializableExtra("geo");
		latlon = (LatLon) this.getIntent().getSerializableExtra("latlon");
		if (geo != null) {
			textview_address.setText(geo.getFull());
		}
		relativelayout_radiogroup.setVisibility(View.VISIBLE);
		textView_right_title
				.setText(getResources().getString(R.string.top_publish));
		edittext_contectnumber.setText(app.getUserInfo().getMobile());// 初始化手机号码

		// The trailing "add" entry is the grid's add button; photos are always inserted before it,
		// so photo count is size minus one.
		arrImagePaths = new ArrayList<String>();
		arrImagePaths.add("add");
		adapter = new MarketPublishImageListAdapter(this, arrImagePaths);
		gridview.setAdapter(adapter);
		// Bimp.drr is static, so it is reset here and then edited by index alongside
		// arrImagePaths.
		Bimp.drr = new ArrayList<String>();
		edittext_contectnumber.setInputType(InputType.TYPE_CLASS_PHONE);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.textview_address:
			WheelUtils.setIndex(2);
			// Built once and reused. sendPost later reassigns this same field to the progress
			// dialog, so the picker is built again then.
			if (dialog == null || dialog instanceof ProgressDialog) {
				dialog = WheelUtils.showAlertCities(this, this);
			}
			dialog.show();
			break;

		default:
			break;
		}

	}

	@Override
	public void onDismiss(ArrayList<Region> regions, int index) {
		// Only the picker opened with WheelUtils.setIndex(2) in onClick is handled here.
		if (index == 2) {
			isSelect = true;
			try {

				String province = regions.get(0).getName();
				String city = regions.get(1).getName();
				String distinct = regions.get(2).getName();
				String regionId;
				// The id comes from the most specific level not named 不限; for province P, city C
				// and district 不限, the city's id is used.
				if (regions.get(2).getName().equals("不限")) {
					if (regions.get(1).getName().equals("不限")) {
						regionId = regions.get(0).getId();
					} else {
						regionId = regions.get(1).getId();
					}
				} else {
					regionId = regions.get(2).getId();
				}

				geo = new GeoRegion(regionId, province, city, distinct);
				textview_address.setText(geo.getFull());
			} catch (Exception e) {
				App.showToast("暂无该地区");
			}

		}

	}

	// Item 监听
	AdapterView.OnItemClickListener gvclick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, final View view, int position,
				long id) {
			if (arrImagePaths.get(position).equals("add")) {
				// Seven entries means six photos plus the add entry, so no more can be chosen.
				if (arrImagePaths.size() >= 7) {
					App.showToast("最多只能发布六张照片");
				} else {
					doSelectImage();
				}
			} else {
				// Tapping a photo opens the delete screen with its path and grid position; the
				// position comes back to onActivityResult.
				Intent intent = new Intent(MarketPublishActivity.this,
						DeletebitmapActivity.class);
				intent.putExtra("imagepath", arrImagePaths.get(position));
				intent.putExtra("position", position);
				startActivityForResult(intent, requestCode_DELETE_BITMAP);
			}
		}
	};

	// RadioGroup 监听
	RadioGroup.OnCheckedChangeListener rgclick = new RadioGroup.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			if (checkedId == radioGroupButton0.getId()) {
				type = "demand";
				textview_publish.setText("我需要：");
				textview1.setText(getResources().getString(R.string.xuqiudiqu));
				edittext_publish.setHint(getResources().getString(
						R.string.market_publish_xuqiu_hint));
			} else if (checkedId == radioGroupButton1.getId()) {
				type = "supply";
				textview_publish.setText("我提供：");
				textview1.setText(getResources()
						.getString(R.string.gongyingdiqu));
				edittext_publish.setHint(getResources().getString(
						R.string.market_publish_gongying_hint));
			}
		}
	};

	// checkbox 监听
	CompoundButton.OnCheckedChangeListener cbclick = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// A checked box hides the number: phonestatus 0 is sent and the text turns grey.
			if (isChecked) {
				// 隐藏号码
				phonestatus = 0;
				edittext_contectnumber.setTextColor(getResources().getColor(
						R.color.txt_gray));
			} else {
				phonestatus = 1;
				edittext_contectnumber.setTextColor(getResources().getColor(
						R.color.c_1482ff));
			}
			// An emptied phone field is refilled with the account's mobile on either toggle.
			if (edittext_contectnumber.getText().toString().length() == 0) {
				edittext_contectnumber.setText(app.getUserInfo().getMobile());
			}
		}
	};

	@Override
	public void OnChanged(boolean CheckState) {

	}

	private class MyTask extends AsyncTask<String, Integer, String> {
		private ArrayList<String> impaths;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			impaths = new ArrayList<String>();
			impaths.addAll(arrImagePaths);
			// Copies the list and drops the last element, the add entry, so only real photo paths
			// are uploaded.
			impaths.remove(arrImagePaths.size() - 1);
			// 上传多张图片
			String jsonStr = UploadUtil.sendImages(impaths,
					Constant.SystemContext.sUrl_upload_image, 80);
			return jsonStr;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (!TextUtils.isEmpty(result)) {
				// A bare JSON object is wrapped in brackets so parseArray reads it as a list of
				// one.
				if (!result.startsWith("[")) {
					result = "[" + result + "]";
				}
				List<UpImageUrlObj> list_url = JSON.parseArray(result,
						UpImageUrlObj.class);
				// The parsed URLs are re-serialised with date formatting and sent as the image
				// parameter of the publish request.
				String str = JSON.toJSONString(list_url, SerializerFeature.WriteDateUseDateFormat);
				releaseSupplyDemand(str, impaths);
			}
		}
	}

	// 发布
	@Override
	public void doRightClick() {
		// Checks run in order and stop at the first failure: double-click guard, network,
		// non-empty trimmed content, at most 500 characters, a chosen region, then a non-empty
		// phone.
		if (!isFastDoubleClick()) {
			if (!App.checkNetwork()) {
				App.showToast("网络连接错误，请检查网络。");
			} else if (TextUtils.isEmpty(edittext_publish.getText().toString()
					.trim())) {
				App.showToast(R.string.qingshuruneirong);
			}
			// 输入内容字数
			else if (edittext_publish.getText().toString().trim().length() > 500) {
				App.showToast("输入内容不能超过500字");
			} else if (TextUtils.isEmpty(textview_address.getText().toString())) {
				App.showToast("请选择地区");
			} else {
				String number = edittext_contectnumber.getText().toString()
						.trim();
				if (TextUtils.isEmpty(number)) {
					App.showToast("号码不能为空");
				} else if (NumberUtil.isMobile(number)
						|| NumberUtil.isPhone(number)) {
					sendPost();
				} else {
					App.showToast("请输入11位手机号码\n\r\r或区号加座机号");
				}
			}
		}
	}

	private void sendPost() {
		// Clearing the flag arms the timeout for this attempt, and interrupting the old timer
		// stops a previous attempt from closing the screen.
		isSuccess = false;
		if (thread != null)
			thread.interrupt();
		dialog = new ProgressDialog(this, "发布中，请稍等",
				false);
		dialog.show();
		// Photos are uploaded first only when the list holds more than the add entry.
		if (arrImagePaths.size() > 1) {
			MyTask task = new MyTask();
			task.execute();
		} else {
			// With no photos the post is sent at once with an empty image string.
			releaseSupplyDemand("", null);
		}

		thread = new Thread() {
			public void run() {
				try {
					sleep(25000);
					// After 25 seconds the timer only acts if the activity is not finishing and no
					// callback, onPause included, has set isSuccess.
					if (!isFinishing() && !isSuccess) {
						Message msg = new Message();
						msg.what = 1016;
						mHandler.sendMessage(msg);
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		};
		thread.start();
	}

	private void releaseSupplyDemand(final String sImage,
			final ArrayList<String> impaths) {
		// The current time in milliseconds is sent as the request flag and later parsed back to
		// set the post's display time.
		final String asyncFlag = System.currentTimeMillis() + "";

		// A coordinate that is null, empty or equal to the string 4.9E-324 is sent as an empty
		// string.
		final String reallat = latlon != null
				&& "4.9E-324".equals(latlon.getLat()) == false
				&& !"".equals(latlon.getLat()) ? latlon.getLat() : "";
		final String reallon = latlon != null
				&& "4.9E-324".equals(latlon.getLon()) == false
				&& !"".equals(latlon.getLon()) ? latlon.getLon() : "";
		// A missing geo or an empty region id falls back to "100000", and the region name to an
		// empty string.
		final String regionId = geo != null && !"".equals(geo.getRegionId()) ? geo
				.getRegionId() : "100000";
		final String regionName = geo == null ? "" : geo.getFull();

		BelnoviaManager
				.getInstance()
				.handleMethod(
						Constant.SystemContext.sUrl,
						BelnoviaManager
								.getInstance()
								.getRequestParams(
										"releaseSupplyDemand",
										"supplyDemand",
										app.getToken(),
										app.getAccount(),
										type,
										regionId,
										regionName,
										edittext_contectnumber.getText().toString()
												.trim(),
										sImage,
										edittext_publish.getText().toString(),
										phonestatus + "", asyncFlag, reallon, reallat),
						PublishResult.class,
						new BelnoviaCallBack<PublishResult>() {

							@Override
							public void onSuccess(PublishResult obj, String json) {
								// Setting the flag first keeps the pending timer from finishing
								// the screen a second time.
								MarketPublishActivity.this.isSuccess = true;
								if (dialog != null && dialog.isShowing()) {
									dialog.dismiss();
								}
								App.showToast("发布成功");
								Intent intent = new Intent();
								SupplyNeed sn = new SupplyNeed();
								// Drops the add entry so the post's imgs array holds only the
								// local photo paths, not the uploaded URLs.
								arrImagePaths.remove(arrImagePaths.size() - 1);
								sn.setTime(DateUtils
										.convertShowDate(Long
												.parseLong(asyncFlag)));
								sn.setType(type);
								sn.setUserId(app.getAccount());
								sn.setId(obj.getSdid());
								sn.setMemberType(app.getUserInfo()
										.getMemberType());
								sn.setStatus("ENABLED");
								sn.setAreaName(regionName);
								sn.setPhone(edittext_contectnumber.getText()
										.toString().trim());
								sn.setHeadImg(app.getUserInfo().getHeadImage());
								sn.setMsg(edittext_publish.getText().toString());
								sn.setName(app.getUserInfo().getName());
								sn.setPhoneStatus(phonestatus);
								sn.setImgs(arrImagePaths
										.toArray(new String[arrImagePaths
												.size()]));
								// The new post goes to MarketManager's topic data, the local
								// database and the in-memory supply map keyed by its server id.
								MarketManager.setMarketTopicData(null, sn);
								MarketSupplyNeedDao.getInstance(MarketPublishActivity.this)
										.save(sn);
								MarketManager.getSupplyListMap().put(sn.getId(),
										sn);
								intent.putExtra("sn", sn);
								intent.putExtra("regionId",regionId);
								if (isSelect) {
									intent.putExtra("geo", geo);
								}
								setResult(RESULT_OK, intent);
								finish();
							}

							@Override
							public void onFail(int type, String errorMsg) {
								super.onFail(type, errorMsg);
								// A failure also sets the flag and closes the progress dialog, so
								// the screen stays open with the input kept for another try.
								MarketPublishActivity.this.isSuccess = true;
								if (dialog != null && dialog.isShowing()) {
									dialog.dismiss();
								}
							}

						});
	}

	@Override
	protected void onLoadImageByUrl(String url) {
		super.onLoadImageByUrl(url);
		// Each loaded photo is inserted just before the add entry; nothing is added while Bimp.drr
		// already holds seven or more entries.
		if (!TextUtils.isEmpty(url) && Bimp.drr.size() < 7) {
			arrImagePaths.add(arrImagePaths.size() - 1, url);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// 删除图片
		if (resultCode == RESULT_OK) {
			if (requestCode == requestCode_DELETE_BITMAP) {
				// Removes the same index from both lists so they stay aligned; a missing extra
				// defaults to position 0.
				int position = data.getIntExtra("position", 0);
				arrImagePaths.remove(position);
				Bimp.drr.remove(position);
				adapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public boolean before(RequestParams params) {
		return true;
	}

	@Override
	public void doLeftClick() {
		// Leaves at once only when the content is blank and no photo was added; otherwise the user
		// must confirm.
		if (TextUtils.isEmpty(edittext_publish.getText().toString().trim())
				&& arrImagePaths.size() <= 1) {
			finish();
		} else {
			showDialog();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back asks for confirmation under the same conditions as doLeftClick and consumes the
			// key event when it does.
			if (!TextUtils.isEmpty(edittext_publish.getText().toString().trim())
					|| arrImagePaths.size() > 1) {
				showDialog();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	private void showDialog() {
		new AlertDialog.Builder(
				MarketPublishActivity.this)
				.
				setMessage("信息尚未发布，确认离开？").
				setNegativeButton(R.string.cancel, null).
				setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								finish();
							}
						}).show();
	}

	/**
	 * Receives the timer's message on the thread that created the activity, so the dialog and
	 * finish calls happen there rather than on the timer thread.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1016:
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				// A timeout still reports RESULT_OK, but without the sn, regionId or geo extras
				// that a successful publish adds.
				setResult(RESULT_OK);
				finish();
				break;
			}
		};
	};

	@Override
	protected void onPause() {
		super.onPause();
		// Leaving the screen silences the pending timeout, and onResume re-arms it while a
		// publish is still in progress.
		this.isSuccess = true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The timeout is re-armed only while the progress dialog is still showing, meaning no
		// reply has arrived yet.
		if (dialog instanceof ProgressDialog && dialog.isShowing()) {
			this.isSuccess = false;
		}
	}
}
