/*
 * Collects the last registration details (nickname, sex and an uploaded avatar) along with the
 * device location. It submits them with the username, password and check code taken from the
 * launching intent. The avatar goes through chooseAvatar, the camera or gallery, a 200x200 crop,
 * then UploadImageTask, whose JSON result becomes picPath. LocationClient updates longitude and
 * latitude while started, and submitRegister sends whatever they hold at that moment, which may
 * still be null.
 */
package cn.belnovia.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import cn.belnovia.App;
import cn.belnovia.R;
import cn.belnovia.ApiConstants;
import cn.belnovia.manager.http.BaseResponse;
import cn.belnovia.manager.http.CommonResponse;
import cn.belnovia.manager.http.BelnoviaCallBack;
import cn.belnovia.manager.http.BelnoviaManager;
import cn.belnovia.model.UpImageObj;
import cn.belnovia.model.UpImageUrlObj;
import cn.belnovia.dialog.ActionSheetDialog;
import cn.belnovia.utils.Logger;
import cn.belnovia.utils.TakePhotoTools;
import cn.belnovia.utils.DebugLog;
import cn.belnovia.utils.FileUploader;
import cn.belnovia.view.SexSelectorView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

import java.io.File;
import java.util.List;
import java.util.Map;

public class CompleteRegisterActivity extends BaseActivity {
	
	private SexSelectorView sexManView ,sexWomanView;
    private ImageView avatarImage;
    private Button commitButton;
    private EditText nicknameEdit;
    private String nickname;
    /**
     * 1 for man, the default, and 2 for woman, as set in onClick; it is sent as a string.
     */
    private int sex = 1;
    private String checkCode;
    private String username;
    private String password;
    /**
     * Holds the re-serialized JSON array of uploaded image descriptors, not a local file path;
     * stays null until an upload succeeds.
     */
    private String picPath;
    private LocationClient locationClient;
    /**
     * Filled by LocationReceiver; both coordinates are null until the first fix arrives.
     */
    private String longitude;
    private String latitude;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_complete_user_info);
        initViews();
        // Location already starts here, so onStart only restarts it after onStop has stopped it.
        initLocation();
        // These extras from the earlier registration step are sent in the request and passed on to
        // LoginActivity.
        checkCode = getIntent().getStringExtra("checkCode");
		username = getIntent().getStringExtra("username");
		password = getIntent().getStringExtra("password");
    }

    @Override
   	protected void onDestroy() {

   		// 退出时销毁定位
   		if (locationClient != null) {
   			locationClient.stop();
   		}
   		super.onDestroy();
   	}

   	@Override
   	protected void onStart() {
   		// 开启定位
   		super.onStart();
   		if (locationClient != null && !locationClient.isStarted()) {
   			locationClient.start();
   		}
   	}

   	@Override
   	protected void onStop() {
   		// Stops updates while the screen is hidden; onStart starts them again.
   		if (locationClient != null && locationClient.isStarted()) {
   			locationClient.stop();
   		}
   		super.onStop();
   	}
   	private void initLocation() {
   		locationClient = new LocationClient(this);
   		locationClient.registerLocationListener(new LocationReceiver());
   		LocationClientOption option = new LocationClientOption();
   		option.setOpenGps(true);// 打开gps
   		option.setCoorType("bd09ll"); // 设置坐标类型
   		// Asks for a fix every 1000 ms.
   		option.setScanSpan(1000);
   		locationClient.setLocOption(option);

   		locationClient.start();

   	}
    private void initViews() {
        textView_title.setText(getString(R.string.completed_user_info));
        sexManView = (SexSelectorView) findViewById(R.id.mSexMan);
        sexWomanView = (SexSelectorView) findViewById(R.id.mSexWoman);
        avatarImage = (ImageView) findViewById(R.id.complete_user_icon_image);
        commitButton = (Button) findViewById(R.id.complete_userinfo_commit_btn);
        nicknameEdit = (EditText) findViewById(R.id.complete_info_nick_edit);
        relativeLayout_right.setVisibility(View.GONE);
        initNicknameWatcher();
        sexManView.setOnClickListener(this);
        sexWomanView.setOnClickListener(this);
        avatarImage.setOnClickListener(this);
        commitButton.setOnClickListener(this);
        sexManView.setup(R.drawable.sex_man, 0, getResources().getString(R.string.sex_man_desc));
        sexWomanView.setup(R.drawable.sex_woman, 4, getResources().getString(R.string.sex_woman_desc));
    }

    private void initNicknameWatcher() {

        nicknameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The button looks active only when a nickname is typed and an image has been
                // uploaded. Clicking still validates on its own, whatever the background shows.
                if(editable != null && editable.length() > 0 && !TextUtils.isEmpty(picPath)){
                	commitButton.setBackgroundResource(R.drawable.icon_loginbtn);
                }else if (editable.length() == 0 || TextUtils.isEmpty(picPath)){
                	commitButton.setBackgroundResource(R.drawable.robot_light_bg);
                }
            }
        });

    }
    
    private void submitRegister(){
    	Logger.info("dev",picPath+"\n"+longitude+"---"+latitude+"\n"+sex);
    	// Arguments follow the order the "register" call expects: username, password, check code,
    	// nickname, picPath, longitude, latitude and sex.
    	Map<String, String> requestParams =  BelnoviaManager.getInstance().getRequestParams("register", username, password, checkCode, nickname, picPath, longitude, latitude, String.valueOf(sex));
    	BelnoviaManager.getInstance().handleMethod(ApiConstants.ApiUrls.API_URL, requestParams, CommonResponse.class, new BelnoviaCallBack() {
			public void onSuccess(BaseResponse response) {
				handleRegisterSuccess((CommonResponse)response);
			}
			
			public void handleRegisterSuccess(CommonResponse commonResponse){
				
				Intent intent = new Intent(CompleteRegisterActivity.this,LoginActivity.class);
				intent.putExtra("username",username);
				intent.putExtra("checkCode",checkCode);
				intent.putExtra("password",password);
				startActivity(intent);
				// The earlier step is closed through its static instance on both success and
				// failure.
				SetPasswordActivity.instance.finish();
			}

			@Override
			public void onFail(int errorcode, String msg) {
				super.onFail(errorcode, msg);
				// After the base failure handling, the flow returns to LoadingActivity.
				Intent intent = new Intent(CompleteRegisterActivity.this,LoadingActivity.class);
				startActivity(intent);
				SetPasswordActivity.instance.finish();
			}
    		
    	}, this);
    }
   
    /**
     * Request codes 1 (camera file at TakePhotoTools.fileName) and 2 (gallery URI in data) both go
     * to a 200x200 crop. Code 3 is the crop result, which is uploaded and previewed in
     * avatarImage.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (resultCode == RESULT_OK) {
            if (requestCode == 1) {
                TakePhotoTools.startPhotoZoom(this, Uri.fromFile(new File(TakePhotoTools.fileName)), 200, 200);
            }else if (requestCode == 2) {
                if (null != data) {
                    TakePhotoTools.startPhotoZoom(this, data.getData(), 200, 200);
                }
            }else if (requestCode == 3){

                TakePhotoTools.getPhoto(this, (Intent) null);
                // The upload runs in the background while the cropped file is decoded on the UI
                // thread for the preview.
                new UploadImageTask(TakePhotoTools.fileName).execute(new String[0]);
                BitmapFactory factory = new BitmapFactory();
                Bitmap bmp = factory.decodeFile(TakePhotoTools.fileName);
                avatarImage.setImageBitmap(bmp);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
     /**
      * doInBackground uploads the file at imagePath and returns the server's response string, and
      * onPostExecute parses it on the UI thread. The progress shown in onPreExecute is dismissed
      * on every path through handleUploadResult.
      */
     class UploadImageTask extends AsyncTask{
        private String imagePath = "";
        public UploadImageTask(String filePath) {
            this.imagePath = filePath;
        }
        public void handleUploadResult(String ret) {
            super.onPostExecute(ret);
            try {
                UpImageObj upImageModel = JSON.parseObject(ret, UpImageObj.class);
                if(upImageModel.isSuccess()) {
                    String jsonString = ret;
                    // A single JSON object is wrapped in brackets so parseArray accepts it: {...}
                    // becomes [{...}].
                    if(!ret.startsWith("[")){
                        jsonString = "["+ret+"]";
                    }
                    // 获得图片地址
                    List<UpImageUrlObj> upurls = JSON.parseArray(jsonString,	UpImageUrlObj.class);
                    // Re-serialized with formatted dates; this string is what submitRegister sends
                    // as picPath.
                    picPath = JSON.toJSONString(upurls, new SerializerFeature[]{SerializerFeature.WriteDateUseDateFormat});
                    String nickName = nicknameEdit.getText().toString();
                    if(nickName != null && nickName.length() > 0 && !TextUtils.isEmpty(picPath)){
                    	commitButton.setBackgroundResource(R.drawable.icon_loginbtn);
                    }else if (nickName.length() == 0 || TextUtils.isEmpty(picPath)){
                    	commitButton.setBackgroundResource(R.drawable.robot_light_bg);
                    }
                    Logger.debug("dev","picPath:"+picPath);
                    dismissTitleBarProgress();
                } else {
                    // 上传图片失败
                    App.showToast(R.string.upload_image_fail);
                    dismissTitleBarProgress();

                }
            } catch (Exception e) {
                dismissTitleBarProgress();
                e.printStackTrace();
            }
        }
        protected  String uploadImage(String... params ){
            String ret = "";
            ret = FileUploader.uploadFile(imagePath, ApiConstants.ApiUrls.UPLOAD_URL, 80);
            return ret;
        }
        @Override
        protected void onPreExecute() {

            displayTitleBarProgress();
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Object... objects) {


            // execute(new String[0]) passes a String[], so this cast succeeds; uploadImage ignores
            // the params anyway.
            return uploadImage((String[]) objects);
        }

        @Override
        protected void onPostExecute(Object o) {
            handleUploadResult((String) o);
        }
    }

    @Override
    public void doLeftClick() {
        super.doLeftClick();
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.complete_user_icon_image:
                chooseAvatar();
                break;
            case R.id.mSexMan:
                sexManView.setChecked(true);
                sexWomanView.setChecked(false);
                sex = 1;
                break;
            case R.id.mSexWoman:
                sexManView.setChecked(false);
                sexWomanView.setChecked(true);
                sex = 2;
                break;
            case R.id.complete_userinfo_commit_btn:
                // Validation happens here, not through the button background: a missing nickname
                // or image shows a message and stops.
                nickname = nicknameEdit.getText().toString();
                if (TextUtils.isEmpty(nickname)) {
                    DebugLog.show(getResources().getString(R.string.input_nickname));
                    return;
                }
                if (TextUtils.isEmpty(picPath)) {
                    DebugLog.show(getResources().getString(R.string.choose_image));
                    return;
                }
                submitRegister();
                break;
        }
    }
    public void chooseAvatar(){
    	// Index 2 has no case below, so picking it starts nothing.
    	ActionSheetDialog.show(CompleteRegisterActivity.this, null, new String[]{"拍照", "从手机中选择","取消"},
				new ActionSheetDialog.OnSheetItemClickListener() {

					@Override
					public void onItemClick(int which) {
						switch (which) {
						case 0:// 拍照
							// Request codes 1 and 2 match the branches in onActivityResult.
							TakePhotoTools.startCameraOrGallery(CompleteRegisterActivity.this, 1);
							break;
						case 1:// 从相册选择
							TakePhotoTools.startCameraOrGallery(CompleteRegisterActivity.this, 2);
							break;
						}
					}
				});
    }
    
    /**
     * Keeps only the latest fix; each callback overwrites both strings.
     */
    public class LocationReceiver implements BDLocationListener {
   		@Override
   		public void onReceiveLocation(BDLocation location) {
   			longitude = String.valueOf(location.getLongitude());
   			latitude = String.valueOf(location.getLatitude());
   		}

   		@Override
   		public void onReceivePoi(BDLocation location) {

   		}

   	}
}
