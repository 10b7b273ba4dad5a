/*
 * Dropdown under a LoginNameView that lists the accounts in App.getInstance().accsList. Picking a
 * row copies its name into the login view, plus its decoded avatar when one is present, then
 * closes the popup. Each row's delete area hands the row position to a
 * DeleteLoginedAccountListener set by the caller, and removing the account is left to that
 * listener. refresh re-renders the shared list and, when the list is empty, hides the view's
 * arrows and dismisses. Every dismissal calls clickUpArrow on the login view.
 */
package cn.belnovia.popupWindow;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.belnovia.App;
import cn.belnovia.R;
import cn.belnovia.model.LoginedAccount;
import cn.belnovia.utils.ImageUtils;
import cn.belnovia.view.LoginNameView;

import java.util.ArrayList;
import java.util.List;

public class LoginedAccountPopupWindow extends PopupWindow {
	private Context mContext;
	private LoginNameView parentView;
	private MyAdapter adapter;
	protected DeleteLoginedAccountListener deleteListener;

	public LoginedAccountPopupWindow(Context context, View parentView) {
		mContext = context;
		// The cast requires the anchor to be a LoginNameView; any other view throws
		// ClassCastException.
		this.parentView = (LoginNameView) parentView;
		initLayout();
		// Width copies the anchor's current width, so the anchor should already be laid out;
		// before layout, getWidth returns 0.
		setWidth(parentView.getWidth());
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// Runs on every dismissal, whether from an outside touch or from close(), so a row click
		// reaches clickUpArrow both directly and through this listener.
		setOnDismissListener(new PopupWindow.OnDismissListener() {	
			@Override
			public void onDismiss() {
				LoginedAccountPopupWindow.this.parentView.clickUpArrow();
			}
		});
	}

	private void initLayout() {
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.popwindow_logined_account, null);
		ListView list = (ListView) v.findViewById(R.id.lv);
		// The adapter keeps the App list itself rather than a copy, so changes made elsewhere
		// appear after notifyDataSetChanged.
		adapter = new MyAdapter(mContext, App.getInstance().accsList);
		list.setAdapter(adapter);
		list.setItemsCanFocus(false);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				LoginedAccount la = adapter.getItem(position);
				parentView.setText(la.getName());
				parentView.clickUpArrow();
				// The avatar is applied only for a non-empty byte array; otherwise the login view
				// keeps its current avatar.
				if(la.getAvatar()!=null && la.getAvatar().length>0){
					Bitmap bm = BitmapFactory.decodeByteArray(la.getAvatar(), 0, la.getAvatar().length);
					BitmapDrawable drawable = new BitmapDrawable(bm);
					parentView.setAvatar(drawable);
				}
				close();
			}
		});
		setContentView(v);
	}

	public void show() {
		showAsDropDown(parentView);
	}

	public void close() {
		// The isShowing check skips dismiss, and with it the onDismiss callback, when the popup is
		// already hidden.
		if (isShowing()) {
			dismiss();
		}
	}

	public void setDeleteListener(DeleteLoginedAccountListener l) {
		deleteListener = l;
	}

	public void refresh() {
		// When the last account is gone, the arrows are hidden and the popup is closed before the
		// adapter is notified.
		if (App.getInstance().accsList.isEmpty()) {
			parentView.setArrowVisiable(false,false);
			dismiss();
		}
		adapter.notifyDataSetChanged();
	}

	public interface DeleteLoginedAccountListener {
		public void delete(int position);
	}

	class MyAdapter extends BaseAdapter {

		private List<LoginedAccount> list = new ArrayList<LoginedAccount>();
		private Context context;

		public MyAdapter(Context context, List<LoginedAccount> list) {
			this.context = context;
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public LoginedAccount getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.item_logined_account, null);
				holder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.delete = (LinearLayout) convertView.findViewById(R.id.ll_delete);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			LoginedAccount la = getItem(position);
			holder.name.setText(la.getName());
			// A null avatar falls back to icon_user; a non-null one is decoded and given corners
			// rounded by 10f on every bind.
			if(la.getAvatar()!=null){
				Bitmap target = ImageUtils.roundCorners(BitmapFactory.decodeByteArray(la.getAvatar(), 0, la.getAvatar().length), 10f);
				holder.avatar.setImageBitmap(target);
			}else{
				holder.avatar.setImageResource(R.drawable.icon_user);
			}
			// A new listener is made on each bind to capture the current position, because a
			// recycled row can show a different position.
			holder.delete.setOnClickListener(new DeleteListener(position));
			return convertView;
		}

		class ViewHolder {
			private ImageView avatar;
			private TextView name;
			private LinearLayout delete;
		}
	}

	class DeleteListener implements android.view.View.OnClickListener {

		private int position;

		DeleteListener(int pos) {
			position = pos;
		}

		@Override
		public void onClick(View v) {
			// Delete clicks are ignored until setDeleteListener has supplied a listener.
			if (deleteListener != null) {
				deleteListener.delete(position);
			}
		}
	}

}
