package cn.belnovia.service;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import cn.belnovia.db.CricleNewsDao;
import cn.belnovia.model.service.CricleNewsBean;

import com.alibaba.fastjson.JSON;

/**
 * 保存收到的朋友圈消息（赞、评论），记为未读。消息以JSON放在extra里；存好后发 refreshCricleNews 广播。
 */
public class SaveCricleNewsService extends Service {

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			CricleNewsBean cricleNewsBean = JSON.parseObject(bundle.getString("extra"), CricleNewsBean.class);
			cricleNewsBean.setUnRead("true");
			cricleNewsBean.setTimestamp(System.currentTimeMillis());
			CricleNewsDao.getInstance(getApplicationContext()).save(cricleNewsBean);
			// the circle screen recounts its unread news
			sendBroadcast(new Intent("refreshCricleNews"));
		}
		stopSelf(startId);
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
