package cn.belnovia.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.belnovia.App;
import cn.belnovia.R;
import cn.belnovia.activity.CaptureActivity;
import cn.belnovia.activity.MainActivity;
import cn.belnovia.activity.SearchResultActivity;
import cn.belnovia.activity.WebActivity;
import cn.belnovia.activity.contact.AroundPeopleActivity;
import cn.belnovia.activity.service.IntegratedServicesActivity;
import cn.belnovia.activity.service.ShakeActivity;
import cn.belnovia.activity.service.TuanActivity;
import cn.belnovia.activity.service.cricle.QYCircleActivity;
import cn.belnovia.manager.contact.ContactListManager;
import cn.belnovia.model.UserInfo;
import cn.belnovia.activity.BaseActivity;

/**
 * Service index tab: opens each service screen on tap and shows the unread count for the "PYQ"
 * contact entry.
 */
public class ServiceIndexFragement extends BaseFragment implements View.OnClickListener {
    private LinearLayout searchBar;
    private RelativeLayout nearServiceLayout, nearPeopleLayout, myCircleLayout;
    private LinearLayout tuanLayout, bianLayout, gameLayout, scanLayout, shakeLayout;
    private TextView bubbleView;
    /**
     * 当前是否隐藏
     */
    private boolean hidden;

    private void initViews(View rootView) {
        searchBar = (LinearLayout) rootView.findViewById(R.id.ll_service_index_serachbar);
        searchBar.setOnClickListener(this);
        nearServiceLayout = (RelativeLayout) rootView.findViewById(R.id.tv_service_index_near_service);
        nearServiceLayout.setOnClickListener(this);
        nearPeopleLayout = (RelativeLayout) rootView.findViewById(R.id.tv_service_index_near_people);
        nearPeopleLayout.setOnClickListener(this);
        myCircleLayout = (RelativeLayout) rootView.findViewById(R.id.tv_service_index_my_cricle);
        myCircleLayout.setOnClickListener(this);
        tuanLayout = (LinearLayout) rootView.findViewById(R.id.ll_service_index_tuan);
        tuanLayout.setOnClickListener(this);
        bianLayout = (LinearLayout) rootView.findViewById(R.id.ll_service_index_bian);
        bianLayout.setOnClickListener(this);
        gameLayout = (LinearLayout) rootView.findViewById(R.id.ll_service_index_game);
        gameLayout.setOnClickListener(this);

        shakeLayout = (LinearLayout) rootView.findViewById(R.id.ll_service_index_yyy);
        shakeLayout.setOnClickListener(this);
        scanLayout = (LinearLayout) rootView.findViewById(R.id.ll_service_index_sys);
        scanLayout.setOnClickListener(this);
        bubbleView = (TextView) rootView.findViewById(R.id.textview_service_bubble);
        // Sets the bubble once on creation; refreshBubble updates it later.
        updateBubble(bubbleView, "PYQ");
    }

    /**
     * A null view is ignored. The bubble is INVISIBLE rather than GONE, so it keeps its layout
     * space when the key is absent or the count is 0 or less.
     */
    public void updateBubble(TextView view, String key) {
        if (view != null) {
            UserInfo userInfo = ContactListManager.getInstance().getContactList()
                    .get(key);
            if (userInfo != null) {
                if (userInfo.getUnreadMsgCount() > 0) {
                    view.setVisibility(View.VISIBLE);
                    // Appending an empty string turns the int count into text; passing the int
                    // itself would make setText treat it as a resource id.
                    view.setText(userInfo.getUnreadMsgCount() + "");
                } else {
                    view.setVisibility(View.INVISIBLE);
                }
            } else {
                view.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Also pushes the same unread count to the service tab of the host activity.
     */
    public void refreshBubble() {
        try {
            // While detached, getActivity() returns null. The resulting exception is caught below,
            // so the refresh is skipped.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Read separately from updateBubble, because the tab badge needs the count
                    // too.
                    UserInfo userInfo = ContactListManager.getInstance().getContactList()
                            .get("PYQ");
                    updateBubble(bubbleView, "PYQ");
                    if (userInfo != null) {
                        ((MainActivity) getActivity()).ivService.setNewNum(userInfo.getUnreadMsgCount());
                    }
                }
            });
        } catch (Exception e) {
            // Only exceptions thrown while posting are caught here. Anything thrown later inside
            // run() happens on the UI thread.
            e.printStackTrace();
        }

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.ll_service_index_serachbar:
                // Only the search bar is guarded against fast double taps.
                if (!BaseActivity.isFastDoubleClick()) {
                    intent.setClass(getActivity(), SearchResultActivity.class);
                    intent.putExtra("title", getActivity().getString(R.string.found_service));
                    startActivity(intent);
                }
                break;
            case R.id.tv_service_index_near_service:
                intent.setClass(getActivity(), IntegratedServicesActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_service_index_near_people:
                intent = new Intent(getActivity(), AroundPeopleActivity.class);
                startActivity(intent);
                break;

            case R.id.tv_service_index_my_cricle:
                intent = new Intent(getActivity(), QYCircleActivity.class);
                startActivity(intent);
                break;
            case R.id.ll_service_index_tuan:
                // The tuan page URL carries the current uid as a query parameter.
                String uid = App.getInstance().getAccount();
                String url = "http://tuan.shop.example/m/?mod=passport&uid=" + uid;
                Intent intents = new Intent(getActivity(), TuanActivity.class);
                intents.putExtra("url", url);
                intents.putExtra("title", getString(R.string.belnovia_tuangou));
                startActivity(intents);
                break;

            case R.id.ll_service_index_bian:
                Intent intent3 = new Intent(getActivity(), WebActivity.class);
                String urlb = "http://m.shop.example/bianmin/?utm_source=qy_app_android";
                intent3.putExtra("url", urlb);
                startActivity(intent3);
                break;

            case R.id.ll_service_index_game:
                Intent intent4 = new Intent(getActivity(), WebActivity.class);
                String urlc = "http://m.shop.example/game/?utm_source=qy_app_android";
                intent4.putExtra("url", urlc);
                startActivity(intent4);
                break;
            case R.id.ll_service_index_sys:
                intent.setClass(getActivity(), CaptureActivity.class);
                startActivity(intent);
                break;
            case R.id.ll_service_index_yyy:
                intent.setClass(getActivity(), ShakeActivity.class);
                startActivity(intent);
                break;

            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.frag_service_index, null);
        initViews(rootView);
        return rootView;
    }

    @Override
    public void onDetach() {
        // Resources are released before the base class finishes detaching.
        dismissLoadingDlg();
        super.onDetach();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        this.hidden = hidden;
        // Refreshes only when the tab becomes visible. Changes made while it was hidden show up on
        // the next reveal.
        if (!hidden) {
            refreshBubble();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // While hidden, the refresh is left to onHiddenChanged.
        if (!hidden)
            refreshBubble();
    }
}
