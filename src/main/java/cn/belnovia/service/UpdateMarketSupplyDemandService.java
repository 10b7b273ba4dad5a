/*
 * Refreshes the locally held market supply and demand entries from the server each time the
 * service is started. Three requests go out with the same account and the same arguments except
 * the last, which selects "all", "responsed" or "recommend" entries. Each success callback merges
 * the returned entries into the id-keyed map shared through MarketManager, adding only ids it does
 * not already hold and saving those through MarketSupplyNeedDao. The "responsed" and "recommend"
 * passes then add a current-user record to any returned entry whose chat record or recommend list
 * is empty. Every success ends with two broadcasts announcing that market data changed.
 */
package cn.belnovia.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import cn.belnovia.App;
import cn.belnovia.Constant;
import cn.belnovia.db.MarketSupplyNeedDao;
import cn.belnovia.manager.BelnoviaCallBack;
import cn.belnovia.manager.BelnoviaManager;
import cn.belnovia.manager.market.MarketManager;
import cn.belnovia.model.market.CommendResp;
import cn.belnovia.model.market.RESupplyNeedList;
import cn.belnovia.model.market.SupplyNeed;
import cn.belnovia.utils.LogUtils;

import com.alibaba.fastjson.JSON;

/**
 * A started service whose work runs in onStartCommand; it offers nothing to bind to.
 */
public class UpdateMarketSupplyDemandService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null gives binding clients no interface, so the refresh only runs when the
        // service is started.
        return null;
    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The three requests are issued in this order and all write to the same map. For the
        // "responsed" and "recommend" passes, whichever success callback meets an id first inserts
        // and saves it, and any later pass finds that id already present and takes its else
        // branch.
        taskGetAllSupplyDemand();
        taskGetReplySupplyDemand();
        taskGetRecommendSupplyDemand();
        // Each start issues the three requests once and then asks the service to stop.
        stopSelf();
        // Returns the base Service's default start mode, so no redelivery behaviour of its own is
        // requested here.
        return super.onStartCommand(intent, flags, startId);
    }
    /**获取所有供需
     */
    private void taskGetAllSupplyDemand(){
        // This pass sends "all" as the last request argument. New entries are stored, but nothing
        // is added to their chat record or recommend lists.
        BelnoviaManager.getInstance()
                .handleMethod(
                        Constant.SystemContext.sUrl,
                        BelnoviaManager.getInstance().getRequestParams("getMySupplyDemands",
                                "supplyDemand", App.getUserinfo()
                                        .getAccount(), "1",
                                "2000","all"),RESupplyNeedList.class, new BelnoviaCallBack<RESupplyNeedList>() {

                            @Override
                            public void onSuccess(RESupplyNeedList result) {

                                // A null result, a missing list or an empty list skips the merge
                                // but still falls through to the broadcasts below.
                                if(result!=null&&result.getSupplyDemandList()!=null&&result.getSupplyDemandList().size()>0){
                                    for(int i=0;i<result.getSupplyDemandList().size();i++){
                                        // An id already in the map is left untouched, so this pass
                                        // does not apply server-side changes to entries already
                                        // held. If one response repeats an id, only its first
                                        // occurrence is stored.
                                        if(MarketManager.getSupplyListMap().get(result.getSupplyDemandList().get(i).getId())==null){
                                            MarketManager.getSupplyListMap().put(result.getSupplyDemandList().get(i).getId(),result.getSupplyDemandList().get(i));
                                            // Each new entry goes through three steps in order:
                                            // put into the map, register with the chat record list
                                            // through setMarketTopicData, then save to the
                                            // database. For example, if ids A and B come back and
                                            // A is already held, only B goes through these steps.
                                            MarketManager.setMarketTopicData(MarketManager.getChatMsgRecordList(), result.getSupplyDemandList().get(i));
                                            MarketSupplyNeedDao.getInstance(UpdateMarketSupplyDemandService.this).save(result.getSupplyDemandList().get(i));

                                        }
                                    }
                                }
                                // Both broadcasts are sent after every success, whether or not any
                                // entry was new.
                                App.getInstance().getApplicationContext().sendBroadcast(new Intent("marketHaveUpdate"));
                                App.getInstance().getApplicationContext().sendBroadcast(new Intent("refreshMarketActivity"));
                            }

                            @Override
                            public void onFail(int type, String errorMsg) {
                                // On failure the message is shown as a toast, and neither
                                // broadcast is sent.
                                super.onFail(type, errorMsg);
                                App.showToast(errorMsg);
                            }
                        }, null);

    }
    private void taskGetReplySupplyDemand(){

        // Same request with "responsed" as the last argument. Besides inserting new ids, this pass
        // seeds a current-user record into every returned entry, new or existing, whose chat
        // record list is empty.
        BelnoviaManager.getInstance()
                .handleMethod(
                        Constant.SystemContext.sUrl,
                        BelnoviaManager.getInstance().getRequestParams("getMySupplyDemands",
                                "supplyDemand", App.getUserinfo()
                                        .getAccount(), "1",
                                "2000","responsed"),RESupplyNeedList.class, new BelnoviaCallBack<RESupplyNeedList>() {

                            @Override
                            public void onSuccess(RESupplyNeedList result) {

                                if(result!=null&&result.getSupplyDemandList()!=null&&result.getSupplyDemandList().size()>0){
                                    for(int i=0;i<result.getSupplyDemandList().size();i++){
                                        if(MarketManager.getSupplyListMap().get(result.getSupplyDemandList().get(i).getId())==null){
                                            MarketManager.getSupplyListMap().put(result.getSupplyDemandList().get(i).getId(),result.getSupplyDemandList().get(i));
                                            MarketManager.setMarketTopicData(MarketManager.getChatMsgRecordList(), result.getSupplyDemandList().get(i));
                                            MarketSupplyNeedDao.getInstance(UpdateMarketSupplyDemandService.this).save(result.getSupplyDemandList().get(i));
                                            /*每条回复的供需没有，就走这里*/
                                            SupplyNeed localSupplyNeed = MarketManager.getSupplyListMap().get(result.getSupplyDemandList().get(i).getId());
                                            // localSupplyNeed is the object just put into the map,
                                            // so this checks the server copy as it arrived. If it
                                            // has no chat records, a record built from the
                                            // logged-in user is added through
                                            // saveNewRecordMsgForSupplyDemand, which receives the
                                            // entry as both its first and third argument.
                                            if (localSupplyNeed.getChatMsgRecordByIdMapList().size()==0){
                                                // Area name and org id are set to empty strings;
                                                // only account, name, head image and member type
                                                // come from the current user.
                                                CommendResp reps = new CommendResp();
                                                reps.setUserId(App.getUserinfo().getAccount());
                                                reps.setName(App.getUserinfo().getName());
                                                reps.setHeadImg(App.getUserinfo().getHeadImage());
                                                reps.setAreaName("");
                                                reps.setMemberType(App.getUserinfo().getMemberType());
                                                reps.setOrgId("");
                                                MarketManager.saveNewRecordMsgForSupplyDemand(localSupplyNeed, reps, localSupplyNeed);
                                                // Logs the entry's message and the JSON of the
                                                // stored entry, tagged with the loop index.
                                                LogUtils.loge("iftaskGetReplySupplyDemand_do"+i,result.getSupplyDemandList().get(i).getMsg());
                                                LogUtils.loge("iftaskGetReplySupplyDemand_do"+i+"--json",com.alibaba.fastjson.JSON.toJSONString(MarketManager.getSupplyListMap().get(result.getSupplyDemandList().get(i).getId())));

                                            }

                                            LogUtils.loge("iftaskGetReplySupplyDemand_d"+i,result.getSupplyDemandList().get(i).getMsg());
                                        }else {  /*每条回复的供需有，就走这里*/
                                            SupplyNeed localSupplyNeed = MarketManager.getSupplyListMap().get(result.getSupplyDemandList().get(i).getId());
                                            if (localSupplyNeed.getChatMsgRecordByIdMapList().size()==0){
                                                CommendResp reps = new CommendResp();
                                                reps.setUserId(App.getUserinfo().getAccount());
                                                reps.setName(App.getUserinfo().getName());
                                                reps.setHeadImg(App.getUserinfo().getHeadImage());
                                                reps.setAreaName("");
                                                reps.setMemberType(App.getUserinfo().getMemberType());
                                                reps.setOrgId("");
                                                MarketManager.saveNewRecordMsgForSupplyDemand(localSupplyNeed, reps, localSupplyNeed);
                                                LogUtils.loge("elsetaskGetReplySupplyDemand_do"+i,result.getSupplyDemandList().get(i).getMsg());
                                                LogUtils.loge("elsetaskGetReplySupplyDemand_do"+i+"--json",com.alibaba.fastjson.JSON.toJSONString(MarketManager.getSupplyListMap().get(result.getSupplyDemandList().get(i).getId())));

                                            }

                                            LogUtils.loge("elsetaskGetReplySupplyDemand_d"+i,result.getSupplyDemandList().get(i).getMsg());

                                        }
                                    }
                                }
                                App.getInstance().getApplicationContext().sendBroadcast(new Intent("marketHaveUpdate"));
                                App.getInstance().getApplicationContext().sendBroadcast(new Intent("refreshMarketActivity"));
                            }

                            @Override
                            public void onFail(int type, String errorMsg) {
                                super.onFail(type, errorMsg);
                                App.showToast(errorMsg);
                            }
                        }, null);

    }
    private void taskGetRecommendSupplyDemand(){
        // Same request with "recommend" as the last argument. Here the seeded user record goes
        // into the entry's recommend list instead of its chat records.
        BelnoviaManager.getInstance()
                .handleMethod(
                        Constant.SystemContext.sUrl,
                        BelnoviaManager.getInstance().getRequestParams("getMySupplyDemands",
                                "supplyDemand", App.getUserinfo()
                                        .getAccount(), "1",
                                "2000","recommend"),RESupplyNeedList.class, new BelnoviaCallBack<RESupplyNeedList>() {

                            @Override
                            public void onSuccess(RESupplyNeedList result) {
                                if(result!=null&&result.getSupplyDemandList()!=null&&result.getSupplyDemandList().size()>0) {
                                    for (int i = 0; i < result.getSupplyDemandList().size(); i++) {
                                        if (MarketManager.getSupplyListMap().get(result.getSupplyDemandList().get(i).getId()) == null) {
                                            MarketManager.getSupplyListMap().put(result.getSupplyDemandList().get(i).getId(), result.getSupplyDemandList().get(i));
                                            MarketManager.setMarketTopicData(MarketManager.getChatMsgRecordList(), result.getSupplyDemandList().get(i));
                                            MarketSupplyNeedDao.getInstance(UpdateMarketSupplyDemandService.this).save(result.getSupplyDemandList().get(i));
                                            SupplyNeed localSupplyNeed = MarketManager.getSupplyListMap().get(result.getSupplyDemandList().get(i).getId());
                                            // When the recommend list is empty, the current-user
                                            // record is appended and the whole list is saved under
                                            // the entry id through saveRecommendSharePreerence. A
                                            // non-empty list is left alone, so a later pass over
                                            // the same held object does not add a second copy.
                                            if (localSupplyNeed.getRecommendList().size()==0) {
                                                CommendResp reps = new CommendResp();
                                                reps.setUserId(App.getUserinfo().getAccount());
                                                reps.setName(App.getUserinfo().getName());
                                                reps.setHeadImg(App.getUserinfo().getHeadImage());
                                                reps.setAreaName("");
                                                reps.setMemberType(App.getUserinfo().getMemberType());
                                                reps.setOrgId("");
                                                localSupplyNeed.getRecommendList().add(reps);
                                                MarketManager.saveRecommendSharePreerence(localSupplyNeed.getRecommendList(), localSupplyNeed.getId());
                                            }
                                        }else {
                                            // An existing id reuses the held object, so the
                                            // appended record lands in the instance that other
                                            // code reads from the map.
                                            SupplyNeed localSupplyNeed = MarketManager.getSupplyListMap().get(result.getSupplyDemandList().get(i).getId());
                                            if (localSupplyNeed.getRecommendList().size()==0) {
                                                CommendResp reps = new CommendResp();
                                                reps.setUserId(App.getUserinfo().getAccount());
                                                reps.setName(App.getUserinfo().getName());
                                                reps.setHeadImg(App.getUserinfo().getHeadImage());
                                                reps.setAreaName("");
                                                reps.setMemberType(App.getUserinfo().getMemberType());
                                                reps.setOrgId("");
                                                localSupplyNeed.getRecommendList().add(reps);
                                                MarketManager.saveRecommendSharePreerence(localSupplyNeed.getRecommendList(), localSupplyNeed.getId());
                                            }
                                        }
                                        // Logged once per returned entry, whichever branch ran.
                                        LogUtils.loge("taskGetRecommendSupplyDemand_do"+i,"taskGetRecommendSupplyDemand_do");
                                    }
                                }
                                // As in the other passes, both broadcasts follow every success,
                                // including an empty or null result.
                                App.getInstance().getApplicationContext().sendBroadcast(new Intent("marketHaveUpdate"));
                                App.getInstance().getApplicationContext().sendBroadcast(new Intent("refreshMarketActivity"));
                            }

                            @Override
                            public void onFail(int type, String errorMsg) {
                                // On failure only the toast is shown.
                                super.onFail(type, errorMsg);
                                App.showToast(errorMsg);
                            }
                        }, null);
    }
}
