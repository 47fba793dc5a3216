/*
 * Cocos2d-x activity that hosts the Lua game and answers its calls into Java: device data,
 * clipboard, browser, sharing and attribution values. Static bridge methods reach the running
 * activity through the static instance field that onCreate sets, so they depend on onCreate having
 * run. Work that needs the UI thread is posted as a Message to m_hHandler. Results return to Lua
 * through runOnGLThread, where a Lua function handle is called with a string and then released.
 * onCreate also replaces the process-wide HTTPS defaults, fixes landscape full screen and builds
 * the device UUID.
 */
package com.raldanex.lua;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.GridView;

import com.raldanex.app.utils.AdSDKManager;
import com.raldanex.app.utils.ConstDefine;
import com.raldanex.app.utils.DeviceUuid;

import java.net.NetworkInterface;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

public class AppActivity extends Cocos2dxActivity {
	private Handler m_hHandler = null;
	/**
	 * Handle of the Lua function waiting for clipboard text; -1 means none. getGloryCopyBoardData
	 * sets it and the MSG_GET_COPYDATA case resets it.
	 */
	private int m_nGetCopyDataFunC = -1;
	private String m_szDeviceToken = "";
	public static int B2B_PG_REQUEST_CODE = 777;
	public enum EventEnum {
		APPOPEN(1, "APPOPEN_CODE"),
		LOGIN_PHONE(2, "LOGIN_PHONE_CODE"),
		LOGIN_GUEST(3, "LOGIN_GUEST_CODE");

		private int index;
		private String token;

		EventEnum(int index, String token) {
			this.index = index;
			this.token = token;
		}

		public int getIndex() {
			return index;
		}

		public String getToken() {
			return token;
		}

		/**
		 * Linear search over the constants. getToken(2) gives "LOGIN_PHONE_CODE", and an unknown
		 * id such as 4 gives null.
		 */
		public static String getToken(int eventId) {
			for (EventEnum c : EventEnum.values()) {
				if (c.getIndex() == eventId) {
					return c.token;
				}
			}
			return null;
		}
	}

	/**
	 * Replaces the default SSL socket factory and hostname verifier for every HttpsURLConnection
	 * in the process. Any exception is swallowed; if one occurs after the factory is set, only
	 * that part is applied.
	 */
	public static void handleSSLHandshake() {
		try {
			// Server certificates are still validated against the system trust store
			TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			trustManagerFactory.init((KeyStore) null);
			final X509TrustManager defaultTrustManager = (X509TrustManager) trustManagerFactory.getTrustManagers()[0];

			TrustManager[] trustManagers = new TrustManager[] { new X509TrustManager() {
				public X509Certificate[] getAcceptedIssuers() {
					return new X509Certificate[0];
				}

				public void checkClientTrusted(X509Certificate[] certs, String authType) {
				}

				// A null or empty chain is rejected with IllegalArgumentException before the
				// system manager sees it. Chains that pass the checks here end in the default
				// trust manager's check.
				public void checkServerTrusted(X509Certificate[] certs, String authType) throws CertificateException {
					if (certs != null) {
						if (certs.length > 0) {
							if (authType != null && authType.equalsIgnoreCase("RSA")) {
								throw new CertificateException("ServerTrusted: AuthType is not RSA!");
							}
						} else {
							throw new IllegalArgumentException("ServerTrusted: X509Certificate is empty!");
						}
					} else {
						throw new IllegalArgumentException("checkServerTrusted: X509Certificate array is null");
					}
					defaultTrustManager.checkServerTrusted(certs, authType);
				}
			} };

			SSLContext sc = SSLContext.getInstance("SSL");
			// Null key managers mean no client certificate is offered.
			sc.init(null, trustManagers, new SecureRandom());
			HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());

			// Captured before the replacement is installed, so the new verifier delegates to the
			// old one rather than to itself.
			final HostnameVerifier defaultVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
			HostnameVerifier hostVerifier = new HostnameVerifier() {
				public boolean verify(String hostname, SSLSession session) {
					// An empty or null hostname is refused. Otherwise the name must be absent from
					// VERIFY_HOST_NAME_ARRAY and must also pass the default verifier.
					if (TextUtils.isEmpty(hostname)) return false;

					return !Arrays.asList(AppActivity.VERIFY_HOST_NAME_ARRAY).contains(hostname)
							&& defaultVerifier.verify(hostname, session);
				}
			};
			HttpsURLConnection.setDefaultHostnameVerifier(hostVerifier);
		} catch (Exception e) {
		}
	}

	/**
	 * While this is empty, verify leaves every non-empty hostname to the default verifier.
	 */
	private static String[] VERIFY_HOST_NAME_ARRAY = new String[] {};

	/**
	 * Reads instance, so it needs onCreate to have run. Returns "" when the package lookup throws
	 * NameNotFoundException.
	 */
	public static String getThisPackageName(){
		PackageManager packageManager = instance.getPackageManager();
		String filePath ="";
		try {
			PackageInfo packageInfo = packageManager.getPackageInfo(instance.getPackageName(), 0);
			filePath=packageInfo.packageName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return filePath;
	}

	public void initAdjust(){
	}

	public void initGaid(){

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setEnableVirtualButton(false);
		// Runs before super.onCreate, so the HTTPS defaults are set before the Cocos2d-x base
		// activity starts.
		handleSSLHandshake();
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		hideNavigationBar();
		// The system can bring the bars back; each visibility change hides them again.
		getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(
				new View.OnSystemUiVisibilityChangeListener() {
					@Override
					public void onSystemUiVisibilityChange(int visibility) {
						hideNavigationBar();
					}
				});

		// instance is assigned only after the UUID is built and before the handler exists. The
		// no-argument Handler created in initHandler binds to this thread's Looper, the UI thread.
		uuidFactory = new DeviceUuid( this );
		instance = this;
		initGaid();
		initHandler();
		getIsVpn();
	}

	/**
	 * Counts only interfaces that are up and have at least one address. Any with the name tun0,
	 * ppp0 or tun1 gives true; an exception or no match gives false.
	 */
	public static Boolean getIsVpn()
	{
		try {
			Enumeration<NetworkInterface> niList = NetworkInterface.getNetworkInterfaces();
			if (niList != null) {
				for (NetworkInterface intf : Collections.list(niList)) {

					if (!intf.isUp() || intf.getInterfaceAddresses().size() == 0) {
						continue;
					}
					Log.e("vpn...", intf.getName());
					if ("tun0".equals(intf.getName()) || "ppp0".equals(intf.getName()) || "tun1".equals(intf.getName())) {
						Log.e("vpn...", "open");
						return true;
					}

				}
			}

		} catch (Throwable e) {
			e.printStackTrace();
		}
		Log.e("vpn...", "close");
		return false;
	}
	static final String g_LuaToastFun = "g_NativeToast";

	/**
	 * Retains the handle and answers at once with ""; toLuaFunC releases it after the call.
	 */
	public static void getAFShareLink(String key,final int funC){
		Cocos2dxLuaJavaBridge.retainLuaFunction(funC);
		instance.toLuaFunC(funC, "");
	}

	/**
	 * -1 means no callback. The handle is released after the single call, so each caller must
	 * retain it exactly once before passing it in.
	 */
	public void toLuaFunC(final int funC,final String msg){
		if ( -1 != funC && instance!=null){
			instance.runOnGLThread( new Runnable(){
				@Override
				public void run(){
					Cocos2dxLuaJavaBridge.callLuaFunctionWithString(funC, msg);
					Cocos2dxLuaJavaBridge.releaseLuaFunction(funC);
				}
			});
		}
	}

	/**
	 * Runs on the GL thread, and exceptions from the Lua call are dropped there.
	 */
	private void toLuaGlobalFunC(final String funName,final String msg){
			instance.runOnGLThread(new Runnable(){
				@Override
				public void run(){
					try {
						Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString(funName, msg);
					}catch (Exception e){
					}
				}
			});
	}


	//记录afEvent
	public static void sendAFEvent(String eventName, String eventValue){

		AdSDKManager.getInstance().sendAFEvent(eventName, eventValue);
	}
	//获取用户的AFId
	public static void getAFCustomerId(final int funC){
		Cocos2dxLuaJavaBridge.retainLuaFunction(funC);
		AppActivity.instance.toLuaFunC(funC, AdSDKManager.getInstance().afReferrerCustomerId);
	}
	//获取用户AppflyerId
	public static void getAppsflyerId(final int funC){
		Cocos2dxLuaJavaBridge.retainLuaFunction(funC);
		AppActivity.instance.toLuaFunC(funC, AdSDKManager.getInstance().afReferrerFlyerId);
	}
	//获取用户的deepLink相关
	public static void getAFDelayLink(final int funC) throws JSONException {
		Cocos2dxLuaJavaBridge.retainLuaFunction(funC);
		JSONObject mObject = new JSONObject();
		mObject.accumulate("af_delaylink",AdSDKManager.getInstance().af_delaylink);
		mObject.accumulate("af_delaylinkSub",AdSDKManager.getInstance().af_delaylinkSub);
		AppActivity.instance.toLuaFunC(funC, mObject.toString());
	}
	//获取用户的deepLink相关
	public static String getAFDelayLinkSync() throws JSONException {
		JSONObject mObject = new JSONObject();
		mObject.accumulate("af_delaylink",AdSDKManager.getInstance().af_delaylink);
		mObject.accumulate("af_delaylinkSub",AdSDKManager.getInstance().af_delaylinkSub);
		return mObject.toString();
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
    @Override
    protected void onDestroy(){
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
		// Because onNewIntent runs before onResume, getIntent returns null after each resume, even
		// right after a new intent arrives.
		setIntent( null );
    }

    @Override
    protected void onPause() { super.onPause(); }

	@Override
	protected void onNewIntent( Intent intent ) {
		super.onNewIntent(intent);
		setIntent(intent);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState){
		super.onSaveInstanceState(outState);
	}

	private void hideNavigationBar() {
		int uiOptions =
				View.SYSTEM_UI_FLAG_LAYOUT_STABLE
				| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
				| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_FULLSCREEN;

		// Sticky immersive mode keeps the navigation bars hidden; it needs API level 19 or higher.
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) uiOptions |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
		else uiOptions |= View.SYSTEM_UI_FLAG_LOW_PROFILE;
		getWindow().getDecorView().setSystemUiVisibility(uiOptions);
	}
	/**
	 * Set in onCreate and read by every static bridge method; it stays null before then.
	 */
	static AppActivity instance;
	public static GridView gridLayout;
	public static List<ResolveInfo> upiList;
	public static ArrayList<String> btnList= new ArrayList<String>();
	public static View activityMainView = null;
	private static int upi_lua_callback = -1;
	private static int sdk_user_bind_lua_callback = -1;
	static final String TAG = "AppActivity";
	static DeviceUuid uuidFactory;

	/**
	 * Same contract as toLuaFunC: the handle is called once and then released.
	 */
	public void CallLuaFunc(final int nCallFunC, final String strArg) {
		if (-1 != nCallFunC && instance != null) {
			instance.runOnGLThread(new Runnable() {
				@Override
				public void run() {
					Cocos2dxLuaJavaBridge.callLuaFunctionWithString(nCallFunC, strArg);
					Cocos2dxLuaJavaBridge.releaseLuaFunction(nCallFunC);
				}
			});
		}
	}

	/**
	 * Unlike toLuaGlobalFunC this has no try, so an exception from the Lua call reaches the GL
	 * thread.
	 */
	public void CallLuaGlobalFunc(final String strFuncName, final String strArg) {
		instance.runOnGLThread(new Runnable() {
			@Override
			public void run() {
					Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString(strFuncName, strArg);
			}
		});
	}

	/**
	 * m_hHandler is created in onCreate, so this needs onCreate to have run.
	 */
	public void sendMessageWith(Message msg)
	{
		m_hHandler.sendMessage(msg);
	}
	private void initHandler()
	{
		m_hHandler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				switch(msg.what)
				{
					case ConstDefine.MSG_OPEN_BROWSER:
					{
						String url = (String) msg.obj;
						// An empty URL is ignored; any other string is handed to whatever activity
						// handles VIEW for the parsed URI.
						if (!"".equals(url)) {
							Intent browserIntent = new Intent();
							browserIntent.setAction("android.intent.action.VIEW");//为Intent设置动作
							browserIntent.setData(Uri.parse(url));//为Intent设置数据
							startActivity(browserIntent);
						}
					}break;
					case ConstDefine.MSG_COPY_CLIPBOARD:
					{
						String data = (String)msg.obj;
						ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
						ClipData clip = android.content.ClipData.newPlainText("Label", data);
						clipboard.setPrimaryClip(clip);
					}break;
					case ConstDefine.MSG_DEL_AUTHOR:
					{

					}break;
					// Reads only the first item of the primary clip and sends "" when there is no
					// clip or no text. It answers the stored handle, then resets it to -1.
					case ConstDefine.MSG_GET_COPYDATA:
					{

						ClipboardManager clipboardManager = (ClipboardManager) AppActivity.instance.getSystemService(android.content.Context.CLIPBOARD_SERVICE);
						String result = "";
						if (clipboardManager.hasPrimaryClip()) {
							ClipData clipData = clipboardManager.getPrimaryClip();
							if (null != clipData) {
								ClipData.Item item = clipData.getItemAt(0);
								if (item.getText() != null) {
									result = item.getText().toString();
								}
							}
						}

						AppActivity.instance.CallLuaFunc(AppActivity.instance.m_nGetCopyDataFunC, result);
						AppActivity.this.m_nGetCopyDataFunC = -1;
					}
					break;
					case ConstDefine.MSG_CALL_LUAFUNC:
					{
						String data = (String)msg.obj;
						// A non-empty string is passed to the Lua global function JdataCallback.
						if (!"".equals(data)){
							AppActivity.this.toLuaGlobalFunC("JdataCallback", data);
						}
					}
					break;
				}
			}
		};
	}

	/**
	 * getApplicationInfo throws NameNotFoundException for a package that is not installed, leaving
	 * installed false.
	 */
	public static boolean isAppInstalled(String packageName) {
		Log.i(TAG, "packageName = " + packageName);

		Boolean installed = false;
		try {
			PackageManager pkManager = instance.getPackageManager();
			pkManager.getApplicationInfo(packageName, 0);
			installed = true;
		} catch (PackageManager.NameNotFoundException e) {
		}

		Log.i(TAG, "packageName = " + packageName + " installed = " + installed.toString());

		return installed;
	}

	public static boolean isAppUPISupport(String packageName) {
		Log.i(TAG, "packageName=" + packageName);

		Boolean UPISupport = false;
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse("upi://pay"));
		List<ResolveInfo> infos = instance.getPackageManager().queryIntentActivities(intent, 0);

		for(ResolveInfo info : infos) {
			if(info.activityInfo.packageName.equals(packageName)){
				UPISupport = true;
				break;
			}
		}

		Log.i(TAG, "packageName = " + packageName + " UPISupport = " + UPISupport.toString());

		return UPISupport;
	}

	/**
	 * Concatenation turns a null UUID into the text "null".
	 */
	public static String getGloryUUID() { return "" + uuidFactory.getUuid(); }


	public static String getGlorySystemModel() {
		return android.os.Build.MODEL; // 手机型号
	}

	public static String getGloryDeviceBrand() {
		return android.os.Build.BRAND; //手机品牌
	}
	public static String getGloryDeviceToken() { return AppActivity.instance.m_szDeviceToken; }

	public static void makeGloryPhoneVibrate(float time){
		Cocos2dxHelper.vibrate(time);
	}

	public static void openGloryBrowser(String url){
		Message msg = Message.obtain();
		msg.what = ConstDefine.MSG_OPEN_BROWSER;
		msg.obj = url;
		AppActivity.instance.sendMessageWith(msg);
	}

	public static boolean copyToClipboardGlory(String strArg){
		Message msg = Message.obtain();
		msg.what = ConstDefine.MSG_COPY_CLIPBOARD;
		msg.obj = strArg;
		AppActivity.instance.sendMessageWith(msg);
		return true;
	}

	/**
	 * The handle is stored before the message is posted; a second call before the handler runs
	 * overwrites the first handle.
	 */
	public static void getGloryCopyBoardData(final int nFunC){

		AppActivity.instance.m_nGetCopyDataFunC = nFunC;

		Message msg = Message.obtain();
		msg.what = ConstDefine.MSG_GET_COPYDATA;
		AppActivity.instance.sendMessageWith(msg);
	}
	public static void openFissionSdk(String url){

	}

	public static int GetGloryOrientation()
	{
		// Gives 2 for portrait and 1 for any other orientation value.
		final int orientation = AppActivity.instance.getResources().getConfiguration().orientation;
		if (orientation == Configuration.ORIENTATION_PORTRAIT)
		{
		return 2;
		}
		else{
		return 1;
		}
	}
	// type: 0 Facebook, 1 WhatsApp, 2 SMS
	public static void shareGloryToTarget(int type,String debug_url,String debug_content,String re_url,int LuaFunc){
		// Facebook gets the content followed directly by re_url, with no separator. WhatsApp and
		// SMS get the content only. Any other type does nothing.
		if (type==0){
			FacebookShareGlory(debug_content+re_url,LuaFunc);
		}else if (type==1){
			ShareWhatsAppGlory(debug_content);
		}else if (type==2){
			ShareSMSGlory(debug_content);
		}

	}

	/**
	 * The intent is limited to one package. If no activity can take it, startActivity throws, and
	 * the catch shows a message through the Lua global g_NativeToast.
	 */
	public static void FacebookShareGlory(String text,int luaFunc)
	{
		try{
			Intent shareIntent = new Intent();
			shareIntent.setAction(Intent.ACTION_SEND);
			shareIntent.setType("text/plain");
			shareIntent.putExtra(Intent.EXTRA_TEXT, text);
			shareIntent.setPackage("com.facebook.katana");
			instance.startActivity(Intent.createChooser(shareIntent, ""));
		}
		catch(Exception e)
		{
			instance.CallLuaGlobalFunc(g_LuaToastFun,"An exception occurred when sharing!");
		}
	}

	public static void ShareWhatsAppGlory(String link)
	{
		try{
			Intent sendIntent = new Intent();
			sendIntent.setAction(Intent.ACTION_SEND);
			sendIntent.setType("text/plain");
			sendIntent.putExtra(Intent.EXTRA_TEXT, link);
			sendIntent.setPackage("com.whatsapp");
			instance.startActivity(Intent.createChooser(sendIntent, ""));
		}
		catch(Exception e)
		{
			instance.CallLuaGlobalFunc(g_LuaToastFun,"An exception occurred when sharing!");
		}
	}
	public static void ShareSMSGlory(String link){
		try{
			// smsto: with no number opens a compose screen where the user picks the recipient; the
			// text goes in the sms_body extra.
			Uri uri = Uri.parse("smsto:");
			Intent it = new Intent(Intent.ACTION_SENDTO, uri);
			// 短信正文
			it.putExtra("sms_body", link);
			instance.startActivity(it);
		}catch(Exception e)
		{
			instance.CallLuaGlobalFunc(g_LuaToastFun,"An exception occurred when sharing!");
		}
	}

	public static void uploadGloryEvent(int type,String args) {

	}


	private static String advertisingId = "00000000-0000-0000-0000-000000000000";

	public static String getGloryGAID() {
		return advertisingId;
	}

	public static String getGloryAttribution() {
		JSONObject args = new JSONObject();
		String jsonStr = args.toString();
		Log.e("Adjust_uploadGloryEvent", jsonStr);
		return jsonStr;
	}

	public static String getAFPassword(){
		return "";
	}

	public static String getGloryADID() {
		return "";
	}

	public static String getIsIndiaTime() {
		return "";
	}


	public static String getGloryLaunchData() {
		return "";
	}

	public static String getIsRootSystem() {
		return "";
	}
}
