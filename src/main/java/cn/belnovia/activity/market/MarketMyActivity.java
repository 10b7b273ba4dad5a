/*
 * Shows four list fragments in a ViewPager, with four title tabs and an underline image that
 * slides under the selected tab. Selecting a page, by swipe or by tapping its title, runs
 * animationPlay to move the underline and recolour the titles. It also stores the page index in
 * the static Constant.Market.currentFragment and refreshes that page's fragment if its
 * MarketManager flag is set. Results from started activities and the "refreshMarketActivity"
 * broadcast are sent to whichever fragment currentFragment names. The right title button opens
 * MarketPublishActivity and passes it the geo and latlon values taken from this screen's intent.
 */
package cn.belnovia.activity.market;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import cn.belnovia.App;
import cn.belnovia.Constant;
import cn.belnovia.R;
import cn.belnovia.activity.BaseActivity;
import cn.belnovia.fragment.market.MySupNeedFragment;
import cn.belnovia.fragment.market.MySupNeedFragmentAll;
import cn.belnovia.fragment.market.MySupNeedFragmentPublish;
import cn.belnovia.fragment.market.MySupNeedFragmentRecommend;
import cn.belnovia.fragment.market.MySupNeedFragmentReply;
import cn.belnovia.manager.market.MarketManager;
import cn.belnovia.model.market.GeoRegion;
import cn.belnovia.model.market.LatLon;
import cn.belnovia.model.market.SupplyNeed;

import java.util.HashMap;
import java.util.Map;

public class MarketMyActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {
    /**
     * Static reference that onCreate sets to the most recently created instance of this activity.
     */
    public static MarketMyActivity instance;
    public MySupNeedFragmentAll mySupNeedFragmentAll;
    public MySupNeedFragmentPublish mySupNeedFragmentPublish;
    public MySupNeedFragmentRecommend mySupNeedFragmentRecommend;
    public MySupNeedFragmentReply mySupNeedFragmentReply;
    /**
     * Holds the four fragments by string key. The adapter looks pages up by these keys, and
     * getCount returns the map's size, so the map must be filled before the adapter is attached.
     */
    public Map<String, Fragment> fragmentsMap;
    private ViewPager viewpage_fragment;
    private ImageView imageView_blue_line;
    /**
     * X offset where the underline's last animation ended; the next animation starts from here.
     */
    private float lastXpositon;
    private float lastIndex;
    private float distance;
    private FragmentManager manager;
    private TextView textView_all, textView_publish, textView_recommend, textView_reply;
    private MessageBroadcastReceiver msgReceiver;


    /**
     * Empty defaults, replaced in initData only by non-null intent extras, then forwarded to the
     * publish screen.
     */
    private GeoRegion geo = new GeoRegion();
    private LatLon latlon = new LatLon();

    /**
     * The map is created here, ahead of onCreate, because initFragments fills it during init.
     */
    public MarketMyActivity() {
        fragmentsMap = new HashMap<String, Fragment>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_market_my);
        instance = this;
        // The order matters: init reads the views that findViews looks up. initData runs last and
        // only copies intent extras.
        findViews();
        init();
        initData();
    }

    @Override
    public void findViews() {

        viewpage_fragment = (ViewPager) findViewById(R.id.viewpage_fragment);
        // A limit of 4 is at least the page count, so once created, all four pages stay alive
        // while the user swipes.
        viewpage_fragment.setOffscreenPageLimit(4);
        imageView_blue_line = (ImageView) findViewById(R.id.imageView_blue_line);
        textView_all = (TextView) findViewById(R.id.textView_all);
        textView_publish = (TextView) findViewById(R.id.textView_publish);
        textView_reply = (TextView) findViewById(R.id.textView_reply);
        textView_recommend = (TextView) findViewById(R.id.textView_recommend);
    }

    @Override
    public void init() {
        textView_title.setText(R.string.my_market_title);
        lastXpositon = 0;
        lastIndex = 0;
        // Reset because this field is static and may still hold the tab index from an earlier
        // instance.
        Constant.Market.currentFragment = 0;
        distance = 0;
        ViewGroup.LayoutParams lp = imageView_blue_line.getLayoutParams();
        // Each tab gets a quarter of the screen width; with screenW 1080 the underline is 270 px
        // wide.
        lp.width = (int) (App.getInstance().screenW / 4.0F);
        imageView_blue_line.setLayoutParams(lp);
        // Gives the right title button a ddiy30 square size and the publish icon; taps on it go to
        // doRightClick.
        ViewGroup.LayoutParams params = textView_right_title.getLayoutParams();
        params.width = (int) getResources().getDimension(R.dimen.ddiy30);
        params.height = (int) getResources().getDimension(R.dimen.ddiy30);
        textView_right_title.setBackgroundResource(R.drawable.icon_fabu);
        manager = getSupportFragmentManager();
        // Must run before the adapter is created, since getCount reads fragmentsMap's size.
        initFragments();
        TabFragmentPagerAdapter tabFragmentPagerAdapter = new TabFragmentPagerAdapter(manager);
        viewpage_fragment.setAdapter(tabFragmentPagerAdapter);
        viewpage_fragment.setOnPageChangeListener(this);

        textView_all.setOnClickListener(this);
        textView_publish.setOnClickListener(this);
        textView_reply.setOnClickListener(this);
        textView_recommend.setOnClickListener(this);

        // Listens for the "refreshMarketActivity" action until onDestroy unregisters the receiver.
        msgReceiver = new MessageBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("refreshMarketActivity");
        registerReceiver(msgReceiver, intentFilter);
    }

    private void initData() {
        GeoRegion geo = (GeoRegion) getIntent().getSerializableExtra("geo");
        LatLon latlon = (LatLon) getIntent().getSerializableExtra("latlon");
        // A missing extra leaves the empty default object in place rather than null.
        if (geo != null)
            this.geo = geo;
        if (latlon != null)
            this.latlon = latlon;

    }

    /**
     * Creates each fragment once and keeps it both in a field and in fragmentsMap. The fields give
     * refresh and deleteItem calls a direct handle, while the adapter reads the same instances
     * through the map.
     */
    private void initFragments() {

        mySupNeedFragmentPublish = new MySupNeedFragmentPublish();
        mySupNeedFragmentAll = new MySupNeedFragmentAll();
        mySupNeedFragmentRecommend = new MySupNeedFragmentRecommend();
        mySupNeedFragmentReply = new MySupNeedFragmentReply();

        fragmentsMap.put("mySupNeedFragmentPublish", mySupNeedFragmentPublish);
        fragmentsMap.put("mySupNeedFragmentAll", mySupNeedFragmentAll);
        fragmentsMap.put("mySupNeedFragmentRecommend", mySupNeedFragmentRecommend);
        fragmentsMap.put("mySupNeedFragmentReply", mySupNeedFragmentReply);
    }

    @Override
    public void doRightClick() {
        // Skips quick repeated taps so that only one publish screen is opened.
        if (!isFastDoubleClick()) {
            Intent intent = new Intent(this, MarketPublishActivity.class);
            intent.putExtra("latlon", this.latlon);
            intent.putExtra("geo", geo);
            // Request code 1001 is matched in onActivityResult, which moves the pager to the first
            // tab.
            startActivityForResult(intent, 1001);
        }
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public void onPageScrolled(int index, float percent, int moveX) {

    }

    /**
     * Page order is 0 all, 1 publish, 2 reply, 3 recommend. Refresh is lazy: a flag raised
     * elsewhere is checked only when its page becomes selected. It is cleared after refresh() so
     * later selections do not reload again.
     */
    @Override
    public void onPageSelected(int index) {
        animationPlay(index);
        if (index == 0) {
            Constant.Market.currentFragment = 0;
            if (MarketManager.isNeedRefresh_MySupNeedFragmentAll) {
                mySupNeedFragmentAll.refresh();
                MarketManager.isNeedRefresh_MySupNeedFragmentAll = false;
            }


        } else if (index == 1) {
            Constant.Market.currentFragment = 1;
            if (MarketManager.isNeedRefresh_MySupNeedFragmentPublish) {
                mySupNeedFragmentPublish.refresh();
                MarketManager.isNeedRefresh_MySupNeedFragmentPublish = false;
            }

        } else if (index == 2) {
            Constant.Market.currentFragment = 2;
            if (MarketManager.isNeedRefresh_MySupNeedFragmentReply) {
                mySupNeedFragmentReply.refresh();
                MarketManager.isNeedRefresh_MySupNeedFragmentReply = false;
            }

        } else if (index == 3) {
            Constant.Market.currentFragment = 3;
            if (MarketManager.isNeedRefresh_MySupNeedFragmentRecommend) {
                mySupNeedFragmentRecommend.refresh();
                MarketManager.isNeedRefresh_MySupNeedFragmentRecommend = false;
            }
        }

    }

    /**
     * Moves the underline from lastXpositon to index * screenW / 4. For example, with screenW
     * 1080, going from tab 0 to tab 2 animates from 0 to 540 over 100 ms. setFillAfter keeps the
     * line at its end position, because the animation alone does not move the view. A title tap
     * calls this from onClick and again from onPageSelected; by the second call lastXpositon
     * already equals the target, so that run does not move the line.
     */
    private void animationPlay(int index) {

        if (index > lastIndex) {
            distance += (App.screenW / 4.0F);
        } else {
            distance -= (App.screenW / 4.0F);
        }
        TranslateAnimation animation = new TranslateAnimation(lastXpositon,
                App.screenW / 4.0F * index, 0, 0);
        animation.setDuration(100);// 设置动画持续时间
        animation.setFillAfter(true);
        imageView_blue_line.startAnimation(animation);
        lastXpositon = App.screenW / 4.0F * index;
        lastIndex = index;
        // All titles are greyed first, then only the selected one is coloured blue.
        textView_all.setTextColor(getResources().getColor(R.color.c_999999));
        textView_publish.setTextColor(getResources().getColor(R.color.c_999999));
        textView_reply.setTextColor(getResources().getColor(R.color.c_999999));
        textView_recommend.setTextColor(getResources().getColor(R.color.c_999999));
        if (index == 0) {
            textView_all.setTextColor(getResources().getColor(R.color.c_1482ff));
        } else if (index == 1) {
            textView_publish.setTextColor(getResources().getColor(R.color.c_1482ff));
        } else if (index == 2) {
            textView_reply.setTextColor(getResources().getColor(R.color.c_1482ff));
        } else if (index == 3) {
            textView_recommend.setTextColor(getResources().getColor(R.color.c_1482ff));
        }
    }

    /**
     * Maps pager positions to fragments by key, so page order does not depend on HashMap ordering.
     */
    public class TabFragmentPagerAdapter extends FragmentPagerAdapter {

        public TabFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        // 得到相应的fragment
        @Override
        public Fragment getItem(int arg0) {
            Fragment ft = null;
            switch (arg0) {
                case 0:
                    ft = fragmentsMap.get("mySupNeedFragmentAll");
                    break;
                case 1:
                    ft = fragmentsMap.get("mySupNeedFragmentPublish");
                    break;
                case 2:
                    ft = fragmentsMap.get("mySupNeedFragmentReply");
                    break;
                case 3:
                    // Runs on into default, which only breaks, so the recommend fragment is still
                    // returned.
                    ft = fragmentsMap.get("mySupNeedFragmentRecommend");
                default:
                    break;
            }
            return ft;
        }

        // fragment的总数
        @Override
        public int getCount() {
            // Four entries in fragmentsMap give four pages.
            return fragmentsMap.size();
        }

    }


    /**
     * Handles only RESULT_OK results: 999 deletes a list item, 888 shares one, and 1001 follows a
     * publish. Each result goes to the fragment of the tab that currentFragment points to.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == 999) {// 删除我的供求信息
                // Defaults to -1 when no position is sent back, and -1 means nothing to update.
                int position = data.getIntExtra("position", -1);
                if (position != -1) {//  若删除成功
                    if (Constant.Market.currentFragment == 0) {
                        mySupNeedFragmentAll.deleteItem(position);
                    } else if (Constant.Market.currentFragment == 1) {
                        mySupNeedFragmentPublish.deleteItem(position);
                    } else if (Constant.Market.currentFragment == 2) {
                        mySupNeedFragmentReply.deleteItem(position);
                    } else if (Constant.Market.currentFragment == 3) {
                        mySupNeedFragmentRecommend.deleteItem(position);
                    }
                }
            } else if (requestCode == 888) { // 分享供求信息至朋友圈
                int position = data.getIntExtra("position", -1);
                if (position != -1) {
                    // Only the first two tabs act on a share, but the toast is shown for any tab
                    // once the position is valid.
                    if (Constant.Market.currentFragment == 0) {
                        mySupNeedFragmentAll.shareBelnoViaQuan(position);
                    } else if (Constant.Market.currentFragment == 1) {
                        mySupNeedFragmentPublish.shareBelnoViaQuan(position);
                    }
                    App.showToast("分享成功");
                }
            } else if (requestCode == 1001) { // 发布信息成功刷新列表
                SupplyNeed sn = (SupplyNeed) data.getSerializableExtra("sn");
                viewpage_fragment.setCurrentItem(0);
                // A returned item raises every list's refresh flag, so each tab reloads the next
                // time it is selected. Without an item, only all_isPublisth is set.
                if ( sn != null) {
                    MarketManager.isNeedRefresh_MySupNeedFragmentOnResume = true;
                    MarketManager.isNeedRefresh_DeleteTopicNeedRefresh = true;
                    MarketManager.isNeedRefresh_MySupNeedFragmentAll = true;
                    MarketManager.isNeedRefresh_MySupNeedFragmentPublish = true;
                    MarketManager.isNeedRefresh_MySupNeedFragmentRecommend = true;
                    MarketManager.isNeedRefresh_MySupNeedFragmentReply = true;
                } else {
                    MarketManager.all_isPublisth = true;
                }
            }
            // Reports RESULT_OK to this activity's own caller whenever any accepted result
            // arrives.
            this.setResult(RESULT_OK);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The check covers the case where init never created the receiver.
        if (msgReceiver != null)
            unregisterReceiver(msgReceiver);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.textView_all:
                animationPlay(0);
                viewpage_fragment.setCurrentItem(0);
                break;
            case R.id.textView_publish:
                animationPlay(1);
                viewpage_fragment.setCurrentItem(1);
                break;
            case R.id.textView_reply:
                animationPlay(2);
                viewpage_fragment.setCurrentItem(2);
                break;
            case R.id.textView_recommend:
                animationPlay(3);
                viewpage_fragment.setCurrentItem(3);
                break;
            default:
                break;
        }
    }

    /**
     * Refreshes only the tab that currentFragment points to, right away, then calls
     * MySupNeedFragment.setNeedRefreshTag.
     */
    private class MessageBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Constant.Market.currentFragment == 0) {
                Constant.Market.currentFragment = 0;
                mySupNeedFragmentAll.refresh();
            } else if (Constant.Market.currentFragment == 1) {// 发布的供求
                mySupNeedFragmentPublish.refresh();

            } else if (Constant.Market.currentFragment == 2) {// 回复的供求
                mySupNeedFragmentReply.refresh();
            } else if (Constant.Market.currentFragment == 3) { // 供求推荐

                mySupNeedFragmentRecommend.refresh();
            }
            // Runs for every broadcast, after the current tab's refresh.
            MySupNeedFragment.setNeedRefreshTag();
        }
    }
}
