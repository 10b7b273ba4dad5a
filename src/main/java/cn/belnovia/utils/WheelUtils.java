/*
 * Builds a bottom dialog with three linked wheels for province, city and district, filled from the
 * region database. Loads run on background threads and post their lists to one static Handler,
 * which stores them and chains the next level: provinces load cities for the first province, and
 * cities load districts for the first city. initProvince must have finished that chain before
 * showAlertCities, which builds its adapters from whatever lists are held at that moment. All
 * wheels, lists and flags are static and shared, and the dismiss callback receives the selection.
 */
package cn.belnovia.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.belnovia.R;
import cn.belnovia.db.RegionDatabaseHelper;
import cn.belnovia.model.Region;
import cn.belnovia.view.weelview.ArrayWheelAdapter;
import cn.belnovia.view.weelview.OnWheelChangedListener;
import cn.belnovia.view.weelview.OnWheelScrollListener;
import cn.belnovia.view.weelview.WheelView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class WheelUtils {

    //省级区域
    private static List<Region> provinces;

    //地级市区域
    private static List<Region> cities;

    //县级区域
    private static List<Region> districts;

    private static WheelView province;

    private static WheelView city;

    private static WheelView district;


    private static ProvinceChangedListener provinceChangedListener = new ProvinceChangedListener();
    private static ProvinceScrollListener provinceScrollListener = new ProvinceScrollListener();
    /**
     * True while the province wheel is being dragged, so each step of the drag does not start its
     * own city query; one query runs when scrolling finishes.
     */
    private static boolean pScroll;

    private static CityChangedListener cityChangedListener = new CityChangedListener();
    private static CityScrollListener cityScrollListener = new CityScrollListener();
    private static boolean cScroll;

    /**
     * Passed unchanged to the listener on dismissal; set it with setIndex before the dialog
     * closes.
     */
    private static int index;

    /**
     * Context used by the handler and the wheel listeners for queries, adapters and toasts;
     * replaced by each initProvince or showAlertCities call.
     */
    private static Context Mcontext;

    public static void setIndex(int position) {
        index = position;
    }

    public static Dialog showAlertCities(final Context context, final OnMyDismissListener listener) {
        Mcontext = context;
        Dialog dlg = new Dialog(context, R.style.MMTheme_DataSheet);
        //获取Layout
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.syoker_alert_city, null);
        layout.setMinimumWidth(10000);

        province = (WheelView) layout.findViewById(R.id.country);
        city = (WheelView) layout.findViewById(R.id.city);
        district = (WheelView) layout.findViewById(R.id.district);


        province.addChangingListener(provinceChangedListener);
        province.addScrollingListener(provinceScrollListener);

        city.addChangingListener(cityChangedListener);
        city.addScrollingListener(cityScrollListener);

        province.setVisibleItems(8);
        city.setVisibleItems(8);
        district.setVisibleItems(8);


        // Adapters are built from the lists as they stand now, so the wheels show only what the
        // loads have delivered by this point.
        province.setViewAdapter(new ArrayWheelAdapter<Region>(context, provinces));
        city.setViewAdapter(new ArrayWheelAdapter<Region>(context, cities));
        district.setViewAdapter(new ArrayWheelAdapter<Region>(context, districts));

        //获取window，设置窗口属性
        Window w = dlg.getWindow();
        WindowManager.LayoutParams lp = w.getAttributes();

        lp.x = 0;
        lp.y = -1000;  //xy位置
        lp.gravity = Gravity.BOTTOM; //位于底部

        dlg.onWindowAttributesChanged(lp);
        dlg.setCanceledOnTouchOutside(true);
        dlg.setContentView(layout);
        // The selection is read 1100 ms after the dialog closes, on the handler's thread, so it
        // reflects any city or district list that arrived in that time.
        dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

                // 延迟后把选中结果交给主线程回调
                new Thread() {
                    public void run() {
                        try {
                            sleep(1100);
                            Message msg = new Message();
                            msg.what = 100;
                            msg.obj = listener;
                            handler.sendMessage(msg);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }.start();
            }
        });
        return dlg;

    }


    // 1: 省数据加载完成, 2: 市数据加载完成, 3: 县数据加载完成, 100: 对话框关闭后回调选中结果
    static Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            // Shows msg.obj's text as a short toast; no code in this class posts this code.
            if (msg.what == 291) {
                Toast.makeText(Mcontext, msg.obj.toString(), Toast.LENGTH_SHORT).show();
            }
            // Province list arrived: fetch cities for the first province with tags 0, 0, which
            // only fill the lists and continue the chain without touching the wheels.
            if (msg.what == 1) {

                provinces = (ArrayList<Region>) msg.obj;
                if (provinces.size() > 0) {
                    initCities(Mcontext, provinces.get(0).getId(), 0, 0);
                }
            } else if (msg.what == 2) {
                // For wheel-driven loads (tags 1, 1) the result is dropped if the province it was
                // queried for is no longer selected. For example, if item 2 and then item 3 are
                // selected before the first query returns, only the result matching item 3 is
                // applied.
                if (msg.arg1 == 1 && msg.arg2 == 1 && !provinces.get(province.getCurrentItem()).getId()
                        .equals(msg.getData().getString("pcode"))) {
                    // Result for a province that is no longer selected.
                    return;
                }
                cities = (ArrayList<Region>) msg.obj;
                // Initial load: keep the list and fetch the districts of its first city with tag
                // 0, leaving the wheels unchanged.
                if (msg.arg1 == 0) {
                    if (cities.size() > 0)
                        initDistricts(Mcontext, cities.get(0).getId(), 0);
                } else if (msg.arg1 == 1 && msg.arg2 == 1) {
                    // Wheel-driven load: show the new cities, reset the city wheel to the top, and
                    // fetch that city's districts with tag 1 so the district wheel follows.
                    ArrayWheelAdapter<Region> adapter = new ArrayWheelAdapter<Region>(Mcontext, cities);
                    city.setViewAdapter(adapter);
                    city.setCurrentItem(0);
                    if (cities.size() > 0) {
                        initDistricts(Mcontext, cities.get(0).getId(), 1);

                    }
                }
            } else if (msg.what == 3) {
                // Wheel-driven district results are dropped when the city list is empty or its
                // selected city no longer matches the queried parent.
                if (msg.arg1 == 1 && (cities.isEmpty() || !cities.get(city.getCurrentItem()).getId()
                        .equals(msg.getData().getString("pcode")))) {
                    // Result for a city that is no longer selected.
                    return;
                }
                districts = (ArrayList<Region>) msg.obj;
                // Tag 0 only stores the list; tag 1 also swaps the district wheel's adapter and
                // resets it to the first row.
                if (msg.arg1 == 0) {
                } else if (msg.arg1 == 1) {

                    ArrayWheelAdapter<Region> adapter = new ArrayWheelAdapter<Region>(Mcontext, districts);
                    district.setViewAdapter(adapter);
                    district.setCurrentItem(0);
                }
            } else if (msg.what == 100) {
                // The list passed on holds three entries in province, city, district order, with
                // null in the last slot when the district list is empty.
                ArrayList<Region> regions = new ArrayList<Region>();
                Region p = provinces.get(province.getCurrentItem());
                Region c = cities.get(city.getCurrentItem());
                Region d = null;
                if (districts.size() > 0) {
                    d = districts.get(district.getCurrentItem());
                }
                regions.add(p);
                regions.add(c);
                regions.add(d);
                OnMyDismissListener listener = (OnMyDismissListener) msg.obj;
                listener.onDismiss(regions, index);
            }
        }
    };

    private static class ProvinceChangedListener implements OnWheelChangedListener {

        @Override
        public void onChanged(WheelView wheel, int oldValue, int newValue) {
            // Skipped during a drag; ProvinceScrollListener loads once the wheel stops.
            if (!pScroll) {
                initCities(Mcontext, provinces.get(newValue).getId(), 1, 1);
            }
        }
    }

    private static class ProvinceScrollListener implements OnWheelScrollListener {

        @Override
        public void onScrollingStarted(WheelView wheel) {
            pScroll = true;
        }

        @Override
        public void onScrollingFinished(WheelView wheel) {
            pScroll = false;
            // Queries the item the wheel settled on, with tags 1, 1, so the handler refreshes the
            // city and district wheels.
            initCities(Mcontext, provinces.get(province.getCurrentItem()).getId(), 1, 1);
        }
    }

    private static class CityChangedListener implements OnWheelChangedListener {

        @Override
        public void onChanged(WheelView wheel, int oldValue, int newValue) {
            // Same drag suppression as for provinces, using cScroll.
            if (!cScroll) {
                initDistricts(Mcontext, cities.get(newValue).getId(), 1);
            }
        }
    }

    private static class CityScrollListener implements OnWheelScrollListener {

        @Override
        public void onScrollingStarted(WheelView wheel) {
            cScroll = true;
        }

        @Override
        public void onScrollingFinished(WheelView wheel) {
            cScroll = false;
            initDistricts(Mcontext, cities.get(city.getCurrentItem()).getId(), 1);
        }
    }

    /**
     * Resets both drag flags and loads the regions whose parent_id is 1 on a new thread; the
     * handler then chains cities and districts.
     */
    public static void initProvince(Context context) {
        Mcontext = context;
        pScroll = false;
        cScroll = false;
        new Thread() {
            public void run() {


                RegionDatabaseHelper dbHelper = new RegionDatabaseHelper(Mcontext);
                Map<String, String> params = new HashMap<String, String>();
                params.put("parent_id", 1 + "");
                List<Region> list = dbHelper.findByParams(params, null);
                Message msg = new Message();
                msg.what = 1;
                msg.obj = list;
                handler.sendMessage(msg);
            }
        }.start();

    }

    /**
     * Ptag and Ctag are echoed as arg1 and arg2, and pcode goes into the data Bundle, so the
     * handler can tell initial loads from wheel-driven ones and detect results for a province no
     * longer selected. Cities come back sorted by id descending.
     */
    public static void initCities(final Context context, final String pcode, final int Ptag, final int Ctag) {

        new Thread() {
            public void run() {

                RegionDatabaseHelper dbHelper = new RegionDatabaseHelper(context);
                Map<String, String> params = new HashMap<String, String>();
                Map<String, String> order = new HashMap<String, String>();
                params.put("parent_id", pcode);
                order.put("id","DESC");
                List<Region> list = dbHelper.findByParams(params,order);
                Message msg = new Message();
                msg.what = 2;
                msg.arg1 = Ptag;
                msg.arg2 = Ctag;
                msg.obj = list;
                Bundle data = new Bundle();
                data.putString("pcode", pcode);
                msg.setData(data);
                handler.sendMessage(msg);
            }
        }.start();
    }

    /**
     * tag becomes arg1 with the same meaning as Ptag. Districts are sorted by id ascending, unlike
     * cities.
     */
    public static void initDistricts(final Context context, final String pcode, final int tag) {
        new Thread() {
            public void run() {
                RegionDatabaseHelper dbHelper = new RegionDatabaseHelper(context);
                Map<String, String> params = new HashMap<String, String>();
                Map<String, String> order = new HashMap<String, String>();
                params.put("parent_id",pcode);
                order.put("id","ASC");
                List<Region> list = dbHelper.findByParams(params,order);
                Message msg = new Message();
                msg.what = 3;
                msg.arg1 = tag;
                msg.obj = list;
                Bundle data = new Bundle();
                data.putString("pcode", pcode);
                msg.setData(data);
                handler.sendMessage(msg);
            }
        }.start();
    }


    public interface OnMyDismissListener {
        public void onDismiss(ArrayList<Region> regionslist, int index);
    }

    /**
     * 首字母大写 取值方法
     */
    public static final String getMethodName(String filed) {
        // Subtracting 32 upper-cases an ASCII lowercase first letter, e.g. "name" gives "getName".
        // An empty string throws because name[0] does not exist, and a first letter that is not
        // lowercase is shifted to some other character.
        char[] name = filed.toCharArray();
        name[0] = (char) (name[0] - 32);
        return "get" + String.valueOf(name);
    }


    /**
     * 首字母大写 设值方法
     */
    public static final String SetMethodName(String filed) {
        // Same first-letter shift as getMethodName, with a "set" prefix, e.g. "name" gives
        // "setName".
        char[] name = filed.toCharArray();
        name[0] = (char) (name[0] - 32);
        return "set" + String.valueOf(name);
    }

}
