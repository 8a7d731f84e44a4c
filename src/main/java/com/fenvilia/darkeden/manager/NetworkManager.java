/*
 * Wi-Fi and connectivity helpers plus a polling Handler that reports the Wi-Fi signal level to
 * native code. setWifiHandler in ArcaneJniManager sends the first message; from then on the
 * handler reads the RSSI, maps it to a 0–4 level with getWifiState, pushes it through
 * ArcaneJniManager.setWifiState and reschedules itself every 2000 ms. initHandler must supply the
 * Context first, because the handler and the stored wifiInfo depend on it. The remaining methods
 * answer connection checks, hold a Wi-Fi lock and build access-point configurations.
 */
package com.fenvilia.darkeden.manager;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import java.util.List;

public class NetworkManager {
	/**
	 * Context the polling handler uses for system services; null until initHandler runs.
	 */
	private static Context arcaneRef;
	/**
	 * Last level sent to native code, compared on each tick so a connected Wi-Fi reports only
	 * changes.
	 */
	static int WIFI_RSSI_STATE = 0;
	static int SIGNAL_RSSI_STATE = 0;
	/**
	 * Snapshot taken once in initHandler; the handler reads a fresh WifiInfo into a local variable
	 * of the same name instead.
	 */
	static WifiInfo wifiInfo;
	/**
	 * Non-null only while this class holds an acquired lock.
	 */
	static WifiManager.WifiLock wifiLock;
	
	/**
	 * 초기화 작업하기
	 * @param reference context 레퍼런스
	 */
	public static void initHandler(Context reference) {
		arcaneRef = reference;
		wifiInfo = ((WifiManager) arcaneRef.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();
	}
	
	/**
	 * Built with the no-argument Handler, so it runs on the Looper of the thread that loads this
	 * class. initHandler must set arcaneRef before the first message. Otherwise the
	 * NullPointerException is caught and polling goes on.
	 */
	static Handler networkRSSIHandler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				boolean wifiConnected = false;
				// Any exception in this block, such as a null Context, is printed and the
				// reschedule below still runs.
				ConnectivityManager cm = (ConnectivityManager) NetworkManager.arcaneRef.getSystemService(Context.CONNECTIVITY_SERVICE);
				if (cm != null) {
					NetworkInfo netInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
					if (netInfo != null) {
						wifiConnected = netInfo.isConnected(); 
						if (wifiConnected) {
							WifiManager wifiManager = (WifiManager) NetworkManager.arcaneRef.getSystemService(Context.WIFI_SERVICE);
							if (wifiManager != null) {
								WifiInfo wifiInfo = wifiManager.getConnectionInfo();
								if (wifiInfo != null) {
									// Maps the live RSSI to 0–4, e.g. -60 dBm gives 3; the level
									// is sent only if it differs from the last one.
									int wifiState = getWifiState(wifiInfo.getRssi());
									if(NetworkManager.WIFI_RSSI_STATE != wifiState)
									{
										ArcaneJniManager.setWifiState(wifiState);
									}
									WIFI_RSSI_STATE = wifiState;
								}
							}
						}
						else {
							// When Wi-Fi is not connected, SIGNAL_RSSI_STATE is sent on every
							// tick, whether or not it changed, and stored as the level native has.
							ArcaneJniManager.setWifiState(NetworkManager.SIGNAL_RSSI_STATE);
							WIFI_RSSI_STATE = NetworkManager.SIGNAL_RSSI_STATE;
						}
					}
				}
			}
			catch (Exception exception) {
				exception.printStackTrace();
			}
			// Runs after every message, success or failure, so the loop keeps polling every 2
			// seconds without any stop condition.
			networkRSSIHandler.sendEmptyMessageDelayed(0, 2000);
		};
	};

	/**
	 * 네트워크 사용중인지 체크
	 * @return boolean 네트워크 사용중인지 여부
	 */
	public static boolean isConnectNetwork(Context packageContext) {
		// Only API levels up to 18 are checked; newer ones skip to the unconditional true below.
		if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2){
			ConnectivityManager manager = null;
			NetworkInfo mobile = null;
			NetworkInfo wifi = null;
			boolean bFlag = true;
			
			try {
				manager = (ConnectivityManager) packageContext.getSystemService(Context.CONNECTIVITY_SERVICE);
				mobile = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
				wifi = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			} catch (NullPointerException npe) {
				bFlag = true;
			}
			// Wi-Fi is checked first; a connected Wi-Fi returns true immediately.
			if (wifi != null) {
				bFlag = wifi.isConnected();
				if (bFlag)
					return bFlag;
			}
			// Mobile is checked only when Wi-Fi existed and was down; if Wi-Fi info is null, bFlag
			// stays true and true is returned.
			if (mobile != null && !bFlag) {
				bFlag = mobile.isConnected();
				if (bFlag)
					return bFlag;
			}
			return bFlag;
		}
		return true;
	}
	
	/**
	 * wifi 연결됬는지 상태 체크
	 */
	public static boolean isConnectWifi(Context packageContext) {
		// A null Context throws NullPointerException, which is caught and yields false.
		try {
			boolean bFlag = false;
			ConnectivityManager manager = (ConnectivityManager) packageContext.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (manager != null) {
				NetworkInfo wifi = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				if (wifi != null)
					bFlag = wifi.isConnected();
			}
			return bFlag;
		} catch (NullPointerException npe) {
		}
		return false;
	}
	
	/**
	 * Wifi 락 걸기
	 */
	public static void acquireWifiLock(Context packageContext) {
		// Guards against double acquisition: a second call while the lock is held does nothing, so
		// one release below balances it.
		if (wifiLock == null) {
			WifiManager wifimanager = (WifiManager) packageContext.getSystemService(Context.WIFI_SERVICE);
			wifiLock = wifimanager.createWifiLock("wifilock");
			wifiLock.setReferenceCounted(true);
			wifiLock.acquire();
		}
	}
	/**
	 * Wifi락 제어
	 */
	public static void realeseWifiLock(Context packageContext) {
		if (wifiLock != null) {
			// Clearing the field lets the next acquireWifiLock create and acquire a new lock.
			wifiLock.release();
			wifiLock = null;
		}
	}

	/**
	 * Wifi 연결 됬는지 체크
	 * @return Wifi 연결
	 */
	public static boolean isWifiConnect(Context packageContext) {
		try {
			ConnectivityManager manager = (ConnectivityManager) packageContext.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo wifi = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			// A null manager or Wi-Fi info throws NullPointerException, which falls through to
			// false.
			return wifi.isConnected();
		} catch (NullPointerException npe) {
		}
		return false;
	}
	
	/**
	 * WIFI 스위치 제어
	 * @param bFlag 적용 flag
	 */
	public void toggleWiFi(Context packageContext, boolean bFlag) {
		WifiManager wm = (WifiManager) packageContext.getSystemService(Context.WIFI_SERVICE);
		// Changes the radio only when the requested state differs from the current one.
		if (bFlag && !wm.isWifiEnabled())
			wm.setWifiEnabled(true);
		else if (!bFlag && wm.isWifiEnabled())
			wm.setWifiEnabled(false);
	}
	
   /**
    * Scan Result로부터 네트워크 정보 받기
    * @param scanResult Scan Result
    * @return 네트워크 보안
    */
	public  String getScanResultSecurity(ScanResult scanResult) {
		final String cap = scanResult.capabilities;
		final String[] securityModes = { "WEP", "PSK", "EAP" };
		// Scans from the end, so "EAP" wins over "PSK" and "WEP"; e.g. "[WPA2-EAP-CCMP]" gives
		// "EAP", and no match gives "OPEN".
		for (int i = securityModes.length - 1; i >= 0; i--) {
			if (cap.contains(securityModes[i])) {
				return securityModes[i];
			}
		}
		return "OPEN";
	}
	
	/**
	 * Access point 접속
	 * @param ssid SSID
	 * @param password password 입력
	 */
	public  void connectToAP(Context packageContext,String ssid, String password) {
		WifiConfiguration conf = new WifiConfiguration();
		WifiManager wifiManager = (WifiManager) packageContext.getSystemService(Context.WIFI_SERVICE);
		List<ScanResult> scanResults = wifiManager.getScanResults();
		// Every scan result with a matching SSID adds and enables its own network configuration,
		// so duplicate sightings add several entries.
		for (ScanResult result : scanResults) {
			if (result.SSID.equals(ssid)) {
				String security = getScanResultSecurity(result);
				if (security.equalsIgnoreCase("OPEN")) {
					conf.SSID = "\"" + ssid + "\"";
					conf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
					wifiManager.enableNetwork((wifiManager.addNetwork(conf)), true);
					wifiManager.setWifiEnabled(true);
				} else if (security.equalsIgnoreCase("WEP")) {
					conf.SSID = "\"" + ssid + "\"";
					conf.wepKeys[0] = "\"" + password + "\"";
					conf.wepTxKeyIndex = 0;
					conf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
					conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
					wifiManager.enableNetwork((wifiManager.addNetwork(conf)), true);
					wifiManager.setWifiEnabled(true);
				} else {
				// Reached for both PSK and EAP results; both are configured as WPA-PSK with the
				// password as pre-shared key.
				conf.SSID = "\"" + ssid + "\"";
				conf.preSharedKey = "\"" + password + "\"";
				conf.hiddenSSID = true;
				conf.status = WifiConfiguration.Status.ENABLED;
				conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
				conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
				conf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
				conf.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
				conf.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
				conf.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
				conf.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
				wifiManager.enableNetwork((wifiManager.addNetwork(conf)), true);
				wifiManager.saveConfiguration();
				wifiManager.setWifiEnabled(true);
				}
			}
		}
	}
	
	/**
	 *  Rssi 값 미리 설정
	 * @param value 값을 넣어주세요
	 * @return wifi state 값 반환
	 */
	public static int getWifiState(int value)
	{
		// Bands: -55 or above is 4, -70 to -56 is 3, -80 to -71 is 2, -90 to -81 is 1.
		if (value >= -55) {
			return  4;
		}
		else if (value < -55 && value >= -70) {
			return 3;
		}
		else if (value < -70 && value >= -80) {
			return 2;
		}
		else if (value < -80 && value >= -90) {
			return  1;
		}
		// Anything below -90, e.g. -95 dBm, gives level 0.
		return 0;
	}
}
