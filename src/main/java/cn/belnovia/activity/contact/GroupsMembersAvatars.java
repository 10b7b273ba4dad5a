/*
 * Shows a group's members as an avatar grid and pages in more members, 100 ids at a time, by
 * asking the server for their details and appending them to the group's member list. The adapter
 * adds two cells after the members: an add button and a minus button that turns on delete mode.
 * Whether these show depends on whether the current account owns the group. Removing and adding
 * members call the chat SDK on worker threads and post UI updates with runOnUiThread. While the
 * grid scrolls, getView shows a placeholder avatar, and the idle-state handler later loads images
 * for the visible range, remembering which positions it has loaded.
 */
package cn.belnovia.activity.contact;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.belnovia.App;
import cn.belnovia.Constant;
import cn.belnovia.R;
import cn.belnovia.activity.BaseActivity;
import cn.belnovia.activity.index.UserInfoActivity;
import cn.belnovia.model.UserInfo;
import cn.belnovia.model.contact.GroupInfo;
import cn.belnovia.utils.ImageUtils;
import cn.belnovia.utils.LogUtils;

import com.ab.task.AbTask;
import com.ab.task.AbTaskItem;
import com.ab.task.AbTaskListener;
import com.ab.view.pullview.AbPullToRefreshView;
import com.alibaba.fastjson.JSON;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.util.EMLog;
import com.easemob.util.NetUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

/**
 * Footer loads route to footLoad. The scroll callbacks keep the visible index range and the idle
 * flag that getView reads.
 */
public class GroupsMembersAvatars extends BaseActivity implements AbPullToRefreshView.OnFooterLoadListener,
		AbsListView.OnScrollListener {
	private GroupInfo groupInfo;
	/**
	 * Starts at 1, so the first footLoad moves to page 2 and requests members from index 100. The
	 * first hundred are taken as already present in groupInfo.
	 */
	private int currentPage = 1;
	private GridView mGridView = null;
	private ImageGridAdapter myGridViewAdapter = null;
	private ArrayList<String> mPhotoList = new ArrayList<String>();
	private AbPullToRefreshView mAbPullToRefreshView;
	private int pageSize = 100;

	private EMGroup group;
	private ProgressDialog progressDialog;
	private String groupId;
	/**
	 * Keys are adapter positions whose avatar the idle handler has already requested; the value
	 * just repeats the key. getView only tests whether a key is absent.
	 */
	private Map<Integer, Integer> judegIsLoadMap = new HashMap<Integer, Integer>(); // 判断滚动时是否需要去加载这个图片
	/**
	 * Together with _end_index this forms a half-open range: the start is inclusive and the end,
	 * first plus count, is exclusive.
	 */
	private int _start_index; // 第一张可见图片的下标
	private int _end_index; // 最后一张可见图片的下标
	/**
	 * When false, getView shows the placeholder for any position not yet in judegIsLoadMap instead
	 * of loading its image.
	 */
	private boolean isIdle = true; // 当前滚动状态为停止状态

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_details_avatars);
		// The order matters: views must be found before initData uses mGridView, and groupId and
		// group must be read before initData looks up groupInfo and before footLoad pages through
		// group's members.
		findById();
		getIntentData();
		initData();
		footLoad();
	}

	private void initData() {
		textView_title.setText("更多头像");
		textView_right_title.setVisibility(View.GONE);
		// This object's member list is what the adapter shows and what later loads append to.
		groupInfo = App.getInstance().getMapGroupInfo().get(groupId);
		myGridViewAdapter = new ImageGridAdapter();
		mGridView.setAdapter(myGridViewAdapter);
		mGridView.setOnScrollListener(getPauseOnScrollListener());

		// 删除模式下按下时刷新列表
		mGridView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// In delete mode a down event that reaches the grid's own listener redraws the
					// cells and is marked handled.
					if (myGridViewAdapter.isInDeleteMode) {
						myGridViewAdapter.notifyDataSetChanged();
						return true;
					}
					break;
				}
				return false;
			}
		});
	}

	// 按返回键时，退出删除模式
	@Override
	public void onBackPressed() {
		// Back first leaves delete mode and redraws so the badges hide; only a second press leaves
		// the activity.
		if (myGridViewAdapter.isInDeleteMode) {
			myGridViewAdapter.isInDeleteMode = false;
			myGridViewAdapter.notifyDataSetChanged();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void doLeftClick() {
		// The left title action goes through onBackPressed, so it also leaves delete mode first.
		onBackPressed();
	}

	/**
	 * 显示群组成员gridview
	 */
	public class ImageGridAdapter extends BaseAdapter {
		/**
		 * Set by the minus cell. Cleared by back or by a successful removal. Every member cell
		 * reads it to show its delete badge.
		 */
		public boolean isInDeleteMode;

		@Override
		public int getCount() {
			// Two extra cells follow the members. For example, 3 members give a count of 5:
			// positions 0–2 are members, 3 is the add button and 4 is the minus button.
			return groupInfo.getGroupMemberList().size() + 2;
		}

		@Override
		public Object getItem(int position) {
			return groupInfo.getGroupMemberList().get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			LogUtils.logi("getView_run_position", position + "");
			ViewHolder viewHolder = null;
			// Recycled views keep their ViewHolder in the tag, so the subviews are only looked up
			// when a view is inflated.
			if (convertView == null) {
				convertView = LayoutInflater.from(GroupsMembersAvatars.this)
						.inflate(R.layout.grid, parent, false);
				viewHolder = new ViewHolder();
				viewHolder.imageView_avatar = (ImageView) convertView
						.findViewById(R.id.imageView_avatar);
				viewHolder.textView_nick = (TextView) convertView
						.findViewById(R.id.textView_nick);
				viewHolder.badge_delete = (ImageView) convertView
						.findViewById(R.id.badge_delete);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// Last cell is the minus button.
			if (position == getCount() - 1) {
				viewHolder.textView_nick.setText("");
				viewHolder.imageView_avatar
						.setImageResource(R.drawable.smiley_minus_btn);
				// Non-owners get GONE, so the cell takes no space.
				if (!group.getOwner().equals(App.getInstance().getAccount())) {
					// 如果不是创建者或者没有相应权限，不提供加减人按钮
					convertView.setVisibility(View.GONE);
				} else {
					// 处于删除模式下隐藏删除按钮
					if (isInDeleteMode) {
						// INVISIBLE keeps the cell's slot while delete mode is on, so the grid
						// layout does not shift.
						convertView.setVisibility(View.INVISIBLE);
					} else {
						convertView.setVisibility(View.VISIBLE);
						convertView.findViewById(R.id.badge_delete)
								.setVisibility(View.INVISIBLE);
					}
					// A tap turns on delete mode, and the redraw shows badges on every member
					// cell.
					viewHolder.imageView_avatar
							.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									EMLog.d(TAG, "删除按钮被点击");
									// 进入删除模式
									isInDeleteMode = true;
									notifyDataSetChanged();
								}
							});
				}
			} else if (position == getCount() - 2) {
				// The add cell stays visible for non-owners, who add by invitation in
				// addMembersToGroup; for the owner it hides during delete mode.
				if (!group.getOwner().equals(App.getInstance().getAccount())) {
					convertView.setVisibility(View.VISIBLE);
				} else {
					// 处于删除模式下隐藏添加按钮
					if (isInDeleteMode) {
						convertView.setVisibility(View.INVISIBLE);
					} else {
						convertView.setVisibility(View.VISIBLE);
						convertView.findViewById(R.id.badge_delete)
								.setVisibility(View.INVISIBLE);
					}
				}
				viewHolder.textView_nick.setText("");
				// The drawable is requested through the image loader and is then also set
				// directly, so the button shows at once.
				App.imageLoader.displayImage("drawable://" + R.drawable.smiley_add_btn,
						viewHolder.imageView_avatar, ImageUtils
								.getDisplayImageOptions(
										R.drawable.smiley_add_btn, true,
										true, (ImageScaleType.IN_SAMPLE_INT)));
				viewHolder.imageView_avatar
						.setImageResource(R.drawable.smiley_add_btn);
				viewHolder.imageView_avatar
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								EMLog.d(TAG, "添加按钮被点击");
								// Request code 0 is the case that onActivityResult handles by
								// reading the picked "newmembers".
								startActivityForResult(
										(new Intent(GroupsMembersAvatars.this,
												GroupPickContactsActivity.class).putExtra(
												"groupId", groupId).putExtra(
												"isAddMember", true)), 0);
							}
						});
			} else {
				// 正常的item
				convertView.setVisibility(View.VISIBLE);
				// The view is reset to VISIBLE because a recycled button cell may be GONE or
				// INVISIBLE. The position tag lets onScrollStateChanged find this ImageView again
				// with findViewWithTag.
				viewHolder.imageView_avatar.setTag(position);
				// Only an unloaded position seen while scrolling gets the placeholder. At rest, or
				// once loaded, the image loader is called directly, which can serve its cache.
				if (judegIsLoadMap.get(position) == null && isIdle == false) { // 未加载过且正在滚动时显示默认头像
					viewHolder.imageView_avatar
							.setImageResource(R.drawable.bg_head_b);
				} else { // 否则直接加载头像
					App.imageLoader.displayImage(groupInfo
							.getGroupMemberList().get(position).getHeadImage(),
							viewHolder.imageView_avatar, ImageUtils
									.getDisplayImageOptions(
											R.drawable.bg_head_b, 5));
					LogUtils.logi("getView_loadImage", position + "");
				}
				viewHolder.textView_nick.setText(groupInfo.getGroupMemberList()
						.get(position).getName());
				// The badge has to be set both ways because recycled views carry the previous
				// state.
				if (isInDeleteMode) {
					viewHolder.badge_delete.setVisibility(View.VISIBLE);
				} else {
					viewHolder.badge_delete.setVisibility(View.INVISIBLE);
				}
				viewHolder.imageView_avatar
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// In delete mode a tap removes the member, refusing the current
								// account and requiring a network. Otherwise it opens that
								// member's user info page.
								if (isInDeleteMode) {
									// 不能删除自己
									if (App.getInstance()
											.getAccount()
											.equals(groupInfo.getGroupMemberList().get(position).getId())) {
										// The current account's own cell cannot be removed; a
										// message activity is shown instead.
										startActivity(new Intent(
												GroupsMembersAvatars.this,
												AlertDialog_HX.class)
												.putExtra("msg", "不能删除自己"));
									} else {
										// 删除此联系人
										if (!NetUtils.hasNetwork(getApplicationContext())) {
											Toast.makeText(
													getApplicationContext(),
													getString(R.string.network_unavailable),
													Toast.LENGTH_SHORT).show();
											return;
										}
										// The id comes from the member at the position captured
										// when this cell was bound.
										deleteMembersFromGroup(groupInfo.getGroupMemberList().get(position).getId());
									}
								} else {
									// 正常情况下点击member,进入用户详情页面
									startActivity(new Intent(
											GroupsMembersAvatars.this,
											UserInfoActivity.class).putExtra(
											"id",
											groupInfo.getGroupMemberList().get(
													position).getId()));
								}
							}

							/**
							 * 删除群成员
							 * 
							 * @param username
							 */
							protected void deleteMembersFromGroup(
									final String username) {
								// The dialog blocks outside taps and is dismissed on both
								// outcomes.
								final ProgressDialog deleteDialog = new ProgressDialog(
										GroupsMembersAvatars.this);
								deleteDialog.setMessage("正在移除...");
								deleteDialog.setCanceledOnTouchOutside(false);
								deleteDialog.show();
								new Thread(new Runnable() {
									public void run() {

										try {
											// A blocking SDK call, so it runs off the UI thread.
											// If it succeeds, delete mode ends and the list change
											// and redraw are posted to the UI thread.
											EMGroupManager.getInstance()
													.removeUserFromGroup(
															groupId, username);
											isInDeleteMode = false;
											runOnUiThread(new Runnable() {
												@Override
												public void run() {
													deleteDialog.dismiss();
													// Removes by the bound position, so the grid drops
													// that cell after the server removal.
													groupInfo.getGroupMemberList()
															.remove(position);
													myGridViewAdapter
															.notifyDataSetChanged();
												}
											});
										} catch (final Exception e) {
											deleteDialog.dismiss();
											// Shows the exception message in a long toast on the
											// UI thread.
											runOnUiThread(new Runnable() {
												@Override
												public void run() {
													Toast.makeText(
															getApplicationContext(),
															"删除失败："
																	+ e.getMessage(),
															Toast.LENGTH_LONG)
															.show();
												}
											});

										}
									}
								}).start();
							}
						});

			}
			return convertView;
		}

	}

	private void findById() {
		mGridView = (GridView) this.findViewById(R.id.mGridView);
		// Pull-down refresh is turned off; the view only loads more from its footer, which calls
		// onFooterLoad.
		mAbPullToRefreshView = (AbPullToRefreshView) findViewById(R.id.mPullRefreshView);
		mAbPullToRefreshView.setOnFooterLoadListener(this);
		mAbPullToRefreshView.setPullRefreshEnable(false);
	}

	/**
	 * Caches the three subviews of an inflated grid cell.
	 */
	public class ViewHolder {
		ImageView imageView_avatar;
		ImageView badge_delete;
		TextView textView_nick;
	}

	private void getIntentData() {
		groupId = getIntent().getStringExtra("groupId");
		// The SDK group's member id list is the total that footLoad pages through, and its owner
		// decides which buttons show.
		group = EMGroupManager.getInstance().getGroup(groupId);
	}

	/**
	 * 加载更多任务
	 */
	public void loadMoreTask(final List<String> uidList) {
		// The task item's get only pauses one second; update sends the request for the given ids.
		AbTask mAbTask = new AbTask();
		AbTaskItem item = new AbTaskItem();
		item.setListener(new AbTaskListener() {

			@Override
			public void update() {
				LogUtils.logi("loadMoreTask_update", "currentPage:"
						+ currentPage);
				taskgetGroupMemberListByUid(uidList);
			}

			@Override
			public void get() {
				LogUtils.logi("loadMoreTask_get", "currentPage:" + currentPage);
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		});
		mAbTask.execute(item);

	}

	private void taskgetGroupMemberListByUid(List<String> uidList) {

		// Joins the ids with commas and no trailing comma; for example, ["a","b","c"] gives
		// "a,b,c" and an empty list gives "".
		String ids = "";
		for (int i = 0; i < uidList.size(); i++) {
			if (uidList.size() - 1 != i)
				ids += uidList.get(i) + ",";
			else
				ids += uidList.get(i);

		}

		RequestParams params = new RequestParams();
		params.put("function", "groupMemberListByUid");
		params.put("ids", ids);
		params.put("token", App.getInstance().getToken());

		AsyncHttpClient client = new AsyncHttpClient();
		client.post(Constant.SystemContext.sUrl, params,
				new AsyncHttpResponseHandler() {
					private String content = "";

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {

						try {
							// The response is decoded as UTF-8 before fastjson parses it into a
							// GroupInfo.
							content = new String(responseBody, "UTF-8");
							GroupInfo groupResult = JSON.parseObject(content,
									GroupInfo.class);
							// New members are appended after those already shown, so earlier grid
							// positions keep their indexes.
							if (groupResult != null && App.getInstance().getMapGroupInfo() != null)
								groupInfo.getGroupMemberList().addAll(
										groupResult.getGroupMemberList());

							// A null parse shows the load-failure string and leaves the footer
							// unfinished.
							if (groupResult != null) {

								myGridViewAdapter.notifyDataSetChanged();
								mAbPullToRefreshView.onFooterLoadFinish();
							} else {
								App.showToast(getString(R.string.jzsb));
							}
						} catch (UnsupportedEncodingException e) {
							App.showToast(e.toString());
							// Rolling back the page means the next footLoad asks for the same
							// range again.
							currentPage--;
						}

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						// For example, if page 3 fails, currentPage returns to 2 and the next
						// footer load retries page 3.
						currentPage--;
						mAbPullToRefreshView.onFooterLoadFinish();

					}

				});

	}

	@Override
	public void onFooterLoad(AbPullToRefreshView view) {
		footLoad();
	}

	private void footLoad() {
		// With 250 member ids and 100 shown, the first call asks for indexes 100–199 and the next
		// for 200–249.
		currentPage++;
		List<String> list = new ArrayList<String>();
		// More is only requested while fewer members are shown than the SDK group lists.
		if (groupInfo.getGroupMemberList().size() < group.getMembers().size()) {// 如果已显示的成员集合数小于总数据member数
			int maxItem = group.getMembers().size()
					- (currentPage - 1) * pageSize;// 从本页起剩余的成员数
			int endPosition = 0; // 要显示条目的结束位置
			// The end is capped at the member count so the last, shorter page does not read past
			// the list.
			if (group.getMembers().size() > currentPage * pageSize)
				endPosition = currentPage * pageSize;
			else
				endPosition = group.getMembers().size();
			for (int j = (currentPage - 1) * pageSize; j < endPosition; j++)
				list.add(group.getMembers().get(j));
			loadMoreTask(list);
		} else {
			// Turns off further footer loads and tells the user the bottom has been reached.
			mAbPullToRefreshView.setLoadMoreEnable(false);
			mAbPullToRefreshView.onFooterLoadFinish();
			App.showToast("已到最底部了");
		}
	}

	// 滚动状态改变时调用
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 滚动停止
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			// Rest state: getView will load images directly again.
			isIdle = true;
			// Walks the last range reported by onScroll and consumes it by moving _start_index up
			// to _end_index, so a repeated idle event loads nothing new.
			while (_start_index < _end_index) {
				LogUtils.logi("_start_index", _start_index + "");
				// Button cells are never tagged, so they return null and are skipped.
				ImageView iv = (ImageView) view.findViewWithTag(_start_index);
				// 首次进入某位置的图片需要加载，之后滚动则从内存缓存查找
				if (judegIsLoadMap.get(_start_index) == null && iv != null) {
					if (!(groupInfo.getGroupMemberList().get(_start_index) == null)
							&& !(groupInfo.getGroupMemberList()
									.get(_start_index).getHeadImage() == null)) {
						App.imageLoader
								.displayImage(groupInfo.getGroupMemberList()
										.get(_start_index).getHeadImage(), iv,
										ImageUtils.getDisplayImageOptions(
												R.drawable.bg_head_b, 5));
						// Recording the position stops later getView calls from showing the
						// placeholder for it during scrolling.
						judegIsLoadMap.put(_start_index, _start_index);
						LogUtils.logi("onScrollStateChanged_loadImage",
								_start_index + "");
					}
				}
				_start_index = _start_index + 1;
			}

		}
	}

	// GridView滚动的时候调用的方法
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

		// Any offset from the top counts as scrolling. The range saved here is what the idle
		// handler loads: for example, first 8 with 12 visible gives positions 8 to 19.
		if (firstVisibleItem != 0)
			isIdle = false;

		// 第一个可见item的下标
		_start_index = firstVisibleItem;
		// 最后item的下标
		_end_index = firstVisibleItem + visibleItemCount;

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only successful results are handled; code 0 comes from the add cell.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 0:
				String newmembers[] = data.getStringArrayExtra("newmembers");
				addMembersToGroup(newmembers);
				break;
			default:
				break;
			}
		}
	}

	private void addMembersToGroup(final String[] newmembers) {
		// The dialog is created and shown only while the field is null; both outcomes dismiss that
		// same instance.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage(getString(R.string.zzcl));
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.show();
		}
		new Thread(new Runnable() {
			public void run() {
				try {
					// 创建者调用add方法
					if (EMChatManager.getInstance().getCurrentUser()
							.equals(group.getOwner())) {
						// The owner adds members directly; other members send invitations with a
						// null reason.
						EMGroupManager.getInstance().addUsersToGroup(groupId,
								newmembers);
					} else {
						// 一般成员调用invite方法
						EMGroupManager.getInstance().inviteUser(groupId,
								newmembers, null);
					}
					runOnUiThread(new Runnable() {
						public void run() {
							progressDialog.dismiss();
							// The new ids are fetched from the server so their details can be
							// appended to the grid.
							List<String> list = new ArrayList<String>();
							for (int j = 0; j < newmembers.length; j++) {
								list.add(newmembers[j]);
							}
							taskgetGroupMemberListByUid(list);
							myGridViewAdapter.notifyDataSetChanged();
						}
					});
				} catch (final Exception e) {
					runOnUiThread(new Runnable() {
						public void run() {
							progressDialog.dismiss();
							Toast.makeText(getApplicationContext(),
									"添加群成员失败: " + e.getMessage(),
									Toast.LENGTH_LONG).show();
						}
					});
				}
			}
		}).start();
	}

}
