/*
 * Binds a list of MyCircleModel entries to timeline rows and picks one of five row layouts for
 * each entry: shared content, a publish prompt, a single image with no text, text with images, or
 * text only. getView reuses row views through a ViewHolder stored as the row's tag, so every
 * branch sets the visibility of all five containers to clear whatever an earlier entry left there.
 * The day and month labels are hidden when an entry falls on the same calendar day as the entry
 * before it, so consecutive rows read as one dated group. A tap on any container becomes a Message
 * carrying the entry, posted to the Handler given at construction.
 */
package cn.belnovia.adapter.contact;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.belnovia.App;
import cn.belnovia.R;
import cn.belnovia.model.FriendCircleImage;
import cn.belnovia.model.contact.MyCircleModel;
import cn.belnovia.utils.DateUtils;
import cn.belnovia.utils.ImageUtils;

import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * @Description: 我的好友圈页面适配器2
 */
public class MyCircleAdapter2 extends BaseAdapter {
    /**
     * Held by reference, not copied; getCount, getItem and the publish-row size check all read it
     * directly, so the owner must call notifyDataSetChanged after changing it.
     */
    private ArrayList<MyCircleModel> arrMyCircleModels;
    private Context context;
    /**
     * Receives the Message built by clickFCDetail whenever a row container is tapped.
     */
    private Handler mHandler;
    private App app;
    private LayoutInflater inflater;

    public MyCircleAdapter2(Context context, ArrayList<MyCircleModel> arrMyCircleModels, Handler mHandler) {
        super();
        this.context = context;
        this.arrMyCircleModels = arrMyCircleModels;
        this.mHandler = mHandler;
        this.app = (App) context.getApplicationContext();
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return arrMyCircleModels.size();
    }

    @Override
    public MyCircleModel getItem(int position) {
        return arrMyCircleModels.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        MyCircleModel mcm = getItem(position);

        // A new row is inflated and its child views are looked up only once; the holder is kept as
        // the row tag so recycled rows skip findViewById.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_myfc, null);

            holder.view8 = convertView.findViewById(R.id.view8);
            holder.view25 = convertView.findViewById(R.id.view25);
            holder.day = (TextView) convertView.findViewById(R.id.day);
            holder.moonth = (TextView) convertView.findViewById(R.id.moonth);

            holder.ll_text_bitmap = (LinearLayout) convertView.findViewById(R.id.ll_text_bitmap);
            holder.imv_text_bitmap = (ImageView) convertView.findViewById(R.id.imv_text_bitmap);
            holder.tv_text_bitmap_content = (TextView) convertView.findViewById(R.id.tv_text_bitmap_content);
            holder.tv_total_bitmap = (TextView) convertView.findViewById(R.id.tv_total_bitmap);

            holder.ll_share = (LinearLayout) convertView.findViewById(R.id.ll_share);
            holder.tv_share_title = (TextView) convertView.findViewById(R.id.tv_share_title);
            holder.imv_share = (ImageView) convertView.findViewById(R.id.imv_share);
            holder.tv_share_content = (TextView) convertView.findViewById(R.id.tv_share_content);

            holder.ll_publish = (LinearLayout) convertView.findViewById(R.id.ll_publish);
            holder.imv_publish = (ImageView) convertView.findViewById(R.id.imv_publish);
            holder.tv_reminder = (TextView) convertView.findViewById(R.id.tv_reminder);

            holder.ll_only_bitmap = (LinearLayout) convertView.findViewById(R.id.ll_only_bitmap);
            holder.imv_only_bitmap = (ImageView) convertView.findViewById(R.id.imv_only_bitmap);

            holder.rl_only_text = (RelativeLayout) convertView.findViewById(R.id.rl_only_text);
            holder.tv_only_text = (TextView) convertView.findViewById(R.id.tv_only_text);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The first row always starts a date group, so it takes the view25 separator; other rows
        // get view8 or view25 from the date comparison further down.
        if (position == 0) {
            holder.view8.setVisibility(View.GONE);
            holder.view25.setVisibility(View.VISIBLE);
        }
        // Branches are tested in this order, so an entry flagged as shared is drawn as shared even
        // if it is also a publish entry or carries images.
        if (mcm.isMsgShared()) {
            // 分享数据
            if (TextUtils.isEmpty(mcm.getMsgLogoUrl())) {
                // Without a logo URL the share image is removed from the layout entirely.
                holder.imv_share.setVisibility(View.GONE);
            } else {
                holder.imv_share.setVisibility(View.VISIBLE);
                ImageUtils.showImageView(holder.imv_share, ImageUtils.imageUrlToScale(mcm.getMsgLogoUrl(), ImageUtils.ScaleType.T480x480), ImageUtils.getDisplayImageOptions(R.drawable.bg_dt_photo_3, ImageScaleType.NONE));
            }

            holder.tv_share_content.setText(mcm.getNews());
            if (TextUtils.isEmpty(mcm.getShareTips())) {
                holder.tv_share_title.setVisibility(View.GONE);
            } else {
                holder.tv_share_title.setVisibility(View.VISIBLE);
                holder.tv_share_title.setText(mcm.getShareTips());
            }

            holder.ll_text_bitmap.setVisibility(View.GONE);
            holder.ll_share.setVisibility(View.VISIBLE);
            holder.ll_publish.setVisibility(View.GONE);
            holder.rl_only_text.setVisibility(View.GONE);
            holder.ll_only_bitmap.setVisibility(View.GONE);
        } else if (mcm.isPublish()) {
            holder.imv_publish.setImageResource(R.drawable.icon_myfc_photo);
            // The hint appears only when the list holds exactly one entry; otherwise it is cleared
            // so a recycled row does not keep it.
            if (arrMyCircleModels.size() == 1) {
                holder.tv_reminder.setHint(context.getString(R.string.hint_fc));
            } else {
                holder.tv_reminder.setHint("");
            }

            holder.ll_text_bitmap.setVisibility(View.GONE);
            holder.ll_share.setVisibility(View.GONE);
            holder.ll_publish.setVisibility(View.VISIBLE);
            holder.rl_only_text.setVisibility(View.GONE);
            holder.ll_only_bitmap.setVisibility(View.GONE);

        } else if (mcm.getNewsImages() != null && mcm.getNewsImages().size() > 0) {
            // 原创数据
            if (mcm.getNewsImages().size() == 1 && mcm.getNews().length() == 0) {
                // Only an entry with exactly one image and empty text gets the image-only layout;
                // for example, one image with a caption, or two images with no text, both go to
                // the mixed layout.
                ImageUtils.showImageView(holder.imv_only_bitmap, ImageUtils.imageUrlToScale(mcm.getNewsImages().get(0).getImageUrl(), ImageUtils.ScaleType.T480x480), ImageUtils.getDisplayImageOptions(R.drawable.bg_dt_photo_3, ImageScaleType.NONE));

                holder.ll_text_bitmap.setVisibility(View.GONE);
                holder.ll_share.setVisibility(View.GONE);
                holder.ll_publish.setVisibility(View.GONE);
                holder.rl_only_text.setVisibility(View.GONE);
                holder.ll_only_bitmap.setVisibility(View.VISIBLE);
            } else {
                // 图文混合
                ImageUtils.showImageView(holder.imv_text_bitmap, ImageUtils.imageUrlToScale(mcm.getNewsImages().get(0).getImageUrl(), ImageUtils.ScaleType.T480x480), ImageUtils.getDisplayImageOptions(R.drawable.bg_dt_photo_3, ImageScaleType.NONE));
                // Only the first image is shown beside the text; the other images are represented
                // by the count label.
                holder.tv_text_bitmap_content.setText(mcm.getNews());
                if (mcm.getNewsImages().size() == 1) {
                    holder.tv_total_bitmap.setVisibility(View.GONE);
                } else {
                    holder.tv_total_bitmap.setVisibility(View.VISIBLE);
                    // With three images the total_bitmap string is formatted with the text "3"; a
                    // single image hides the label instead.
                    holder.tv_total_bitmap.setText(context.getString(R.string.total_bitmap, mcm.getNewsImages().size() + ""));
                }

                holder.ll_text_bitmap.setVisibility(View.VISIBLE);
                holder.ll_share.setVisibility(View.GONE);
                holder.ll_publish.setVisibility(View.GONE);
                holder.rl_only_text.setVisibility(View.GONE);
                holder.ll_only_bitmap.setVisibility(View.GONE);
            }
        } else {
            // 纯文字
            holder.tv_only_text.setText(mcm.getNews());

            // Entries that are neither shared nor publish and whose image list is null or empty
            // end up here.
            holder.ll_text_bitmap.setVisibility(View.GONE);
            holder.ll_share.setVisibility(View.GONE);
            holder.ll_publish.setVisibility(View.GONE);
            holder.rl_only_text.setVisibility(View.VISIBLE);
            holder.ll_only_bitmap.setVisibility(View.GONE);
        }
        // Every container gets the entry under the R.id.tv_comment key, including the hidden ones,
        // so whichever one is visible hands the current entry to clickFCDetail even after the row
        // is recycled.
        holder.ll_text_bitmap.setTag(R.id.tv_comment, mcm);
        holder.ll_share.setTag(R.id.tv_comment, mcm);
        holder.ll_publish.setTag(R.id.tv_comment, mcm);
        holder.rl_only_text.setTag(R.id.tv_comment, mcm);
        holder.ll_only_bitmap.setTag(R.id.tv_comment, mcm);

        // One listener instance serves every container of every row; it tells entries apart only
        // by the keyed tag set above.
        holder.ll_text_bitmap.setOnClickListener(clickFCDetail);
        holder.ll_share.setOnClickListener(clickFCDetail);
        holder.ll_publish.setOnClickListener(clickFCDetail);
        holder.rl_only_text.setOnClickListener(clickFCDetail);
        holder.ll_only_bitmap.setOnClickListener(clickFCDetail);

        Calendar calendar = DateUtils.getCalendarByString(mcm.getTime());
        holder.day.setText(context.getString(R.string.day_format, calendar.get(Calendar.DAY_OF_MONTH)));
        // Calendar.MONTH counts from zero, so an entry in March reads 2 and is shown as 3.
        holder.moonth.setText(context.getString(R.string.month_format, calendar.get(Calendar.MONTH) + 1));
        // 相差一天大时间轴分割线变长，否则变短
        Calendar lastCalendar = null;
        // Only the entry directly above is compared; the first row has nothing above it and keeps
        // lastCalendar null.
        if (position > 0) {
            lastCalendar = DateUtils.getCalendarByString(getItem(position - 1).getTime());
        }
        if (lastCalendar != null) {
            // Year, month and day must all match; two entries on the same day hide this row's
            // labels and switch it to view8, while entries on different days show the labels and
            // view25.
            if (lastCalendar.get(Calendar.YEAR) == calendar.get(Calendar.YEAR) && lastCalendar.get(Calendar.MONTH) == calendar.get(Calendar.MONTH) && lastCalendar.get(Calendar.DAY_OF_MONTH) == calendar.get(Calendar.DAY_OF_MONTH)) {
                holder.day.setVisibility(View.INVISIBLE);
                holder.moonth.setVisibility(View.INVISIBLE);
                holder.view8.setVisibility(View.VISIBLE);
                holder.view25.setVisibility(View.GONE);
            } else {
                holder.day.setVisibility(View.VISIBLE);
                holder.moonth.setVisibility(View.VISIBLE);
                holder.view8.setVisibility(View.GONE);
                holder.view25.setVisibility(View.VISIBLE);
            }
        } else {
            // The first row always shows its date labels; its separator visibility was set at the
            // top of getView.
            holder.day.setVisibility(View.VISIBLE);
            holder.moonth.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    /**
     * Caches the child views of one inflated row; it is created once per inflation and read back
     * from the row tag on reuse.
     */
    public class ViewHolder {
        private View view8;
        private View view25;
        private TextView day;
        private TextView moonth;
        private LinearLayout ll_text_bitmap;
        private ImageView imv_text_bitmap;
        private TextView tv_text_bitmap_content;
        private TextView tv_total_bitmap;
        private LinearLayout ll_share;
        private TextView tv_share_title;
        private ImageView imv_share;
        private TextView tv_share_content;
        private LinearLayout ll_publish;
        private ImageView imv_publish;
        private TextView tv_reminder;
        private LinearLayout ll_only_bitmap;
        private ImageView imv_only_bitmap;
        private RelativeLayout rl_only_text;
        private TextView tv_only_text;
    }

    View.OnClickListener clickFCDetail = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            MyCircleModel myCircleModel = (MyCircleModel) v.getTag(R.id.tv_comment);
            // A view whose keyed tag was never set yields null and sends nothing; otherwise a
            // Message with what 1000 and the tapped entry as obj goes to mHandler.
            if (myCircleModel != null) {
                Message msg = new Message();
                msg.what = 1000;
                msg.obj = myCircleModel;
                mHandler.sendMessage(msg);
            }
        }
    };
}
