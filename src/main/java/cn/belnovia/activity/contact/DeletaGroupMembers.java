/*
 * Shows a group's member list, read from the JSON string in GroupMembers.members_json, and lets
 * the user remove members with a swipe-to-delete gesture. A touch listener on the list turns a
 * leftward swipe on one row into control(APPEAR), which animates that row's RightOrLeft view and
 * reveals its delete button. The button's confirm dialog calls deleteMember, which asks the server
 * to remove the member and drops the row locally on success. While a button is shown, isOnClick is
 * false and the list is disabled, so the next touch or background tap goes through
 * control(DISAPPEAR) first.
 */
package cn.belnovia.activity.contact;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;

import cn.belnovia.App;
import cn.belnovia.Constant;
import cn.belnovia.R;
import cn.belnovia.activity.BaseActivity;
import cn.belnovia.adapter.contact.MembersListAdapter;
import cn.belnovia.manager.BelnoviaCallBack;
import cn.belnovia.manager.BelnoviaManager;
import cn.belnovia.model.UserInfo;
import cn.belnovia.model.contact.GroupObj;
import cn.belnovia.view.CustomListView;
import cn.belnovia.view.RightOrLeft;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.AsyncHttpClient;

import java.util.ArrayList;
import java.util.List;

public class DeletaGroupMembers extends BaseActivity implements View.OnClickListener {

	/**
	 * Number of animation steps: the reveal sets progress 0 to 4 before the button appears, and
	 * the hide counts 4 back down to 0.
	 */
	private static final int MAX=5;
	
	private AsyncHttpClient client;
	private Button back_btn;
	private CustomListView listView;
	private List<UserInfo> list_members;
	private MembersListAdapter adapter;
	/**
	 * True while no delete button is revealed; the touch listener reads swipe gestures only while
	 * it is true, and otherwise any touch just closes the open button.
	 */
	private boolean isOnClick = true;
	private RelativeLayout layout;
	private static final int APPEAR = 1000;
	private static final int DISAPPEAR = 1001;
	private Button btn = null;
	private RightOrLeft r2l = null;
	private float downX, upX;
	private float downY, upY;
	private int progress = 0;
	/**
	 * findView must run first, since bindView and initData use the views it looks up.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_delete_members);
		findView();
		bindView();
		initData();
	};

	/**
	 * 
	 * 
	 * @Description 创建View
	 */
	public void findView() {
		back_btn = (Button) findViewById(R.id.back_btn);
		layout = (RelativeLayout) findViewById(R.id.main);
		listView = (CustomListView) findViewById(R.id.members_list);
	}

	/**
	 * 
	 * 
	 * @Description 创建监听器
	 */
	public void bindView() {
		back_btn.setOnClickListener(this);
		layout.setOnClickListener(this);
		listView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (isOnClick || r2l == null || !r2l.isShown()
						|| !btn.isShown()) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						downX = event.getX();
						downY=event.getY();
					}
					if (event.getAction() == MotionEvent.ACTION_UP) {
						upX = event.getX();
						upY=event.getY();
						int x = (int) downX;
						int y = (int) downY;
						int downPosition = ((ListView) v).pointToPosition(x, y);
						int x1 = (int) upX;
						int y1 = (int) upY;
						int position = ((ListView) v).pointToPosition(x1, y1);
						// pointToPosition gives -1 when the press started outside any row, so
						// there is nothing to swipe.
						if(downPosition == -1){
							return false;
						}
						// A press with no movement is a plain tap; returning false leaves it to
						// the list's normal click handling.
						if(downX==upX&&  downY==upY){
							return false;
						}
						// Example: downX 300 and upX 250 on the same row give 50. With a button
						// already shown, this first branch hides it; otherwise the next branch
						// reveals one, since 50 exceeds 20. A drag of 20 or more pixels to the
						// right matches neither branch.
						if ((downPosition == position)
								&& (downX - upX > -20) && (r2l != null)
								&& (r2l.isShown()) && (btn.isShown())) {

							// 删除按钮已显示时，隐藏删除按钮
							control(v, downPosition, DISAPPEAR);
						} else if (((downPosition == position)
								&& (downX - upX > 20))) {

							// 在同一条目上左滑，显示删除按钮
							control(v, position, APPEAR);
							return false;
						}
					}
				}else{
					// Reached while a button is shown: any touch closes it, and returning true
					// consumes the event so the row under the finger is not clicked.
					control(v, 0, DISAPPEAR);
					return true;
				}
				return false;
			}
		});
	}

	/**
	 * 
	 * 
	 * @Description 加载数据资源
	 */
	public void initData() {
		client = new AsyncHttpClient();

		list_members = new ArrayList<UserInfo>();
		// An empty or missing JSON string leaves the list empty; a parsed result replaces any
		// earlier contents.
		if (!TextUtils.isEmpty(GroupMembers.members_json)) {
			GroupObj result = JSON.parseObject(GroupMembers.members_json,
					GroupObj.class);
			if (result != null) {
				list_members.clear();
				list_members.addAll(result.getGroupMemberList());
			}
		}
		adapter = new MembersListAdapter(this, list_members);
		listView.setAdapter(adapter);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.main:
			// The list is disabled only while a delete button is shown, so a background tap closes
			// that button and restores touch input.
			if(!listView.isEnabled()){
				control(null, 0, DISAPPEAR);
				listView.setEnabled(true);
			}
			break;
		case R.id.back_btn:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Drives the reveal or hide of one row's delete button. APPEAR needs v to be the ListView and
	 * position to be an adapter position. DISAPPEAR ignores both and acts on the btn and r2l saved
	 * by the last APPEAR, so it must follow one.
	 */
	private void control(View v, final int position, int state) {
		switch (state) {
		case APPEAR:
			System.out.println("删除按钮出现  当前的位置: " + position);
			isOnClick = false;
			// getChildAt counts only visible rows, so the adapter position is shifted by the first
			// visible one: position 12 with row 10 at the top gives child 2.
			View item = ((ListView) v).getChildAt(position
					- listView.getFirstVisiblePosition());
			btn = (Button) item.findViewById(R.id.btn_delete);
			r2l = (RightOrLeft) item.findViewById(R.id.delete_view);
			r2l.setMax(MAX);
			Handler handlerPro1 = new Handler();
			progress = 0;
			// Each run advances one step and reposts itself with no delay, so each setProgress is
			// queued as its own message and the view can redraw between steps; at MAX the button
			// becomes visible and the chain ends.
			Runnable runnable1 = new Runnable() {
				@Override
				public void run() {
					if (progress >= MAX) {
						btn.setVisibility(View.VISIBLE);
						return;
					} else {
						r2l.setProgress(progress++);
						r2l.invalidate();
						handlerPro1.postDelayed(this, 0L);
					}
				}
			};
			handlerPro1.post(runnable1);
			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AlertDialog.Builder builder=new AlertDialog.Builder(DeletaGroupMembers.this);
					builder.setMessage("确认删除吗？");
					builder.setTitle("提示");
					
					builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// position was fixed when the button was revealed, so the owner check
							// and deleteMember both use the row that was swiped.
							if(list_members.get(position).getId().equals(GroupChatActivity.groupOwnerId)){
								App.showToast("不能删除群主");
							}else{
								deleteMember(position);
								control(null, 0, DISAPPEAR);
							}
						}
					});
					builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							control(null, 0, DISAPPEAR);
						}
					});
					builder.create().show();
				}
			});
			// Disabling the list keeps other rows from reacting until the button is closed.
			listView.setEnabled(false);
			break;
		case DISAPPEAR:
			System.out.println("删除按钮消失");
			// The button is hidden at once, before the strip animates back from MAX - 1 down to 0.
			btn.setVisibility(View.GONE);
			Handler handlerPro2 = new Handler();
			progress = MAX - 1;
			Runnable runnable2 = new Runnable() {
				@Override
				public void run() {
					if (progress >= 0) {
						r2l.setProgress(progress--);
						r2l.invalidate();
						handlerPro2.postDelayed(this, 0L);
					} else {
						return;
					}
				}
			};
			handlerPro2.post(runnable2);
			isOnClick = true;
			listView.setEnabled(true);
			break;
		}
	}

	/**
	 * Sends a deleteMemberFromGroup request with the session token, the account, the group id held
	 * in GroupChatActivity.id and the member's id; nothing changes locally unless the call
	 * succeeds.
	 */
	private void deleteMember(final int position){
		BelnoviaManager.getInstance().handleMethod(
				Constant.SystemContext.sUrl,
				BelnoviaManager.getInstance().getRequestParams("deleteMemberFromGroup",
						app.getToken(), app.getAccount(),GroupChatActivity.id, list_members.get(position).getId()),
				GroupObj.class, new BelnoviaCallBack<GroupObj>() {

					@Override
					public void onSuccess(GroupObj result) {
						// Removes the same index that was sent, then raises
						// GroupListActivity.bNeedRefresh.
						list_members.remove(position);
						if(adapter != null){
							adapter.notifyDataSetChanged();
						}
						App.showToast("删除成功");
						GroupListActivity.bNeedRefresh = true;
					}
				}, DeletaGroupMembers.this);
	}
}
