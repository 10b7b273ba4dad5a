package cn.belnovia.service;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;

import cn.belnovia.App;
import cn.belnovia.activity.market.MarketChatActivity;
import cn.belnovia.activity.market.MarketDetailActivity;
import cn.belnovia.activity.market.MarketMyActivity;
import cn.belnovia.db.EmmsgDao;
import cn.belnovia.db.OrderCompanyDao;
import cn.belnovia.model.contact.Emmsg;
import cn.belnovia.model.contact.OrderCompany;
import cn.belnovia.model.market.ChatMsgRecord;
import cn.belnovia.utils.CommonUtils;

import com.alibaba.fastjson.JSON;

/**
 * Forwards a pushed market chat record to whichever market screen is on top. If another screen is
 * on top, nothing is sent.
 */
public class SaveMarketChatService extends Service {

	Intent intent;

	Handler handler = new Handler();

	private void saveMarketChatService(Intent intent) {
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			String extras = bundle.getString("extra");
			ChatMsgRecord chatMsgRecord = JSON.parseObject(extras,
					ChatMsgRecord.class);
			// Only the first matching screen gets a broadcast. It is ordered, so its receivers run
			// one at a time by priority and can abort it.
			if (CommonUtils.getTopActivity(SaveMarketChatService.this).equals(
					MarketChatActivity.class.getName())) {
				Intent it = new Intent("refreshMarketChat");
				it.putExtra("chatMsgRecord", chatMsgRecord);
				App.getInstance().getApplicationContext()
						.sendOrderedBroadcast(it, null);
			} else if (CommonUtils.getTopActivity(SaveMarketChatService.this)
					.equals(MarketDetailActivity.class.getName())) {
				Intent it = new Intent("refreshMarketDetail");
				it.putExtra("chatMsgRecord", chatMsgRecord);
				App.getInstance().getApplicationContext()
						.sendOrderedBroadcast(it, null);
			} else if (CommonUtils.getTopActivity(SaveMarketChatService.this)
					.equals(MarketMyActivity.class.getName())) {
				Intent it = new Intent("refreshMarketActivity");
				it.putExtra("chatMsgRecord", chatMsgRecord);
				App.getInstance().getApplicationContext()
						.sendOrderedBroadcast(it, null);
			}
		}
	}

	/**
	 * A new org starts at one unread. A different or empty msgpubId adds one. The same msgpubId
	 * counts as a repeat and changes nothing.
	 */
	private boolean saveOrUpdateOrderCompanyInfo(OrderCompany _orderCompany) {
		OrderCompanyDao ocDao = OrderCompanyDao.getInstance(App.getInstance()
				.getApplicationContext());
		try {
			OrderCompany oc = ocDao.getEntityById("orgId",
					_orderCompany.getOrgId());
			if (oc == null) {
				_orderCompany.setNotReadNum(1);
				ocDao.save(_orderCompany);
			} else {
				if (TextUtils.isEmpty(oc.getMsgpubId())
						|| !oc.getMsgpubId()
								.equals(_orderCompany.getMsgpubId())) {
					// The count stops at 99; the message and msgpubId are still written.
					_orderCompany.setNotReadNum(Math.min(oc.getNotReadNum() + 1, 99));
					if (_orderCompany.getNotReadNum() <= 99) {
						ocDao.update(_orderCompany, "orgId",
								_orderCompany.getOrgId());
					}
				}

			}
		} catch (Throwable ex) {
		}
		// Any failure is swallowed, and the result is always true.
		return true;
	}

	private boolean saveOrUpdateEmmsg(Emmsg _emmsg) {
		EmmsgDao emmsDao = EmmsgDao.getInstance(App.getInstance()
				.getApplicationContext());
		// There is at most one record, under the fixed id "DYH". Only its body and time are
		// refreshed.
		Emmsg exists = emmsDao.getEntityById("msgid", "DYH");
		if (exists == null) {
			emmsDao.save(_emmsg);
		} else {
			exists.setMsgbody(_emmsg.getMsgbody());
			exists.setMsgtime(_emmsg.getMsgtime());
			emmsDao.update(exists, "msgid", exists.getMsgid());
		}
		return true;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		this.intent = intent;

		saveMarketChatService(intent);
		// All work above runs synchronously, so the service can stop at once.
		stopSelf();
		return super.onStartCommand(intent, flags, startId);
	}
}
