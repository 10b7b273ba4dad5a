package cn.belnovia.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import cn.belnovia.App;
import cn.belnovia.Constant;
import cn.belnovia.manager.BelnoviaCallBack;
import cn.belnovia.manager.BelnoviaManager;
import cn.belnovia.model.market.LatLon;
import cn.belnovia.task.result.RE_Common;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

public class UpLoadGPS extends Service {
	private App app;
	/**
	 * This static flag drives MyThread's loop. ACTION_STOP only clears it, so the loop ends after
	 * its current sleep.
	 */
	public static boolean bStart=false;
	private LocationClient mLocClient;
	private MyThread thread;
	/**
	 * The default interval is 30*60*1000 = 1,800,000 ms, or 30 minutes. A server reply may replace
	 * it.
	 */
	private long time=30*60*1000;
	private static LatLon latlon;
	public final static String ACTION_START="action_start";
	public final static String ACTION_STOP="action_stop";
	public final static long DEFAULT_TIME_SPAN=30*60*1000;
	
	@Override
	public void onCreate() {
		super.onCreate();
		app = (App)getApplicationContext();
		mLocClient = new LocationClient(getApplicationContext());     
        LocationClientOption option = new LocationClientOption();
        // Coordinates are requested in Baidu's bd09ll system.
        option.setCoorType("bd09ll");
        option.setPriority(2);
        option.disableCache(true);
        mLocClient.setLocOption(option);
        mLocClient.registerLocationListener(new MyLocationListenner());
      
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	public static void startAction(Context ctx){
		Intent i=new Intent();
		i.setClass(ctx, UpLoadGPS.class);
		i.setAction(ACTION_START);
		ctx.startService(i);
	}
	
	public static void stopAction(Context ctx){
		Intent i=new Intent();
		i.setClass(ctx, UpLoadGPS.class);
		i.setAction(ACTION_STOP);
		// stopService destroys the service directly. onStart never sees this intent, so bStart is
		// not cleared here.
		ctx.stopService(i);
	}

	@Override
	public void onStart(Intent intent, int startId) {
		if(intent!=null){
			String action=intent.getAction();
			if(ACTION_START.equals(action)){
				bStart=true;
				// Dropping the reference does not stop an earlier MyThread. It keeps looping while
				// bStart is true.
				if(thread!=null){
					thread=null;
				}
				thread=new MyThread();
				thread.start();
			}else if(ACTION_STOP.equals(action)){
				bStart=false;
			}
		}
	}
	
	public class MyLocationListenner implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            if (location == null)
                return ;
            
            // The last fix is kept statically and outlives the service. getCurrentGPS returns null
            // before the first fix.
            latlon=new LatLon(String.valueOf(location.getLatitude()),String.valueOf(location.getLongitude()));
            // Longitude is sent first, the reverse of the LatLon order above.
            uploadGPS(location.getLongitude()+"",location.getLatitude()+"");
        }
        
        @Override
		public void onReceivePoi(BDLocation poiLocation) {
			
		}
 
    }
	
	 //定时上传GPS
    class MyThread extends Thread{
    	@Override
		public void run() {
    		while(bStart){
    			try {
    				getGPS();
					// The sleep reads time on each pass, so an interval set by a reply applies
					// from the next cycle.
					Thread.sleep(time);
				} catch (Exception e) {
					e.printStackTrace();
				}
    		}
    	}
    }
    
    private void getGPS(){
    	// Each cycle restarts the client. The fix arrives later in MyLocationListenner, which does
    	// the upload.
    	mLocClient.start();
    }
    
    private void uploadGPS(final String longitude,final String latitude){
    	 BelnoviaManager.getInstance().handleMethod(
     			 Constant.SystemContext.sUrl,
     	         BelnoviaManager.getInstance().getRequestParams(
     	         "uploadGps",app.getToken(),app.getAccount(),longitude,latitude), 
     	         RE_Common.class,
     	        new BelnoviaCallBack<RE_Common>() {
					@Override
					public void onSuccess(RE_Common account) {
						try {
							// timeSpan is in seconds. For example, "600" becomes 600,000 ms, or 10
							// minutes. Zero, a negative value or unparsable text falls back to 30
							// minutes.
							long time_=Long.parseLong(account.getTimeSpan().trim());
							if(time_>0){
								time=1000*time_;
							}else{
								time=DEFAULT_TIME_SPAN;
							}
						} catch (Exception e) {
							time=DEFAULT_TIME_SPAN;
							e.printStackTrace();
						}finally{
							// Every successful reply stops the service, including one whose
							// timeSpan could not be parsed.
							stopAction(app);
						}
					}
     	 });
    }
    
    public static LatLon getCurrentGPS(){
    	return latlon;
    }
    
}
