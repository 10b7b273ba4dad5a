/*
 * Popup that lets the user switch the app between two server environments or type an API address
 * by hand. The constructor dims and sizes against the host activity's window, inflates the layout
 * and fills the list from the static listAddress table. Tapping a row sets the environment flag in
 * App and Constant.SystemContext, then initUrl rewrites each endpoint field from that flag before
 * a toast reports the result. Confirm instead writes the typed text into sUrl alone. dismiss
 * restores the window's opacity and drops the cached row views.
 */
package cn.belnovia.popupWindow;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.belnovia.App;
import cn.belnovia.Constant;
import cn.belnovia.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 服务器地址选择弹出框
 * */
@SuppressLint("ViewConstructor")
public class IPAddressChoosePopupWindow extends PopupWindow implements View.OnClickListener {
	/**
	 * Type codes stored in each AddresItem; the item click handler switches on them, 999 selecting
	 * test and 9999 selecting production.
	 */
	private static final int CESHI_SERVER = 999;
	private static final int ZHENGSHI_SERVER = 9999;

	private Activity activity; // 弹出框所在Activity的引用
	private LayoutInflater inflater;
	private ViewGroup viewGroup;
	private ListView lv_list;
	private View parentView;
	/**
	 * Caches each inflated row by position so getView builds it only once; it is set to null on
	 * dismiss, so rows must not be rendered after the popup closes.
	 */
	private Map<Integer, View> itemViewMap = new HashMap<Integer, View>();
	private TextView tv_title;
	public Dialog dlg;
	Button confirm;
	Button cancel;
	EditText mAddress1;

	/**
	 * Self reference that lets the anonymous item listener dismiss this popup.
	 */
	private IPAddressChoosePopupWindow popupWindow = this;

	public IPAddressChoosePopupWindow(Activity activity, View parentView) {
		super(activity);
		this.activity = activity;
		this.parentView = parentView;
		initWindow();
		initLayout();
		// initLayout must run before initDate, because setContent4SingleChoice uses lv_list, which
		// only initLayout looks up.
		initDate();
	}

	/**
	 * 初始化窗口
	 */
	@SuppressWarnings("deprecation")
	private void initWindow() {
		Window window = activity.getWindow();
		WindowManager.LayoutParams winlp = window.getAttributes();
		winlp.alpha = 0.7f; // 设置透明度
		window.setAttributes(winlp);
		window.setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, WindowManager.LayoutParams.FLAG_DIM_BEHIND); // 给Activity添加一个蒙板
		// The height and width read here come from the full default display, not from the
		// activity's content area.
		int height = window.getWindowManager().getDefaultDisplay().getHeight();
		int width = window.getWindowManager().getDefaultDisplay().getWidth();
		// The popup takes 9/10 of the display width and 5/6 of its height; for example, 1080x1920
		// gives 972x1600.
		this.setWidth((width * 9) / 10);
		this.setHeight((height * 5) / 6);
		this.setFocusable(true);
		this.setOutsideTouchable(true);
		// 设置背景，使弹出框响应返回键和外部点击
		this.setBackgroundDrawable(new BitmapDrawable());
		// Applies the size, focus and touch settings made above to the popup.
		this.update();
		this.setTouchable(true);
	}

	private void initLayout() {
		inflater = LayoutInflater.from(activity);
		viewGroup = (ViewGroup) inflater.inflate(R.layout.choice_popupwindows, null);
		tv_title = ((TextView) viewGroup.findViewById(R.id.tv_pop_title));
		// setTitle needs tv_title, so it runs only after the lookup on the line above.
		setTitle();
		lv_list = (ListView) viewGroup.findViewById(R.id.lv_list);
		confirm = (Button) viewGroup.findViewById(R.id.confirm_address);
		confirm.setEnabled(true);
		confirm.setOnClickListener(this);
		cancel = (Button) viewGroup.findViewById(R.id.cancel_address);
		cancel.setOnClickListener(this);
		mAddress1 = (EditText) viewGroup.findViewById(R.id.ip_addr1);
		this.setContentView(viewGroup);
	}

	private void initDate() {
		setContent4SingleChoice();
	}

	public void showPopupWindow() {
		this.showAtLocation(parentView, Gravity.CENTER, 0, 0);
	}

	public void setTitle() {
		tv_title.setText("请选择服务器地址:");
	}

	// 显示列表内容
	public void setContent4SingleChoice() {
		ListAdapter adapter = new SingleChoiceAdapter();
		lv_list.setAdapter(adapter);
		lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Guard keeps a click past the two entries from indexing beyond listAddress.
				if (position < listAddress.size()) {
					AddresItem item = listAddress.get(position);
					int type = item.getType();
					// An unknown type code changes no flag, but the URLs are still rebuilt from
					// the current bReal and the popup still closes.
					switch (type) {
					case CESHI_SERVER:
						// 调用测试环境
						App.getInstance().setTestOrProduction(false);
						Constant.SystemContext.bReal = false;
						break;
					case ZHENGSHI_SERVER:
						App.getInstance().setTestOrProduction(true);
						Constant.SystemContext.bReal = true;
						break;
					default:
						break;
					}
					// initUrl must follow the flag update, since it reads bReal to pick every
					// endpoint; displayServerValue then reports the new sUrl.
					initUrl();
					displayServerValue();
					popupWindow.dismiss();
				}
			}
		});
	}

	// 提示当前选择的服务器地址
	protected void displayServerValue() {
		App.showToast("当期选择的服务器api地址为：" + Constant.SystemContext.sUrl);

	}

	/**
	 * Static and shared by all instances: the test entry comes first and production second, so a
	 * row position equals its list index.
	 */
	private static final List<AddresItem> listAddress;
	static {
		listAddress = new ArrayList<AddresItem>();
		listAddress.add(new AddresItem("测试环境", CESHI_SERVER));
		listAddress.add(new AddresItem("外网正式环境", ZHENGSHI_SERVER));
	}

	public static class AddresItem {
		private String name;
		private int type;

		public AddresItem(String name, int type) {
			this.name = name;
			this.type = type;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public int getType() {
			return type;
		}

		public void setType(int type) {
			this.type = type;
		}
	}

	class SingleChoiceAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return listAddress.size();
		}

		@Override
		public long getItemId(int pos) {
			return pos;
		}

		@Override
		public Object getItem(int position) {
			return listAddress.get(position);
		}

		@Override
		public View getView(final int pos, View convertView, ViewGroup p) {
			// A cached row is returned as is, and the recycled convertView passed in is ignored.
			if (itemViewMap.containsKey(pos)) {
				convertView = itemViewMap.get(pos);
			} else {
				convertView = inflater.inflate(R.layout.choice_single_list_item, null);
				TextView tv_content = ((TextView) convertView.findViewById(R.id.textView1));
				AddresItem item = (AddresItem) getItem(pos);
				// The appended newline gives each row an extra empty text line.
				tv_content.setText(item.getName() + "\n");
				itemViewMap.put(pos, convertView);
			}
			return convertView;
		}
	}

	// 点击确定按钮事件
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.confirm_address:
			StringBuilder builder = new StringBuilder();
			builder.append(mAddress1.getText().toString() + ".");
			// The typed text becomes sUrl as entered, while bReal and the other endpoint fields
			// keep their previous values.
			Constant.SystemContext.sUrl = mAddress1.getText().toString();
			displayServerValue();
			dismiss();
			break;
		case R.id.cancel_address:
			dismiss();
			break;
		default:
			break;
		}

	}

	/**
	 * 关闭对话框时的一些自定义操作
	 */
	@Override
	public void dismiss() {
		super.dismiss();
		// Puts the activity window back to full opacity once the popup has closed.
		Window window = activity.getWindow();
		WindowManager.LayoutParams winlp = window.getAttributes();
		winlp.alpha = 1.0f; // 设置透明度
		window.setAttributes(winlp);
		window.setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		// After the first dismiss the map is null, so the check lets later calls skip this step.
		if (itemViewMap != null) {
			itemViewMap.clear();
			itemViewMap = null;
		}
	}
	
	/**
	 * Sets five SystemContext endpoint fields from bReal, using the production hosts when it is
	 * true and the test server when it is false. The two chat upload URLs differ from the plain
	 * upload URL only by their dir query.
	 */
	public void initUrl() {
		
		Constant.SystemContext.sUrl = Constant.SystemContext.bReal ? "http://api.app.example/qy"
				: "http://203.0.113.10:10620/qy";
		Constant.SystemContext.sUrl_upload_image = Constant.SystemContext.bReal ? "http://api.app.example/adoss"
				: "http://203.0.113.10:10620/adoss";
		Constant.SystemContext.SERVER_HOST = Constant.SystemContext.bReal ? "im.app.example"
				: "203.0.113.10";
		
		Constant.SystemContext.sUrl_chat_upload_imge = Constant.SystemContext.bReal ? "http://api.app.example/adoss?dir=image"
				: "http://203.0.113.10:10620/adoss?dir=image";
		Constant.SystemContext.sUrl_chat_upload_audio = Constant.SystemContext.bReal ? "http://api.app.example/adoss?dir=audio"
				: "http://203.0.113.10:10620/adoss?dir=audio";
	}
}
