/*
 * Holds app-wide state for the Android process: the static instance, the preferences helper, the
 * issue-code tables, a cache of command types, and a few flags and values set by other screens.
 * onCreate records the instance and gets the WifiManager. It then builds the issue list,
 * initialises Sugar and registers activity lifecycle callbacks. Those callbacks count started
 * activities to tell when the app comes to the foreground or goes to the background. On coming
 * forward it reconnects the saved Bluetooth address through LeProxy and schedules a check 15
 * seconds later; on going back it cancels that check and disconnects. Issue lookups and command
 * types are loaded lazily on first request.
 */
package com.lorritor.develop.ui;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.lorritor.develop.R;
import com.lorritor.develop.model.CommendTypeModel;
import com.lorritor.develop.model.Crystal.XmlCommendTypeParser;
import com.lorritor.develop.model.EquipmentModel;
import com.lorritor.develop.model.IssueModel;
import com.lorritor.develop.ui.activity.BaseActivity;
import com.lorritor.develop.ui.activity.BluetoothListActivity;
import com.lorritor.develop.ui.activity.FunctionBurnActivity;
import com.lorritor.develop.ui.activity.MainActivity;
import com.lorritor.develop.ui.activity.WaySelectActivity;
import com.lorritor.develop.ui.activity.WifiListActivity;
import com.lorritor.develop.util.ActivityUtil;
import com.lorritor.develop.util.LeProxy;
import com.lorritor.develop.util.LogUtil;
import com.lorritor.develop.util.PreferencesUtil;
import com.lorritor.develop.util.ToastUtil;
import com.orm.SugarContext;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

// 存放应用级的数据信息
public class DeviceApplication extends Application {
	/**
	 * 设备版本，默认2
	 */
	private int deviceversion = 2;
	/**
	 * Created on demand by getSpUtil for the preferences file "preferences_okntc", the same file
	 * the lifecycle callbacks read the saved Bluetooth address from.
	 */
	private PreferencesUtil mSpUtil;
	/**
	 * Built in onCreate and ordered by group: each group opens with a header entry (codes 8100,
	 * 8200, 8300, 0 and 8400) that carries resolved text, followed by its detail codes.
	 */
	private List<IssueModel> issueModelList;
	/**
	 * Stays null until the first getIssueByCode call; it holds only the detail codes, not the
	 * group headers found in issueModelList.
	 */
	private Map<Short,IssueModel> issueMap;
	/**
	 * Set in onCreate, so getInstantce returns null if called before the Application has been
	 * created.
	 */
	private static DeviceApplication instantce;
	private List<EquipmentModel> equipmentModels = null;
	/**
	 * Keyed by command type string; getCommendTypeByType stores only non-null parse results, so
	 * unknown types are never cached.
	 */
	private Map<String, CommendTypeModel> commendTypeModelMap;
    
    public byte[] key;
    public String fromFile;
    private boolean isShowLogin = false;
    private WifiManager wifiManager;
    private long sendTime = 0;		// 记录发送命令时，app的时间
    
    private boolean burning = false;
    public boolean isBurning() {
		return burning;
	}

	public void setBurning(boolean burning) {
		this.burning = burning;
	}

	@Override
    public void onCreate() {
        super.onCreate();
        // Assigned first, so that getInstantce already works in everything onCreate starts,
        // including the lifecycle callbacks.
        instantce = this;
        wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        initIssueList();
        SugarContext.init(this);
        registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {

			@Override
			public void onActivityCreated(Activity activity, Bundle bundle) {
			}

			@Override
			public void onActivityDestroyed(Activity activity) {
			}

			@Override
			public void onActivityPaused(Activity activity) {
			}

			@Override
			public void onActivityResumed(Activity activity) {
			}

			@Override
			public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
			}

			@Override
			public void onActivityStarted(Activity activity) {
				// mFinalCount is the number of started but not yet stopped activities. Going from
				// screen A to screen B starts B (count 2) before stopping A (count 1), so moving
				// between screens never reaches 0. Only leaving the app reaches 0, and only
				// returning makes it 1 again.
				mFinalCount++;
				LogUtil.d("onActivityStarted"+mFinalCount);
				//如果mFinalCount ==1，说明是从后台到前台
				if (mFinalCount == 1&&!(activity instanceof MainActivity)&&!(activity instanceof WaySelectActivity)&&!(activity instanceof BluetoothListActivity)&&!(activity instanceof WifiListActivity)){
					LogUtil.d("应用进入了前台"+activity.getClass());
					DeviceApplication.getInstantce().getSpUtil();
					String temAddress = PreferencesUtil.getString(activity,"preferences_okntc", "bluetoothAddress");
                    // Reconnect only when an address has been saved and LeProxy reports it is not
                    // connected already.
                    if(temAddress!=null&&!temAddress.equals("")&&!LeProxy.getInstance().isConnected(temAddress)){
                        LogUtil.d("重新连接");
                        LeProxy.getInstance().connect(temAddress, true);
						// The check runs 15000 ms later on the main looper, after this callback
						// has returned, so temActivity and temAddress are already set when
						// postRunnable reads them.
						postHandler.postDelayed(postRunnable,1000*15);
						temActivity = activity;
						DeviceApplication.this.temAddress = temAddress;
                    }
					
		
				}
			}

			@Override
			public void onActivityStopped(Activity activity) {
				mFinalCount--;
				LogUtil.d("onActivityStopped"+"   "+mFinalCount);
					//如果mFinalCount ==0，说明是前台到后台
				if (mFinalCount == 0){
					LogUtil.d("进入了后台");
					// The pending reconnect check is cancelled first so it cannot run after
					// the app has left; coming back schedules it again.
					postHandler.removeCallbacks(postRunnable);
					DeviceApplication.getInstantce().getSpUtil();
					String temAddress = PreferencesUtil.getString(activity,"preferences_okntc", "bluetoothAddress");
					// Disconnect only an address that is currently connected. If the activity
					// stopping last is FunctionBurnActivity, the link is left open and no toast is
					// shown.
					if(temAddress!=null&&!temAddress.equals("")&&LeProxy.getInstance().isConnected(temAddress)){		// 断开连接
						if(activity instanceof FunctionBurnActivity){
							
						}else{
							ToastUtil.show(getApplicationContext(),R.string.disconnected);
							LogUtil.d("断开连接");
							LeProxy.getInstance().disconnect(temAddress);	// 断开连接
						}
						
					}
				}
				
			}
        	
        });
    }
    
    public static DeviceApplication getInstantce() {
		return instantce;
	}

    public WifiManager getWifiManager() {
		return wifiManager;
	}

    /**
     * These three fields are shared by the lifecycle callbacks and postRunnable: mFinalCount is
     * the started-activity count, and the other two are the activity and address of the last
     * reconnect attempt.
     */
    private int mFinalCount;
    private Activity temActivity;
    private String temAddress;

	private Handler handler = new Handler(){
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what){
				
			}
		}
		
	};
	
	/**
	 * Built with no Looper argument, so it posts to the looper of the thread that constructs the
	 * Application, which is the main thread.
	 */
	private Handler postHandler = new Handler();
	private Runnable postRunnable = new Runnable() {
		
		@Override
		public void run() {
			// Removes any other queued copy, so that one reconnect attempt leads to a single check
			// even if the callbacks posted it more than once.
			postHandler.removeCallbacks(postRunnable);
			BaseActivity topActivity = ActivityUtil.getInstance().getActivityTop();
			// If the user has already gone to a device-selection or connection screen, that screen
			// handles the connection and nothing more is done.
			if(topActivity !=null &&(topActivity instanceof WaySelectActivity ||topActivity instanceof BluetoothListActivity ||topActivity instanceof MainActivity||topActivity instanceof WifiListActivity)){
				LogUtil.d("用户主动退出了");
				return;
			}
			// Still not connected 15 seconds after the reconnect: MainActivity is started from the
			// stored activity. The cast requires that activity to be a BaseActivity.
			if(!LeProxy.getInstance().isConnected(temAddress)){		//判断连接状态
				Intent intent = new Intent(temActivity,MainActivity.class);
				ActivityUtil.getInstance().start((BaseActivity)temActivity,intent);
			}
			
		}
	};
	
	
	/**
	 * Synchronized, so concurrent first calls create one PreferencesUtil rather than two.
	 */
	public synchronized PreferencesUtil getSpUtil(){
        if(mSpUtil == null){
            mSpUtil = new PreferencesUtil(this,"preferences_okntc");
        }
        return mSpUtil;
    }
	
	/**
	 * Returns null for a null or empty type. A cached value is returned directly. On a miss, the
	 * whole commend_type.xml asset is parsed into the shared XmlCommendTypeParser instance, the
	 * type is then looked up there, and only a non-null result is cached. Any exception is printed
	 * and null is returned, and a type not present is parsed again on every call.
	 */
	public CommendTypeModel getCommendTypeByType(String type){
		if(TextUtils.isEmpty(type)){
			return null;
		}
		if(commendTypeModelMap == null){
			commendTypeModelMap = new HashMap<String, CommendTypeModel>();
		}
		// Both checks are needed because a key with a null value must fall through to parsing
		// again.
		if(commendTypeModelMap.containsKey(type)&&commendTypeModelMap.get(type)!= null){
			return commendTypeModelMap.get(type);
		}else{
			AssetManager am = getAssets();
			CommendTypeModel commendTypeModel = null;
			try {
				InputStream inputStream = am.open("commend_type.xml");
				SAXParserFactory factory = SAXParserFactory.newInstance();
				SAXParser parser = factory.newSAXParser();
				XmlCommendTypeParser parserType = XmlCommendTypeParser.getInstance();
				parser.parse(inputStream, parserType);
				inputStream.close();
				// The parser was just filled by parse above, so this lookup must come after parse
				// returns.
				commendTypeModel = parserType.getCommendTypeByType(type);
				if(commendTypeModel!=null){
					commendTypeModelMap.put(type, commendTypeModel);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return commendTypeModel;
		}
	}
	
	
	public void setIsShowLogin(boolean issShowLogin){
		synchronized (this) {
			this.isShowLogin = issShowLogin;
		}
	}
	public boolean issShowLogin(){
		return isShowLogin;
	}
	

	public List<EquipmentModel> getEquipmentModels() {
		return equipmentModels;
	}

	public void setEquipmentModels(List<EquipmentModel> equipmentModels) {
		this.equipmentModels = equipmentModels;
	}

	/**
	 * 获得设备版本
	 * @return
	 */
	public int getDeviceversion() {
		return deviceversion;
	}

	/**
	 * 设置设备版本
	 * @param deviceversion
	 */
	public void setDeviceversion(int deviceversion) {
		this.deviceversion = deviceversion;
	}

	public long getSendTime() {
		return sendTime;
	}

	public void setSendTime(long sendTime) {
		this.sendTime = sendTime;
	}
	
	/**
	 * Has the same detail codes as initIssueList, keyed by short so that lookups can use the code
	 * straight from the device; the group header codes are not in it.
	 */
	private void initIssueMap(){
		issueMap = new HashMap<Short, IssueModel>();
		issueMap.put((short)8101, new IssueModel("RS32",(short)8101,R.string.issue_8101));
		issueMap.put((short)8102, new IssueModel("RS32",(short)8102,R.string.issue_8102));
		issueMap.put((short)8103, new IssueModel("RS32",(short)8103,R.string.issue_8103));
		issueMap.put((short)8104, new IssueModel("RS32",(short)8104,R.string.issue_8104));
		issueMap.put((short)8105, new IssueModel("RS32",(short)8105,R.string.issue_8105));
		issueMap.put((short)8106, new IssueModel("RS32",(short)8106,R.string.issue_8106));
		issueMap.put((short)8107, new IssueModel("RS32",(short)8107,R.string.issue_8107));
		issueMap.put((short)8201, new IssueModel("LCM",(short)8201,R.string.issue_8201));
		issueMap.put((short) 8301, new IssueModel("Crystal",(short)8301,R.string.issue_8301));
		issueMap.put((short) 8302, new IssueModel("Crystal",(short)8302,R.string.issue_8302));
		issueMap.put((short) 8303, new IssueModel("Crystal",(short)8303,R.string.issue_8303));
		issueMap.put((short)0x0001, new IssueModel("COMBI",(short)0x0001,R.string.issue_0001));
		issueMap.put((short)0x0002, new IssueModel("COMBI",(short)0x0002,R.string.issue_0002));
		issueMap.put((short)0x0003, new IssueModel("COMBI",(short)0x0003,R.string.issue_0003));
		issueMap.put((short)0x0004, new IssueModel("COMBI",(short)0x0004,R.string.issue_0004));
		issueMap.put((short)0x0005, new IssueModel("COMBI",(short)0x0005,R.string.issue_0005));
		issueMap.put((short)0x0006, new IssueModel("COMBI",(short)0x0006,R.string.issue_0006));
		issueMap.put((short)0x0007, new IssueModel("COMBI",(short)0x0007,R.string.issue_0007));
		issueMap.put((short)0x0008, new IssueModel("COMBI",(short)0x0008,R.string.issue_0008));
		issueMap.put((short)0x0009, new IssueModel("COMBI",(short)0x0009,R.string.issue_0009));
		issueMap.put((short)8402, new IssueModel("MASTER",(short)8402,R.string.issue_8402n));
		issueMap.put((short)8422, new IssueModel("MASTER",(short)8422,R.string.issue_8422n));
		issueMap.put((short)8442, new IssueModel("MASTER",(short)8442,R.string.issue_8442));
		issueMap.put((short)8443, new IssueModel("MASTER",(short)8443,R.string.issue_8443));
		issueMap.put((short)8444, new IssueModel("MASTER",(short)8444,R.string.issue_8444));
		issueMap.put((short)8445, new IssueModel("MASTER",(short)8445,R.string.issue_8445));
		issueMap.put((short)8446, new IssueModel("MASTER",(short)8446,R.string.issue_8446));
		issueMap.put((short)8447, new IssueModel("MASTER",(short)8447,R.string.issue_8447));
		issueMap.put((short)8448, new IssueModel("MASTER",(short)8448,R.string.issue_8448));
		issueMap.put((short)8449, new IssueModel("MASTER",(short)8449,R.string.issue_8449));
		issueMap.put((short)8450, new IssueModel("MASTER",(short)8450,R.string.issue_8450));
		issueMap.put((short)8451, new IssueModel("MASTER",(short)8451,R.string.issue_8451));
		issueMap.put((short)8452, new IssueModel("MASTER",(short)8452,R.string.issue_8452));
	}
	
	/**
	 * Known codes come from issueMap. Code 0 gives null, since 0 is only a header in the list. Any
	 * other code gets a new IssueModel with resource id 0 and a group chosen by range. For
	 * example, 42 gives COMBI, 8150 gives RS32, 8350 gives Crystal, 8050 and 150 give OTHER, and a
	 * negative code such as -5 gives COMBI, since it is also <= 99.
	 */
	public IssueModel getIssueByCode(short issueCode){
		if(issueMap == null){
			initIssueMap();
		}
		IssueModel issueModel = null;
		if(issueMap.containsKey(issueCode)){
			issueModel = issueMap.get(issueCode);
		}else{
			if(issueCode == 0){
				issueModel = null;
			}else{
				String type="OTHER";
				if(issueCode<=99){
					type = "COMBI";
				}else if(issueCode >= 8000){
					// Codes 8000 to 8099 match no group and keep the OTHER type set above.
					if(issueCode <= 8099){
						
					}else if(issueCode <= 8199){
						type = "RS32";
					}else if(issueCode <= 8299){
						type = "LCM";
					}else if(issueCode <= 8399){
						type = "Crystal";
					}else if(issueCode <= 8499){
						type = "MASTER";
					}else{
						type = "OTHER";
					}
				}
				issueModel = new IssueModel(type,issueCode,0);
			}
		}
		return issueModel;
	}
	
	/**
	 * Header entries use the constructor that takes text, resolved here through getResources.
	 * Detail entries pass the string resource id instead.
	 */
	private void initIssueList(){
		issueModelList = new ArrayList<IssueModel>();
		issueModelList.add(new IssueModel("RS32",(short)8100,getResources().getString(R.string.issue_rs32)));
		issueModelList.add(new IssueModel("RS32",(short)8101,R.string.issue_8101));
		issueModelList.add(new IssueModel("RS32",(short)8102,R.string.issue_8102));
		issueModelList.add(new IssueModel("RS32",(short)8103,R.string.issue_8103));
		issueModelList.add(new IssueModel("RS32",(short)8104,R.string.issue_8104));
		issueModelList.add(new IssueModel("RS32",(short)8105,R.string.issue_8105));
		issueModelList.add(new IssueModel("RS32",(short)8106,R.string.issue_8106));
		issueModelList.add(new IssueModel("RS32",(short)8107,R.string.issue_8107));
		issueModelList.add(new IssueModel("LCM",(short)8200,getResources().getString(R.string.issue_lcm)));
		issueModelList.add(new IssueModel("LCM",(short)8201,R.string.issue_8201));
		issueModelList.add(new IssueModel("Crystal",(short)8300,getResources().getString(R.string.issue_crystal)));
		issueModelList.add(new IssueModel("Crystal",(short) 8301,R.string.issue_8301));
		issueModelList.add(new IssueModel("Crystal",(short) 8302,R.string.issue_8302));
		issueModelList.add(new IssueModel("Crystal",(short) 8303,R.string.issue_8303));
		issueModelList.add(new IssueModel("COMBI",(short)0x0000,getResources().getString(R.string.issue_combi)));
		issueModelList.add(new IssueModel("COMBI",(short)0x0001,R.string.issue_0001));
		issueModelList.add(new IssueModel("COMBI",(short)0x0002,R.string.issue_0002));
		issueModelList.add(new IssueModel("COMBI",(short)0x0003,R.string.issue_0003));
		issueModelList.add(new IssueModel("COMBI",(short)0x0004,R.string.issue_0004));
		issueModelList.add(new IssueModel("COMBI",(short)0x0005,R.string.issue_0005));
		issueModelList.add(new IssueModel("COMBI",(short)0x0006,R.string.issue_0006));
		issueModelList.add(new IssueModel("COMBI",(short)0x0007,R.string.issue_0007));
		issueModelList.add(new IssueModel("COMBI",(short)0x0008,R.string.issue_0008));
		issueModelList.add(new IssueModel("COMBI",(short)0x0009,R.string.issue_0009));
		issueModelList.add(new IssueModel("MASTER",(short)8400,getResources().getString(R.string.issue_master)));
		issueModelList.add(new IssueModel("MASTER",(short)8402,R.string.issue_8402n));
		issueModelList.add(new IssueModel("MASTER",(short)8422,R.string.issue_8422n));
		issueModelList.add(new IssueModel("MASTER",(short)8442,R.string.issue_8442));
		issueModelList.add(new IssueModel("MASTER",(short)8443,R.string.issue_8443));
		issueModelList.add(new IssueModel("MASTER",(short)8444,R.string.issue_8444));
		issueModelList.add(new IssueModel("MASTER",(short)8445,R.string.issue_8445));
		issueModelList.add(new IssueModel("MASTER",(short)8446,R.string.issue_8446));
		issueModelList.add(new IssueModel("MASTER",(short)8447,R.string.issue_8447));
		issueModelList.add(new IssueModel("MASTER",(short)8448,R.string.issue_8448));
		issueModelList.add(new IssueModel("MASTER",(short)8449,R.string.issue_8449));
		issueModelList.add(new IssueModel("MASTER",(short)8450,R.string.issue_8450));
		issueModelList.add(new IssueModel("MASTER",(short)8451,R.string.issue_8451));
		issueModelList.add(new IssueModel("MASTER",(short)8452,R.string.issue_8452));
	}
	
	/**
	 * Returns the list itself, so changes made by a caller are seen by every later caller.
	 */
	public List<IssueModel> getIssueModelList(){
		return issueModelList;
	}
}
