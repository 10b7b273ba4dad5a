/*
 * Runs a voice-driven search screen, with a grid of six shortcut menus animated in from the bottom
 * and a collapsible panel of spoken examples. Tapping the speak image starts the speech
 * recognizer, and its result pieces are joined in resultMap. When the last piece arrives, a
 * message on the main-thread handler sends the text to the server for analysis. The first term the
 * server returns is spoken back by the synthesizer, and that prompt's completion callback opens
 * VoiceSearchResultActivity. The recognizer and synthesizer are destroyed whenever another screen
 * is opened and are rebuilt in onResume; speechReleased tracks which state they are in.
 */
package cn.belnovia.activity;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.belnovia.ApiConstants;
import cn.belnovia.App;
import cn.belnovia.R;
import cn.belnovia.db.HistoryDao;
import cn.belnovia.activity.contact.AroundPeopleActivity;
import cn.belnovia.activity.market.SupNeedMarketActivity;
import cn.belnovia.activity.service.ServiceDetailActivity;
import cn.belnovia.activity.service.TuanActivity;
import cn.belnovia.manager.http.BaseResponse;
import cn.belnovia.manager.http.BelnoviaCallBack;
import cn.belnovia.manager.http.BelnoviaManager;
import cn.belnovia.model.HistorySearch;
import cn.belnovia.model.MenuVcgData;
import cn.belnovia.model.MovePoint;
import cn.belnovia.model.result.RE_VoiceAnalysis;
import cn.belnovia.service.UpLoadGPS;
import cn.belnovia.utils.ClickUtils;
import cn.belnovia.utils.DebugLog;
import cn.belnovia.utils.Logger;
import cn.belnovia.utils.JsonParser;
import cn.belnovia.view.MenuVcgView;
import cn.belnovia.view.RippleBackground;
import cn.belnovia.view.VCGridView;
import cn.belnovia.view.VsaRippleView;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechConstant;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SpeechUtility;
import com.iflytek.cloud.SynthesizerListener;
import com.iflytek.cloud.ui.RecognizerDialog;
import com.iflytek.cloud.ui.RecognizerDialogListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 语音搜索主界面
 */
@SuppressLint("NewApi")
public class VoiceSearchActivity extends BaseActivity implements VCGridView.OnItemSelectedListener {


    /**
     * Holds the menu views and the example panel; its measured size in the global layout callback
     * drives computeMovePoints.
     */
    private RelativeLayout container;
    /**
     * Column count of the menu grid; computeMovePoints takes i % columns, so items 0-2 and 3-5
     * share the same three x positions.
     */
    private int columns = 3;

    private ImageView exampleImage, searchImage;
    /**
     * Toggled by showExample and hideExample so the example_image click alternates between opening
     * and closing the panel.
     */
    private boolean exampleShown;
    private View exampleView;
    /**
     * Number of menu items. initMenu reads this many entries from resIds (six are added) and from
     * the menus_names array, so the array must have at least this many names.
     */
    private int itemCount = 6;
    private String[] menuNames;
    private float density;
    List<Integer> resIds = new ArrayList<Integer>();
    List<MenuVcgView> menuViews = new ArrayList<MenuVcgView>();
    List<MovePoint> movePoints = new ArrayList<MovePoint>();
    List<MenuVcgData> menuData = new ArrayList<MenuVcgData>();
    private LinearLayout logoLayout;
    private TextView descText;
    /**
     * Set by startEntryAnimation so that later global layout passes do not replay the entry
     * animation.
     */
    private boolean entryAnimated;
    private boolean initialized = false;
    private Button closeButton;
    private VsaRippleView speakRipple;
    private RippleBackground ripple;
    private TextView speakTv;
    private boolean paused = false;
    // 语音识别对象。
    private SpeechRecognizer speechRecognizer;
    // 语音合成对象。
    private SpeechSynthesizer speechSynthesizer;

    private Object toast;

    private RecognizerDialog recognizerDialog;
    private SharedPreferences prefs;
    /**
     * Keyed by the "sn" field of each recognizer result. LinkedHashMap keeps insertion order, so
     * joining the values rebuilds the sentence in arrival order; a repeated sn replaces its
     * earlier text.
     */
    private HashMap<String, String> resultMap = new LinkedHashMap<String, String>();
    private String voiceName = "xiaoyan";
    private String engineType = "cloud";
    private String resultText;
    private String lat,lon;
    /**
     * True while the example panel is open; MenuClickListener ignores taps on the menus until
     * hideExample clears it.
     */
    private boolean exampleAnimating = false;
    private String searchWord;
    /**
     * Set when the last recognition piece arrives and cleared on recognizer or analysis errors.
     * The synthesizer's onCompleted opens the result screen only while it is true.
     */
    private boolean resultReady;
    /**
     * Copied from the isLast flag of the latest onResult callback before handleResult runs,
     * because handleResult reads it to decide whether to stop listening.
     */
    private boolean lastResultPiece;
    /**
     * Set by releaseSpeech; onResume checks it to decide whether new recognizer and synthesizer
     * objects must be created.
     */
    private boolean speechReleased;

    /**
     * 菜单点击事件
     *
     */
    class MenuClickListener implements View.OnClickListener {
        /**
         * Menu position from initMenu. Cases 0 to 5 in onClick follow the same order as the
         * drawables and names added there.
         */
        private int index;

        public MenuClickListener(int index) {
            this.index = index;
        }

        @Override
        public void onClick(View view) {
            // Taps are ignored while the example panel is open, so the menus behind it cannot
            // start a screen.
            if(!exampleAnimating){
                Intent intent = new Intent();
                switch (index) {
                    case 0: //:供需市场
                        intent.setClass(VoiceSearchActivity.this, SupNeedMarketActivity.class);
                        break;
                    case 1: //团购
                        intent.setClass(VoiceSearchActivity.this, TuanActivity.class);
                        intent.putExtra("url", "http://tuan.example/m/?mod=passport&uid=" + App.getInstance().getAccount());
                        intent.putExtra("title", getString(R.string.belnovia_tuangou));
                        break;
                    case 2: //身边的人
                        intent.setClass(VoiceSearchActivity.this, AroundPeopleActivity.class);
                        break;
                    case 3: //餐饮美食
                        intent.setClass(VoiceSearchActivity.this,ServiceDetailActivity.class);
                        intent.putExtra("orgTagName", getResources().getString(R.string.cyms));
                        intent.putExtra("categoryTag", "53abcc0384ae9c89e95d0001");
                        intent.putExtra("orgType", "4");
                        // When initSpeech found no GPS fix, lat and lon are still null, and fixed
                        // default coordinates are sent instead.
                        intent.putExtra("lat", lat!=null?lat:"39.91809989");
                        intent.putExtra("lon", lon!=null?lon:"116.34455588");
                        break;
                    case 4://家电服务
                        intent.setClass(VoiceSearchActivity.this, ServiceDetailActivity.class);
                        intent.putExtra("orgTagName", getResources().getString(R.string.jdfw));
                        intent.putExtra("categoryTag", "53abcc0384ae9c89e95d0003");
                        intent.putExtra("orgType", "4");
                        intent.putExtra("lat", lat != null ? lat : "39.91809989");
                        intent.putExtra("lon", lon != null ? lon : "116.34455588");
                        break;
                    case 5: //休闲娱乐
                        intent.setClass(VoiceSearchActivity.this, ServiceDetailActivity.class);
                        intent.putExtra("orgTagName", getResources().getString(R.string.xxyl));
                        intent.putExtra("categoryTag", "53abcc0384ae9c89e95d0005");
                        intent.putExtra("orgType", "4");
                        intent.putExtra("lat", lat != null ? lat : "39.91809989");
                        intent.putExtra("lon", lon != null ? lon : "116.34455588");
                        break;
                }
                startActivity(intent);
                // Frees the speech objects once this screen is left; onResume recreates them
                // because speechReleased is now true.
                releaseSpeech();
            }

        }
    }

    /**
     * Built on the main thread, so recognizer callbacks that post here get their UI updates and
     * network call started on that thread.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    ripple.stopRipple();
                    // Reads the field resultText, not msg.obj. handleResult posts here once the
                    // last result piece has arrived.
                    if (!TextUtils.isEmpty(resultText)) {
                        analyzeVoice(resultText);
                    } else {
                        speakTv.setText(getResources().getString(R.string.str_speech_no_data));
                        speechSynthesizer.startSpeaking(getResources().getString(R.string.str_speech_no_data), synthesizerListener);
                    }
                    break;
                // Sent by sendResultMessage for an empty, null or "0" result; it only speaks the
                // no-data prompt and does not touch the ripple or the text view.
                case -1:
                    speechSynthesizer.startSpeaking(getResources().getString(R.string.str_speech_no_data), synthesizerListener);
                    break;
            }
        }

    };

    /**
     * 识别对话框事件监听。
     */
    private RecognizerDialogListener dialogListener = new RecognizerDialogListener() {
        // Left empty; recognition output is handled by recognizerListener, which is the listener
        // passed to startListening.
        public void onResult(RecognizerResult reslut, boolean isLast) {

        }

        /**
         * 识别回调错误.
         */
        public void onError(SpeechError error) {

        }

    };

    /**
     * Receives the recognizer's callbacks for the listening session started in onClick: start of
     * speech, volume, partial and final results, and errors.
     */
    private RecognizerListener recognizerListener = new RecognizerListener() {
        @Override
        public void onBeginOfSpeech() {
            speakTv.setText(getResources().getString(R.string.str_speech_start));
        }

        @Override
        public void onEndOfSpeech() {
        }

        @Override
        public void onError(SpeechError speechError) {
            // Clearing this stops the prompt spoken below from opening the result screen when its
            // onCompleted fires.
            resultReady = false;
            ripple.stopRipple();
            Log.e("VoiceSearch", "onError---->" + speechError.getErrorCode());
            // Only error codes 10118 and 10 get a message and a spoken prompt; any other code just
            // stops the ripple and is logged.
            if (speechError.getErrorCode() == 10118) {
                speakTv.setText(getResources().getString(R.string.str_speech_no_data));
                speechSynthesizer.startSpeaking(getResources().getString(R.string.str_speech_no_data), synthesizerListener);
            } else if (speechError.getErrorCode() == 10) {
                speakTv.setText(getResources().getString(R.string.str_speech_no_match));
                speechSynthesizer.startSpeaking(getResources().getString(R.string.str_speech_no_data), synthesizerListener);
            }
        }

        @Override
        public void onEvent(int i, int i2, int i3, String s) {

        }

        @Override
        public void onResult(RecognizerResult recognizerResult, boolean isLast) {
            // Must be stored before handleResult runs, since handleResult checks lastResultPiece
            // to finish the session.
            lastResultPiece = isLast;
            handleResult(recognizerResult);
        }

        @Override
        public void onVolumeChanged(int v) {
            // Each volume level reported during listening is passed to the speak image's ripple,
            // so the animation follows the speaker's loudness.
            speakRipple.ripple(v);
            Logger.debug("VoiceSearch", "onVolumeChanged---------->" + v);
        }
    };

    /**
     * 合成回调监听。
     */
    private SynthesizerListener synthesizerListener = new SynthesizerListener() {
        @Override
        public void onCompleted(SpeechError error) {
            // Runs after every spoken prompt; it moves on only if the prompt finished without
            // error and a final result is pending, as after the "正在为您查询" prompt from analyzeVoice.
            if (error == null) {
                if (resultReady) {
                    openSearchResult(); // 搜索结果页
                }
            }
        }

        @Override
        public void onSpeakPaused() {

        }

        @Override
        public void onBufferProgress(int process, int beginPos, int endPos, String info) {

        }

        @Override
        public void onSpeakBegin() {

        }

        @Override
        public void onSpeakResumed() {

        }

        @Override
        public void onSpeakProgress(int process, int beginPos, int endPos) {

        }
    };


    /**
     * 打开搜索结果界面
     */
    private void openSearchResult() {
        // Records the term in history before starting the result screen, then releases speech so
        // nothing keeps speaking or listening behind it.
        saveHistory(searchWord);
        Intent intent = new Intent(VoiceSearchActivity.this, VoiceSearchResultActivity.class);
        intent.putExtra("search", searchWord);
        startActivity(intent);
        releaseSpeech();
    }

    /**
     * 释放资源
     */
    private void releaseSpeech() {
        // Cancels and destroys both SDK objects and stops the ripple. After this they must not be
        // used until onResume recreates them.
        speechRecognizer.cancel();
        speechRecognizer.destroy();
        speechSynthesizer.stopSpeaking();
        speechSynthesizer.destroy();
        ripple.stopRipple();
        speechReleased = true;
    }

    /**
     * 处理识别的结果
     */
    private void handleResult(RecognizerResult results) {
        // Each recognizer callback carries one JSON piece. The text comes from JsonParser, and the
        // piece's sequence number is read separately from "sn". If parsing fails, sn stays null
        // and the text is stored under a null key.
        String text = JsonParser.parseIatResult(results.getResultString());
        String sn = null;
        try {
            JSONObject resultJson = new JSONObject(results.getResultString());
            sn = resultJson.optString("sn");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        resultMap.put(sn, text);
        StringBuffer resultBuffer = new StringBuffer();
        // Rebuilds the full sentence on every piece. Example: sn 1 "我想" followed by sn 2 "吃饭"
        // gives "我想吃饭", which is shown live in speakTv.
        for (String key : resultMap.keySet()) {
            resultBuffer.append(resultMap.get(key));
        }
        speakTv.setText(resultBuffer.toString());
        resultText = resultBuffer.toString();
        // Stops listening after the last result piece and marks it ready, so the prompt spoken
        // after analysis can open the result screen.
        if (lastResultPiece) {
            // On the final piece the session is ended, resultReady is set and the text is handed
            // to the handler through sendResultMessage.
            speechRecognizer.stopListening();
            resultReady = true;
            speakRipple.endAnimation();
            sendResultMessage(resultText);
        }
    }

    /**
     * 发送消息
     *
     * @param resultText
     */
    private void sendResultMessage(String resultText) {

        // "0" is treated like an empty result, so it is routed to the no-data message (what -1)
        // instead of analysis.
        if ("".equals(resultText) || resultText == null || "0".equals(resultText)) {
            Message msg = handler.obtainMessage();
            msg.what = -1;
            handler.sendMessage(msg);
        } else {
            Message msg = handler.obtainMessage();
            msg.what = 0;
            msg.obj = resultText;
            handler.sendMessage(msg);
        }
    }

    /**
     * 解析语音
     *
     * @param resultObj 语音文字
     */
    private void analyzeVoice(final String resultObj) {
        // Sends the recognized sentence to the voice-cloud service with the current token and
        // account. The response is mapped to RE_VoiceAnalysis and handled in the callback below.
        Map<String, String> params = BelnoviaManager.getInstance().getRequestParams("voiceAnalysis", app.getToken(), app.getAccount(), "voiceCloudService", resultObj);
        BelnoviaManager.getInstance().handleMethod(ApiConstants.ApiUrls.VOICE_CLOUD_SERVICE, params, RE_VoiceAnalysis.class, new BelnoviaCallBack() {

            public void handleAnalysis(RE_VoiceAnalysis news) {
                // Only the first analyzed term is used as searchWord. If the list is empty,
                // nothing is spoken, so onCompleted never runs and no result screen opens.
                if (news.getData().size() > 0) {
                    searchWord = news.getData().get(0);
                    String voiceTxt = "正在为您查询 “ " + searchWord + " ”";
                    speakTv.setText(voiceTxt);
                    speechSynthesizer.startSpeaking(voiceTxt, synthesizerListener);
                }
            }

            @Override
            public void onFail(int status, String msg) {
                super.onFail(status, msg);
                // Clearing resultReady here stops the spoken failure message from opening the
                // result screen.
                resultReady = false;
                speakTv.setText(getResources().getString(R.string.str_analysis_failed));
                speechSynthesizer.startSpeaking(getResources().getString(R.string.str_analysis_failed), synthesizerListener);
            }

            @Override
            public void onSuccess(BaseResponse data) {
                handleAnalysis((RE_VoiceAnalysis) data);
            }
        });
    }

    /**
     * 保存搜索历史
     * @param s_word
     */
    private void saveHistory(String s_word){
        // An existing term only gets a new timestamp through an update keyed on the "hotdesc"
        // column. A new term is inserted, and then the table is cut down to its five newest rows
        // by timestamp.
        if (containsHistory(s_word)) {
            HistoryDao.getInstance(VoiceSearchActivity.this).update(new HistorySearch(s_word,System.currentTimeMillis()) , "hotdesc" ,s_word);

        } else {
            HistoryDao.getInstance(VoiceSearchActivity.this).save(new HistorySearch(s_word,System.currentTimeMillis()));
            HistoryDao.getInstance(VoiceSearchActivity.this).excuteSql("delete from historysearch where id not in( select id from historysearch order by timestamp desc limit 5)");
        }
    }

    List<HistorySearch> historyList;

    /**
     * 判断搜索记录数据库中是否存在指定的记录
     * @param world
     * @return boolean
     */
    private boolean containsHistory(String world){
        // Linear scan of historyList, the snapshot loaded once in initViews; terms saved later in
        // this session are not in it.
        boolean ret = false;
        int size = historyList.size();
        for(int i=0;i<size;i++){
            if(world.equals(historyList.get(i).getHotWorld())){
                ret = true;
                break;
            }
        }
        return ret;
    }


    /**
     *初始化讯飞语音
     */
    private void initSpeech() {
        // 声明合成对象
        String temp = "appid=" + getString(R.string.app_id);
        // The utility must be created with the app id before the synthesizer, recognizer and
        // dialog are built on the next lines.
        SpeechUtility.createUtility(this, temp);

        speechSynthesizer = SpeechSynthesizer.createSynthesizer(this, synthInitListener);
        speechRecognizer = SpeechRecognizer.createRecognizer(this, recognizerInitListener);
        recognizerDialog = new RecognizerDialog(this, recognizerInitListener);
        // configureSpeech reads its settings from these preferences, so prefs has to be assigned
        // before configureSpeech is called at the end of this method.
        prefs = getSharedPreferences("com.iflytek.setting",
                MODE_PRIVATE);
        toast = Toast.makeText(VoiceSearchActivity.this, "", Toast.LENGTH_SHORT);

        // Takes one snapshot of the current GPS fix; lat and lon stay null if there is none, and
        // the menu intents then fall back to defaults.
        if (UpLoadGPS.getCurrentGPS() != null) {
            lat = UpLoadGPS.getCurrentGPS().getLat();
            lon = UpLoadGPS.getCurrentGPS().getLon();
            Logger.info("VoiceSearch","lat-->"+lat+".....lon"+lon);
        }

        configureSpeech();
    }

    private void initViews() {

        speakTv = (TextView) findViewById(R.id.speak_tv);
        ripple = (RippleBackground) findViewById(R.id.vsa_ripple_real);
        container = (RelativeLayout) findViewById(R.id.vsaContainer);
        logoLayout = (LinearLayout) findViewById(R.id.vsa_logo_image);
        speakRipple = (VsaRippleView) findViewById(R.id.vsa_speak_image);
        searchImage = (ImageView) findViewById(R.id.search_txt_image);
        descText = (TextView) findViewById(R.id.vsa_desc_tv);
        closeButton = (Button) findViewById(R.id.close_btn);
        exampleImage = (ImageView) findViewById(R.id.example_image);
        exampleImage.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        speakRipple.setOnClickListener(this);
        searchImage.setOnClickListener(this);
        // Positions depend on measured sizes, so they are computed in the global layout callback
        // rather than here. The entry animation starts on the first layout pass only.
        container.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int width = container.getWidth();
                int height = container.getHeight();
                computeMovePoints(width, height);
                if (!entryAnimated) {
                    startEntryAnimation();
                }
            }
        });
        // Loaded here because containsHistory reads historyList when a search is saved.
        historyList = HistoryDao.getInstance(VoiceSearchActivity.this).getAll();
    }

    /**
     * 展开语音示例
     */
    private void showExample() {
        // 展开动画
        exampleAnimating = true;
        // Scales height from 0 to 1 with the pivot at the bottom edge, so the panel grows upward
        // over 300 ms and keeps its final state through fillAfter.
        ScaleAnimation animation = new ScaleAnimation(1.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 1.0f);
        animation.setDuration(300);
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.addAnimation(animation);
        animationSet.setFillAfter(true);
        animationSet.setFillEnabled(true);
        exampleView.startAnimation(animationSet);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        lp.addRule(RelativeLayout.ABOVE, R.id.speak_tv);
        // The panel is placed above speak_tv and filling the container; it is added after its
        // animation is started on it.
        container.addView(exampleView, lp);
        exampleShown = true;
    }

    /**
     * 收缩语音示例
     */
    private void hideExample() {
        exampleAnimating = false;
        // Reverse of showExample, collapsing the height from 1 to 0 toward the bottom edge over
        // 300 ms.
        ScaleAnimation animation = new ScaleAnimation(1.0f, 1.0f, 1.0f, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 1.0f);
        animation.setDuration(300);
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.addAnimation(animation);
        animationSet.setFillAfter(true);
        animationSet.setFillEnabled(true);
        exampleView.startAnimation(animationSet);
        // The view is removed right after its collapse animation is started on it, and
        // exampleShown is reset so the next click opens the panel again.
        container.removeView(exampleView);
        exampleShown = false;
    }

    /**
     * 初始化Menu
     */
    private void initMenu() {
        // Pairs each of the six drawables with the name at the same index in menus_names, then
        // creates one clickable view per pair.
        String[] menuNames = getResources().getStringArray(R.array.menus_names);
        resIds.add(R.drawable.yy_00);
        resIds.add(R.drawable.yy_01);
        resIds.add(R.drawable.yy_02);
        resIds.add(R.drawable.yy_03);
        resIds.add(R.drawable.yy_04);
        resIds.add(R.drawable.yy_05);

        for (int i = 0; i < itemCount; i++) {
            MenuVcgData mvd = new MenuVcgData(resIds.get(i), menuNames[i]);
            menuData.add(mvd);
        }

        for (int i = 0; i < itemCount; i++) {
            MenuVcgView view = new MenuVcgView(this);
            view.setOnClickListener(new MenuClickListener(i));
            view.bind(menuData.get(i));
            // Each view starts far below the visible area; startEntryAnimation then slides it up
            // to its grid slot.
            view.setX(0);
            view.setY(2500);
            menuViews.add(view);
            container.addView(view);
        }
    }

    protected void computeMovePoints(int width, int height) {
        // Splits the free width into four equal gaps around three items. Example: width 1080 and
        // item width 300 give gapX (1080-900)/4 = 45, and column 1 gets x = 2*45 + 300 = 390.
        int gapX = (width - menuViews.get(0).getWidth() * 3) / 4;
        for (int i = 0; i < itemCount; i++) {
            int column = i % columns;
            int x = (column + 1) * gapX + menuViews.get(column).getWidth() * column;
            // The first row sits 5dp below the text and logo. For i > 2, one item height plus 10dp
            // is used instead. Example: with density 2, desc 100 and logo 200, row one gets 310,
            // and with item height 300 row two gets 620.
            int toY = descText.getHeight() + logoLayout.getHeight() + (int) (5 * density);
            if (i > 2) {
                int topHeight = descText.getHeight() + logoLayout.getHeight();
                toY = menuViews.get(i).getHeight() + (int) (10 * density) + topHeight;
            }
            // 菜单从容器底部移动到目标位置
            MovePoint mp = new MovePoint(x, x, height, toY);
            movePoints.add(mp);
        }
    }


    @Override
    public void onItemSelected(int l) {
        DebugLog.log("i click :" + l);
    }

    /**
     * Handles the four views registered in initViews after BaseActivity's own handling.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.close_btn:
                // Double taps are filtered so the exit animation and speech release run once per
                // close.
                if(!isFastDoubleClick()){
                    startExitAnimation();
                    releaseSpeech();
                    //延迟finish
                    new Handler().postDelayed(new Runnable(){
                        public void run(){
                            finish();
                        }
                    }, 690);
                }
                break;
            case R.id.example_image:
                if (!exampleShown) {
                    exampleImage.setImageResource(R.drawable.yy_close_example);
                    showExample();
                } else {
                    exampleImage.setImageResource(R.drawable.yy_request);
                    hideExample();
                }
                break;
            case R.id.vsa_speak_image:
                // The speak image toggles listening. A tap while listening cancels the session and
                // resets the prompt text; otherwise earlier pieces and text are cleared before a
                // new session starts.
                if (speechRecognizer.isListening()) {
                    speechRecognizer.cancel();
                    speechSynthesizer.stopSpeaking();
                    ripple.stopRipple();
                    speakRipple.endAnimation();
                    speakTv.setText(getResources().getString(R.string.voice_speak));
                } else {
                    resultMap.clear();
                    resultText = null;
                    ripple.startRipple();
                    speechRecognizer.startListening(recognizerListener);
                }
                break;
            case R.id.search_txt_image:
                if(!isFastDoubleClick()){
                    startActivity(new Intent(this, SearchResultActivity.class));
                    releaseSpeech();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Screen density is kept for the dp offsets used in computeMovePoints and the animations.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        exampleView = LayoutInflater.from(this).inflate(R.layout.speak_example, null);
        setContentView(R.layout.activity_voice_search);
        exampleView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        menuNames = this.getResources().getStringArray(R.array.menus_names);
        density = dm.density;
        // Hides the title bar supplied by BaseActivity; initViews, initSpeech and initMenu then
        // run in that order.
        relativeLayout_top_title.setVisibility(View.GONE);
        initViews();
        initSpeech();
        initMenu();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        releaseSpeech();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (speakTv != null)
            speakTv.setText(getResources().getString(R.string.voice_speak));
        // Recreates and reconfigures both speech objects after releaseSpeech; prefs and the
        // utility from initSpeech are reused.
        if (speechReleased) {
            speechSynthesizer = SpeechSynthesizer.createSynthesizer(this, synthInitListener);
            speechRecognizer = SpeechRecognizer.createRecognizer(this, recognizerInitListener);
            configureSpeech();
            speechReleased = false;
        }
    }

    /**
     * 开始动画
     */
    public void startEntryAnimation() {
        for (int i = 0; i < itemCount; i++) {
            MovePoint mp = movePoints.get(i);
            // Each item moves together in x and y for 500 ms, staggered by 50 ms per index. It
            // first goes 3dp past its slot (toY minus 3*density), and the settle animation brings
            // it back.
            final ObjectAnimator anim1 = ObjectAnimator.ofFloat(menuViews.get(i), "translationX", mp.fromX, mp.getToX());
            final ObjectAnimator anim2 = ObjectAnimator.ofFloat(menuViews.get(i), "translationY", mp.getFromY(), mp.getToY() - (3 * density));
            final ObjectAnimator anim3 = ObjectAnimator.ofFloat(menuViews.get(i), "translationY", mp.getToY() - (3 * density), mp.getToY());
            AnimatorSet animSet = new AnimatorSet();
            animSet.setDuration(500);
            animSet.playTogether(anim1, anim2);
            animSet.setStartDelay(i * 50);
            animSet.start();
            animSet.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Settles the 3dp overshoot back onto toY in 100 ms after the main move ends.
                    anim3.setDuration(100);
                    anim3.start();
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
            // Set inside the loop, so after the first call no later layout pass starts the
            // animation again.
            entryAnimated = true;
        }
    }

    /**
     * 结束动画
     */
    public void startExitAnimation() {
        for (int i = 0; i < itemCount; i++) {
            MovePoint mp = movePoints.get(i);
            // Runs the entry path in reverse, from each slot back to the bottom, over 450 ms with
            // the same 50 ms stagger.
            ObjectAnimator anim1 = ObjectAnimator.ofFloat(menuViews.get(i), "translationX", mp.getToX(), mp.getFromX());
            ObjectAnimator anim2 = ObjectAnimator.ofFloat(menuViews.get(i), "translationY", mp.getToY(), mp.getFromY());
            AnimatorSet animSet = new AnimatorSet();
            animSet.setDuration(450);
            animSet.play(anim1).with(anim2);
            animSet.setStartDelay(i * 50);
            animSet.start();
        }
    }


    /**
     * Applies recognizer and synthesizer settings from prefs, using the defaults written here when
     * a key is missing. It must run after both objects are created, both in initSpeech and again
     * in onResume.
     */
    public void configureSpeech() {
        // 语言、语记设置
        String lag = prefs.getString("iat_language_preference",
                "mandarin");
        // Only "en_us" switches the recognizer language; any other stored value selects Chinese
        // and is passed on as the accent, with "mandarin" as the default.
        if (lag.equals("en_us")) {
            speechRecognizer.setParameter(SpeechConstant.LANGUAGE, "en_us");
        } else {
            speechRecognizer.setParameter(SpeechConstant.LANGUAGE, "zh_cn");
            speechRecognizer.setParameter(SpeechConstant.ACCENT, lag);
        }
        // 设置语音前端点
        speechRecognizer.setParameter(SpeechConstant.VAD_BOS, prefs.getString("iat_vadbos_preference", "7000"));
        // 设置语音后端点
        speechRecognizer.setParameter(SpeechConstant.VAD_EOS, prefs.getString("iat_vadeos_preference", "2000"));
        // 设置标点符号
        speechRecognizer.setParameter(SpeechConstant.ASR_PTT, prefs.getString("iat_punc_preference", "0"));
        // The recognizer is told to write the captured audio to this fixed path on external
        // storage.
        speechRecognizer.setParameter("asr_audio_path", "/sdcard/iflytek/wavaudio.pcm");

        /**
         * 语音合成参数设置
         */
        speechSynthesizer.setParameter(SpeechConstant.PARAMS, null);
        // engineType is set only where it is declared, so the cloud branch is the one that runs
        // here.
        if (engineType.equals("cloud")) {
            speechSynthesizer.setParameter(SpeechConstant.ENGINE_TYPE, "cloud");
            speechSynthesizer.setParameter(SpeechConstant.VOICE_NAME, voiceName);
            speechSynthesizer.setParameter(SpeechConstant.SPEED, prefs.getString("speed_preference", "50"));
            speechSynthesizer.setParameter(SpeechConstant.PITCH, prefs.getString("pitch_preference", "50"));
            speechSynthesizer.setParameter(SpeechConstant.VOLUME, prefs.getString("volume_preference", "50"));
            speechSynthesizer.setParameter(SpeechConstant.STREAM_TYPE, prefs.getString("stream_preference", "3"));
        } else {
            speechSynthesizer.setParameter(SpeechConstant.ENGINE_TYPE, "local");
            speechSynthesizer.setParameter(SpeechConstant.VOICE_NAME, "");
        }
    }

    /**
     * Only logs the code returned when the synthesizer starts up; no state depends on it.
     */
    private InitListener synthInitListener = new InitListener() {
        @Override
        public void onInit(int code) {
            Log.d(TAG, "InitListener init() code = " + code);
        }
    };

    /**
     * 语音识别初始化回调函数
     */
    private InitListener recognizerInitListener = new InitListener() {
        @Override
        public void onInit(int code) {
            // Like the synthesizer listener, this only logs the recognizer's init code, and
            // listening does not wait on it.
            Log.d(TAG, "SpeechRecognizer init() code = " + code);
        }
    };

}
