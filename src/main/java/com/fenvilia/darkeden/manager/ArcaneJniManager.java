/*
 * Static bridge between the native game code and Android: native code calls its public methods to
 * query device, app-version, memory, storage and network facts and to trigger actions such as
 * opening a URL, copying to the clipboard or requesting storage permission. Results and events go
 * back to native code through the private native methods, mostly posted to the UI thread with
 * runOnUiThread. setRef must run first, because nearly every method dereferences the stored
 * activity and would otherwise throw NullPointerException. Wi-Fi level polling is delegated to
 * NetworkManager, which reports back through setWifiState.
 */
package com.fenvilia.darkeden.manager;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Debug;
import android.os.Environment;
import android.os.StatFs;
import android.util.DisplayMetrics;
import android.util.Log;

import com.fenvilia.darkeden.DarkEdenActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxRenderer;

public class ArcaneJniManager {
	private static final String ACTIVITY_SERVICE = null;
	/**
	 * Activity stored by setRef; used for resources, package info, window metrics and UI-thread
	 * posting by most methods here.
	 */
	private static DarkEdenActivity arcaneRef;
	/**
	 * Filled from Build.MODEL in setRef, while getAndroidModelName reads Build.MODEL directly
	 * instead of this field.
	 */
	private static String currentAndroidDeviceName = "";
	private static String currentApkVersion = "";
	private static int currentApkCodeVersion = 0;
	private static String messageText="";
	/**
	 * Set to true by each of the On...View/Help/Homepage/Review methods; none of the shown methods
	 * sets it back to false.
	 */
	private static boolean m_isWebView = false;
	/**
	 * Only OnHelpUrl writes this, storing the last help code requested.
	 */
	private static int m_code = 0;
	private static boolean m_isDisconnect = false;
	/**
	 * 레퍼런스 설정
	 * @param _arcaneRef 레퍼런스 참조
	 */
	public static void setRef(DarkEdenActivity _arcaneRef) {
		// Each of the two lookups below has its own try, so a failure of one leaves that field at
		// its earlier value (initially "" and 0) without skipping the other.
		currentAndroidDeviceName = Build.MODEL;
		arcaneRef = _arcaneRef;

		try {
			currentApkVersion = _arcaneRef.getPackageManager().getPackageInfo(_arcaneRef.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		try {
			currentApkCodeVersion = _arcaneRef.getPackageManager().getPackageInfo(_arcaneRef.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * DarkEdenActivity 반환
	 */
	public static Object getArcaneJniHelper()
	{
		// Returned as Object so the native side receives the activity as a plain jobject.
		return arcaneRef;
	}

	/**
	 * 사용자 버전 체크
	 */
	public static void onCheckAPK(String clientName) {

		// App Version Check
		try {
			// Refreshes only the version name; the version code keeps whatever setRef stored.
			currentApkVersion = arcaneRef.getPackageManager().getPackageInfo(
					arcaneRef.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Any failure, including no app able to handle the URI, is logged and swallowed, so the caller
	 * gets no signal that nothing opened.
	 */
	public static void onOpenUrl(String url) {
		try {
			Intent in = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			arcaneRef.startActivity(in);
		} catch (Exception e) {
			Log.i("can handle this request", e.getMessage());
			e.printStackTrace();
		}
	}
	
	/**
	 * Posts the native setWifiRSSIState call to the UI thread; NetworkManager's polling handler
	 * calls this whenever the level it computes is sent.
	 */
	public static void setWifiState(int state)
	{
		arcaneRef.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				setWifiRSSIState(state);

			}
		});	
	}

	/**
	 * Does exactly what setWifiState does: posts the native level update to the UI thread.
	 */
	public static void setWifiState2(int state)
	{
		arcaneRef.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				setWifiRSSIState(state);

			}
		});
	}

	/**
	 * Public wrapper that forwards the string to the private native setMarket.
	 */
	public static void setTokenHeader(String data) {
		setMarket(data);
	}
	
	/**
	 * Public wrapper that forwards the code to the private native setProductType.
	 */
	public static void setProductListType(int type) {
		setProductType(type);
	}
	
	/**
	 * 시스템 언어 체크
	 * @return 언어 코드 반환
	 */
	public static Object getLanguageCode() {
		Locale systemLocale = arcaneRef.getResources().getConfiguration().locale;
		// Joins language and country with a hyphen, e.g. "ko" and "KR" give "ko-KR"; a locale with
		// no country gives a trailing hyphen such as "en-".
		return  systemLocale.getLanguage() + "-" + systemLocale.getCountry();
	}
	
	/**
	 * 패키지 이름 체크
	 */
	public static Object GetPackageName() {
		return arcaneRef.getPackageName();
	}
	
	/**
	 * wifi state 핸들러 실행
	 */
	public static void setWifiHandler() {
		// Starts NetworkManager's polling loop; each call queues one more message, and every
		// handled message reschedules itself, so repeated calls add further loops.
		NetworkManager.networkRSSIHandler.sendEmptyMessage(0);
	}
	
	/**
	 * network 사용 체크
	 * @return 사용 체크
	 */
	public static boolean getNetworkState()
	{
		// Delegates to NetworkManager.isConnectNetwork, which reports true without checking on API
		// levels above 18.
		return NetworkManager.isConnectNetwork(arcaneRef);
	}
	
	/**
	 * wifi 사용 체크
	 * @return 사용 체크
	 */
	public static boolean getWifiState() {
		// Uses isWifiConnect, which returns false if the connectivity service or Wi-Fi info is
		// missing.
		return NetworkManager.isWifiConnect(arcaneRef);
	}
	
	/**
	 * 안드로이드 os 버전 체크 가져오기 
	 * @return 버전
	 */
	public static int getAndroidOSVersion() {
		// Raw API level, e.g. 33 on Android 13.
		return Build.VERSION.SDK_INT;
	}
	
	/**
	 * 안드로이드 Dpi 값 반환
	 * @return 해상도
	 */
	public static float getAndroidDeviceDpi()
	{
		DisplayMetrics displayMetrics = new DisplayMetrics();
		arcaneRef.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		// densityDpi is an int widened to float, e.g. 480 becomes 480.0.
		return displayMetrics.densityDpi;
	}
	
	/**
	 * Returns the scale factor relative to 160 dpi, e.g. 3.0 on a 480 dpi screen.
	 */
	public static float getAndroidDeviceDensity()
	{
		DisplayMetrics displayMetrics = new DisplayMetrics();
		arcaneRef.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		return displayMetrics.density;
	}

	/**
	 * 안드로이드 apk 버전 명 체크
	 * @return apk version
	 */
	public static Object getAndroidApkVerion()
	{	
		return currentApkVersion;
	}

	public static Object getAndroidApkCodeVerion()
	{
		// The int version code is boxed to Integer because the return type is Object.
		return currentApkCodeVersion;
	}

	/**
	 * 안드로이드 Model 명 가져오기
	 * @return model 이름
	 */
	public static Object getAndroidModelName()
	{
		return android.os.Build.MODEL;
	}

	/**
	 * 안드로이드 Model 경로 가져오기
	 * @return model 경로
	 */
	public static Object getAndroidModelPath() {
		// Uses the Cocos2dx activity rather than arcaneRef, so it works only once Cocos2dxHelper
		// holds an activity.
		return Cocos2dxHelper.getActivity().getExternalFilesDir(null).
				getAbsolutePath();
	}

	/**
	 * GL 렌더러 이름 가져오기
	 * @return 렌더러 이름
	 */
	public static Object getGlRenderlName() {
		// Returns the renderer name the Cocos2dx renderer recorded for the GL context.
		return Cocos2dxRenderer.sGlRendererName;
	}


	  /**
     * 파일 카피 해주기
     * @param srFile 원본 파일 주소
     * @param dtFile 대상 파일 주소
     */
    public static void fileCopy(String srFile, String dtFile) {
        try (FileInputStream inStream = new FileInputStream(srFile);
             FileOutputStream outStream = new FileOutputStream(dtFile)) {

            FileChannel inChannel = inStream.getChannel();
            FileChannel outChannel = outStream.getChannel();

            long size = inChannel.size();
            // The whole source is copied in one transferTo call from offset 0; any IOException,
            // including a missing source, is only printed and the target may be left partial.
            inChannel.transferTo(0, size, outChannel);

            outChannel.close();
            inChannel.close();

            inStream.close();
            outStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

	/*****memory 관련 *****/
	/**
	 * 할당 할수 있는 전체 메모리 바이트 값
	 */
	public static long getTotalHeapAllocateMemory() {
		// Java heap ceiling for this process, while the next two methods report native heap
		// figures, so the three values do not share one basis.
		return Runtime.getRuntime().maxMemory();
	}

	/**
	 * 할당 된 메모리 바이트 값
	 */
	public static long getHeapAllocateMemory() {
		return Debug.getNativeHeapAllocatedSize();
	}

	/**
	 * 할당 되지 않은 메모리 바이트 값
	 */
	public static long getHeapFreeSize() {
		return Debug.getNativeHeapFreeSize();
	}

	/**
	 * 내부 전체 메모리 가용량 구하기
	 */
	public static long getTotalInternalMemorySize() {
		File path = Environment.getDataDirectory();
		StatFs stat = new StatFs(path.getPath());

		// blockSize is held in a long so the product is computed in long arithmetic; e.g.
		// 1,000,000 blocks of 4096 bytes give 4,096,000,000, which would exceed int range.
		long blockSize = stat.getBlockSize();
		return stat.getBlockCount() * blockSize;
	}

	/**
	 * 내부 메모리 가용량 구하기
	 */
	public static long getInternalMemorySize() {
		File path = Environment.getDataDirectory();
		StatFs stat = new StatFs(path.getPath());

		long blockSize = stat.getBlockSize();
		// Counts only blocks available to the app, e.g. 250,000 free 4096-byte blocks give
		// 1,024,000,000 bytes.
		return stat.getAvailableBlocks() * blockSize;
	}

	/**
	 * 외부 전체 메모리 가용량 구하기
	 */
	public static long getTotalExternalMemorySize() {
		// Requires a writable mount; otherwise -1 signals no usable external storage rather than a
		// size.
		if (isStorage(true)) {
			File path = Environment.getExternalStorageDirectory();
			StatFs stat = new StatFs(path.getPath());

			long blockSize = stat.getBlockSize();
			return stat.getBlockCount() * blockSize;

		} else {
			return -1;
		}
	}

	/**
	 * 외부 메모리 가용량 구하기
	 */
	public static long getExternalMemorySize() {
		if (isStorage(true)) {
			File path = Environment.getExternalStorageDirectory();
			StatFs stat = new StatFs(path.getPath());

			long blockSize = stat.getBlockSize();
			return stat.getAvailableBlocks() * blockSize;

		} else {
			return -1;
		}
	}

	/**
	 * 외부 메모리 사용체크
	 * @param requireWriteAccess 쓰기 권한 필요 여부
	 */
	public static boolean isStorage(boolean requireWriteAccess) {
		String state = Environment.getExternalStorageState();

		// MEDIA_MOUNTED means readable and writable, so it passes whatever requireWriteAccess is.
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			return true;
		}
		else if (!requireWriteAccess && Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			return true;
		}
		return false;
	}

	/**
	 * 할당 가능한 램 용량
	 */
	public static long getFreeRam() {
		long nAvailable;

		try {
			// Reads the first lines of /proc/meminfo in order and takes them as total, free,
			// buffers and cached, skipping the MemAvailable line that kernels since 3.14 list third.
			RandomAccessFile reader = new RandomAccessFile("/proc/meminfo","r");
			String memTotal = reader.readLine();
			String memFree = reader.readLine();
			String buffer = reader.readLine();
			if (buffer.startsWith("MemAvailable:")) buffer = reader.readLine();
			String cached = reader.readLine();

			// Each loop below keeps the last run of digits on its line, e.g. "MemTotal:  3801204
			// kB" becomes "3801204", the kB figure.
			Pattern pattern = Pattern.compile("(\\d+)");
			Matcher total = pattern.matcher(memTotal);
			Matcher free = pattern.matcher(memFree);
			Matcher buffers = pattern.matcher(buffer);
			Matcher cachedMem = pattern.matcher(cached);

			while (total.find()) {
				memTotal = total.group(1);
			}

			while (free.find()) {
				memFree = free.group(1);
			}

			while (buffers.find()) {
				buffer = buffers.group(1);
			}

			while (cachedMem.find()) {
				cached = cachedMem.group(1);
			}
			reader.close();

			long nTotal = Long.parseLong(memTotal);
			long nFree = Long.parseLong(memFree);
			long nBuffers = Long.parseLong(buffer);
			long nCached = Long.parseLong(cached);
			// /proc/meminfo 의 MemFree, Buffers, Cached 항목 합 (kB)
			nAvailable = nTotal - (nTotal - (nCached + nFree + nBuffers));

		} catch (IOException ex) {
			ex.printStackTrace();
			// On a read failure the result becomes 0 bytes; a parse failure throws
			// NumberFormatException, which this catch does not handle.
			nAvailable = 0;
		}
		// Converts kB to bytes, e.g. free 100000 + buffers 20000 + cached 300000 = 420000 kB gives
		// 430,080,000 bytes.
		return nAvailable * 1024L;
	}

	/**
	 * 전체 램 용량
	 */
	public static long getMaxRam(){
		long nTotal;

		try{
			RandomAccessFile reader = new RandomAccessFile("/proc/meminfo","r");
			String memTotal = reader.readLine();

			// Only the first /proc/meminfo line, MemTotal, is read.
			Matcher total = Pattern.compile("(\\d+)").matcher(memTotal);

			while(total.find()) {
				memTotal = total.group(1);
			}
			reader.close();

			nTotal = Long.parseLong(memTotal);

		}catch(IOException ex) {
			ex.printStackTrace();
			nTotal = 0;
		}
		// kB to bytes, e.g. 3801204 kB gives 3,892,432,896; a read failure gives 0.
		return nTotal * 1024L;
	}

	/**
	 * 외부 stroage 파일 지우기
	 * @param dir 삭제 하고자 하는 파일
	 */
	public static void DeleteDirAndroid(String dir)
	{
		File folder = new File(dir);
		File[] files = folder.listFiles();
		// listFiles returns null for a plain file or a missing path; then only the final delete
		// runs, so a file path given here is deleted as well.
		if (files != null)
		{
			for (File file : files)
			{
				if(file.isDirectory())
				{
					DeleteDirAndroid(file.getAbsolutePath());
				}
				else
				{
					file.delete();
				}
			}
		}
		// Runs after the recursion has emptied the folder, since File.delete fails on a non-empty
		// directory.
		folder.delete();
	}

	/**
	 * System 글씨 scale 찾기
	 * @return System 글씨 scale
	 */
	public static float getSystemFontScale() {
		// 1.0 is the default system scale; larger values mean the user enlarged text.
		float fontScale = arcaneRef.getResources().getConfiguration().fontScale;
		Log.d("MyTag", "GetSystemFontScale: " + fontScale);

		return fontScale;
	}

	/**
	 * 등록 ID 설정
	 */
	public static void setRegistId(String resId) {
		// Public wrapper passing the ID to the private native setRegId.
		setRegId(resId);
	}

	public static String GetCDNAddress() {
		return "";
	}

	/**
	 * The push getters always return false and the two setters below keep nothing, so a set
	 * followed by a get still yields false.
	 */
	public static boolean GetPushStatus(){
		return false;
	}

	public static boolean GetPushOptionStatus(){
		return false;
	}

	public static void SetPushStatus(boolean isPush){

	}

	public static void SetPushOptionStatus(boolean isPushNight){

	}

	public static void SetPasteboard(final String data) {
		// Clipboard access is posted to the UI thread; the text is stored as plain text under the
		// label "label".
		arcaneRef.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ClipboardManager mClipboardManager = (ClipboardManager) arcaneRef.getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
				ClipData mClipData = ClipData.newPlainText("label",data);
				mClipboardManager.setPrimaryClip(mClipData);
			}
		});
	}

	public static void storagePermissionCheck() {
		arcaneRef.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// From API 23 storage permissions are requested at runtime with the activity's
				// request code, so the outcome arrives through the activity's permission callback.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
					arcaneRef.requestPermissions(new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE}, DarkEdenActivity.RC_PERMISSION_RESULT);
				}else{
					// Below API 23 permissions are granted at install, so native code is told
					// straight away.
					checkPermission();
				}
			}
		});
	}

	/**
	 * Implemented in the native library; storagePermissionCheck calls it when no runtime request
	 * is needed.
	 */
	public static native void checkPermission();

	public static void inidSDK() {

	}

	public static native void initSuccess();

	public static void onActivityResult(int requestCode, int resultCode, Intent data) {

	}

	public static void OnAutoLogin() {

	}

	public static void OnCoupon(final String coupon) {
	}

	private static native void couponStatus(final boolean success, final String msg);


	public static void OnExitPopup() {

	}

	private static native void exitGame();

	public static void OnIAP(final String itemID, final String realpay, final String sku) {

	}

	public static void OnLogin() {

	}
	private static native void loginSuccess(final String pushAgree, final String nightPush);
	private static native void loginFailed();
	private static native void loginLinkingSuccess();


	public static boolean OnLoginCheck() {

		return false;
	}

	public static void OnLoginFacebook() {

	}

	public static void OnLoginFinal() {

	}

	public static void OnLoginGoogle() {

	}

	public static void OnLoginGuest() {

	}
	public static void OnLoginLinking() {
	}

	public static void OnLogout() {

	}
	private static native void logoutSuccess();
	private static native void logoutFailed();

	public static void OnLogoutExchange() {

	}

	public static void OnPlayerInfo(String playerId) {

	}

	public static void OnPrivacy() {

	}

	public static void OnRule() {

	}

	public static void OnUnregister() {
	}
	private static native void unregisterSuccess();

	private static native void serverCheckSuccess();
	private static native void serverCheckFailed(String errorMsg);

	private static native void setBattery(int percent);

	public static void setCocosAnimationInterval(final double interval) {

	}

	/**
	 * Divides by 1,048,576, e.g. 2,097,152 gives 2.0; the caller picks the input unit.
	 */
	public static double getGigaByte(double value) {
		return (value / (1024 * 1024));
	}

	/**
	 * Divides by 1024, e.g. 3072 gives 3.0.
	 */
	public static double getMegaByte(double value) {
		return (value / (1024));
	}

	/**
	 * Divides by 1,073,741,824; the int product fits because it equals 2^30.
	 */
	public static double getTeraByte(double value) {
		return (value / (1024 * 1024 * 1024));
	}

	private static native void setLanguage(String language);

	private static native void setProductType(int code);

	private static native void setMarket(String market);

	public static void setBatteryInfo(int percent) {
		Log.d("MyTag","[setBatteryInfo: " + percent + " %]");
		// percent is captured by the Runnable, so the native setBattery call runs later on the UI
		// thread with the value logged here.
		arcaneRef.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				setBattery(percent);
			}
		});
	}

	public static void OnHomepage() {
		m_isWebView = true;
	}

	public static void OnHelpUrl(int code) {
		m_isWebView = true;
		// Records the help code along with the web-view flag; other On... view methods set only
		// the flag.
		m_code = code;
	}
	public static void OnReview() {
		m_isWebView = true;
	}
	public static void OnHelp() {
		m_isWebView = true;
	}
	public static void OnIntroView() {
		m_isWebView = true;
	}

	public static void OnEventView() {
		m_isWebView = true;
	}

	public static void OnHealthCheckServer(int code, boolean isS3){
		// Only isS3 is stored; the code argument is not kept.
		m_isDisconnect = isS3;
	}

	private static native void setRegId(String androidId);

	private static native void setWifiRSSIState(int nState);

	/**
	 * Public entry that lets callers reach the private native completeVideo.
	 */
	public static void completeVideoJava(){
		completeVideo();
	}
	private static native void completeVideo();
}
