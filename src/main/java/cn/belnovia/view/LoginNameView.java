/*
 * A login-name field that shows a matching saved account's avatar and opens a popup of saved
 * accounts. Each edit scans App.getAccsList() for an exact name match, which sets isLogined and
 * swaps the avatar image. The down and up arrows toggle a single lazily built
 * LoginedAccountPopupWindow and flip which arrow is visible. The avatar falls back to the default
 * user icon. setDeleteListener has to be called before the first clickDownArrow, because the
 * listener is only handed to the popup when the popup is created.
 */
package cn.belnovia.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.belnovia.App;
import cn.belnovia.R;
import cn.belnovia.model.LoginedAccount;
import cn.belnovia.popupWindow.LoginedAccountPopupWindow;

import java.util.List;

public class LoginNameView extends LinearLayout implements View.OnClickListener {

	private EditText tv;
	private ImageView avatar;
	private ImageView down_arrow;
	private ImageView up_arrow;
	private LinearLayout ll_down_arrow;
	private LinearLayout ll_up_arrow;
	private Context mContext;
	private LoginedAccountPopupWindow popup;
	private LoginedAccountPopupWindow.DeleteLoginedAccountListener deleteListener;
	/**
	 * True only when the current text exactly equals a saved account name; it is updated only by
	 * the text watcher.
	 */
	private boolean isLogined = false;

	public LoginNameView(Context context) {
		super(context);
		mContext = context;
		init();
	}

	public LoginNameView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}

	private void init() {
		initView();
		initListeners();
	}

	private void initView() {
		LayoutInflater.from(mContext).inflate(R.layout.view_login_name, this);
		tv = (EditText) findViewById(R.id.count_et);
		avatar = (ImageView) findViewById(R.id.icon_user);
		down_arrow = (ImageView) findViewById(R.id.icon_down_arrow);
		up_arrow = (ImageView) findViewById(R.id.icon_up_arrow);
		ll_down_arrow = (LinearLayout) findViewById(R.id.ll_down_arrow);
		ll_up_arrow = (LinearLayout) findViewById(R.id.ll_up_arrow);

	}

	private void initListeners() {
		ll_down_arrow.setOnClickListener(this);
		ll_up_arrow.setOnClickListener(this);
		tv.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

				List<LoginedAccount> list = App.getAccsList();
				if (list != null && !list.isEmpty()) {

					// Default avatar, kept when nothing matches or the matching account has no
					// stored image bytes.
					Drawable drawable = mContext.getResources().getDrawable(
							R.drawable.icon_user);
					// Stops at the first name match. isLogined is cleared only once the last entry
					// has been checked. For example, with names [a, b], typing "b" matches at i=1
					// and gives true, while typing "c" reaches i=1 as the last entry and gives
					// false.
					for (int i = 0; i < list.size(); i++) {
						LoginedAccount la = list.get(i);
						if (la.getName() != null
								&& la.getName().equals(s.toString())) {
							isLogined = true;
							if (la.getAvatar() != null
									&& la.getAvatar().length > 0) {
								Bitmap bm = BitmapFactory.decodeByteArray(
										la.getAvatar(), 0, la.getAvatar().length);
								drawable = new BitmapDrawable(bm);
							}
							break;
						} else if (i == list.size() - 1) {
							isLogined = false;
						}
					}

					setAvatar(drawable);
				}

			}
		});
	}

	public String getText() {
		return tv != null ? tv.getText().toString() : "";
	}

	public void setText(String value) {
		if (tv != null && value != null) {
			tv.setText(value);
			// Moves the cursor to the end of the inserted text.
			tv.setSelection(value.length());
		}

	}

	public void setAvatar(Drawable drawable) {
		avatar.setBackgroundDrawable(drawable);
	}

	public void setAvatar(int resourcdId) {
		avatar.setBackgroundResource(resourcdId);
	}

	public void clickUpArrow() {
		// Closes the popup if it is open. The down arrow then shows only when there are saved
		// accounts, and the up arrow is hidden.
		if (popup != null && popup.isShowing()) {
			popup.dismiss();
		}
		ll_down_arrow.setVisibility(App.getInstance().accsList.isEmpty() ? View.GONE
				: View.VISIBLE);
		ll_up_arrow.setVisibility(View.GONE);

	}

	public void clickDownArrow() {
		// Hides the keyboard first so it does not cover the popup.
		collapseSoftInputMethod();
		// The popup is built once and reused, so its settings and deleteListener are fixed at
		// first open.
		if (popup == null) {
			popup = new LoginedAccountPopupWindow(mContext, this);
			popup.setFocusable(true);
			popup.setOutsideTouchable(true);
			popup.update();
			popup.setBackgroundDrawable(new BitmapDrawable());

			popup.setDeleteListener(deleteListener);
		}
		popup.show();
		ll_down_arrow.setVisibility(View.GONE);
		// While the popup is open, the up arrow shows only if there are saved accounts, and the
		// down arrow is always hidden.
		ll_up_arrow.setVisibility(App.getInstance().accsList.isEmpty() ? View.GONE
				: View.VISIBLE);

	}

	public void setArrowVisiable(boolean upVisiable, boolean downVisiable) {
		ll_down_arrow.setVisibility(downVisiable ? View.VISIBLE : View.GONE);
		ll_up_arrow.setVisibility(upVisiable ? View.VISIBLE : View.GONE);
	}

	public void setEditorListener(TextView.OnEditorActionListener editorListener) {
		tv.setOnEditorActionListener(editorListener);
	}

	public void collapseSoftInputMethod() {

		InputMethodManager imm = (InputMethodManager) mContext
				.getSystemService(Context.INPUT_METHOD_SERVICE);

		imm.hideSoftInputFromWindow(getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_down_arrow:
			clickDownArrow();
			break;

		case R.id.ll_up_arrow:
			clickUpArrow();
			break;
		}

	}

	public void refresh() {
		// Does nothing until the popup has been opened once.
		if (popup != null) {
			popup.refresh();
		}
	}

	public void setDeleteListener(LoginedAccountPopupWindow.DeleteLoginedAccountListener listener) {
		deleteListener = listener;
	}

	public boolean isLogined() {
		return isLogined;
	}

	public void reset() {
		// Clearing the text fires the watcher, which may set an avatar. The default icon is
		// applied afterwards so it always wins.
		setText("");

		Drawable drawable = mContext.getResources().getDrawable(
				R.drawable.icon_user);

		setAvatar(drawable);
	}

}
