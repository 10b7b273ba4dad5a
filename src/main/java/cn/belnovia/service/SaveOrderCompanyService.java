package cn.belnovia.service;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;

import cn.belnovia.App;
import cn.belnovia.db.EmmsgDao;
import cn.belnovia.db.OrderCompanyDao;
import cn.belnovia.model.contact.Emmsg;
import cn.belnovia.model.contact.OrderCompany;

import com.alibaba.fastjson.JSON;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;

public class SaveOrderCompanyService extends Service {

	Intent intent;

	Handler handler = new Handler();

	private void saveDYH(Intent intent) {
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			String extras = bundle.getString("extra");
			OrderCompany orderCompany = JSON.parseObject(extras, OrderCompany.class);
			// The timestamp is the local receive time, replacing any value in the push.
			orderCompany.setTimestamp(System.currentTimeMillis());

			// Deleting the "DYH" conversation before importing leaves it holding only the latest
			// message. The app's list is trimmed only if the delete succeeded.
			if (EMChatManager.getInstance().deleteConversation("DYH")) {
				App.getInstance().removeEMConversationList("DYH");
			}
			EMMessage msg = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
			// The body reads as "orgName : msg".
			TextMessageBody body = new TextMessageBody(orderCompany.getOrgName() + " : " + orderCompany.getMsg());
			msg.addBody(body);
			msg.setFrom("DYH");
			msg.setTo(App.getInstance().getAccount());
			msg.setMsgTime(System.currentTimeMillis());
			EMChatManager.getInstance().importMessage(msg, true);

			saveOrUpdateOrderCompanyInfo(orderCompany);
			App.getInstance().setOrdrCompany(orderCompany);
			Intent it = new Intent("refreshSubscribeToNo");

			App.getInstance().getApplicationContext().sendOrderedBroadcast(it, null);
		}

	}

	private boolean saveOrUpdateOrderCompanyInfo(OrderCompany _orderCompany) {
		OrderCompanyDao ocDao = OrderCompanyDao.getInstance(App.getInstance().getApplicationContext());
		try {
			OrderCompany oc = ocDao.getEntityById("orgId", _orderCompany.getOrgId());
			if (oc == null) {
				_orderCompany.setNotReadNum(1);
				ocDao.save(_orderCompany);
			} else {
				// Same unread rules as the market chat copy: it starts at 1, a new msgpubId adds
				// one, and the count stops at 99.
				if (TextUtils.isEmpty(oc.getMsgpubId()) || !oc.getMsgpubId().equals(_orderCompany.getMsgpubId())) {
					_orderCompany.setNotReadNum(Math.min(oc.getNotReadNum() + 1, 99));
					if (_orderCompany.getNotReadNum() <= 99) {
						ocDao.update(_orderCompany, "orgId", _orderCompany.getOrgId());
					}
				}

			}
		} catch (Throwable ex) {
		}
		return true;
	}

	private boolean saveOrUpdateEmmsg(Emmsg _emmsg) {
		EmmsgDao emmsDao = EmmsgDao.getInstance(App.getInstance().getApplicationContext());
		// This keeps a single record under the fixed id "DYH".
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

		// While chat is disconnected, the push is dropped, not queued.
		if (EMChatManager.getInstance().isConnected()) {
			saveDYH(intent);
		}
		stopSelf();
		return super.onStartCommand(intent, flags, startId);
	}
}
