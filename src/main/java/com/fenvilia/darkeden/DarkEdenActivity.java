/*
 * Main game activity on the Cocos2d-x base. onCreate wires up the native bridge, crash reporting,
 * network handling, Firebase auth, messaging and in-app billing, and publishes the activity
 * through the static instance for native and helper code. The lifecycle callbacks share
 * m_userInrfo and fill it from the signed-in Firebase user and from device details. They also
 * toggle the Background keep-alive service, starting it in onPause and stopping it in onResume.
 * onActivityResult routes sign-in, account-link and permission results by request code, and the
 * permission dialogs repeat until storage read and write are both granted or the user quits.
 */
package com.fenvilia.darkeden;

import android.Manifest;
import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.multidex.MultiDex;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.Toast;

import com.bugsnag.android.Bugsnag;
import com.firebase.ui.auth.IdpResponse;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.fenvilia.Dlog;
import com.fenvilia.FCM;
import com.fenvilia.FireBaseSdk;
import com.fenvilia.FirebaseAuthErrorToCode;
import com.fenvilia.GoogleInApp;
import com.fenvilia.JniHandlerFenvilia;
import com.fenvilia.TrackingSDK;
import com.fenvilia.UserInfo;
import com.fenvilia.darkeden.manager.ArcaneJniManager;
import com.fenvilia.darkeden.manager.NetworkManager;
import com.fenvilia.darkeden.utils.BatteryLevelReceiver;
import com.fenvilia.darkedentwn.R;

import java.util.Locale;

import org.cocos2dx.lib.Cocos2dxActivity;

public class DarkEdenActivity extends Cocos2dxActivity {

	/*Log.v : 세밀한 로그. 앱 개발간에 필요한 정보
	 * Log.d : 디버그용 로그. 디버그 용도로만 사용
	 * Log.i : 일반 로그. 개발자가 알고 있으면 좋은 정보
	 * Log.w : 경고. 개발자가 주의깊게 살펴야 하는 정보
	 * Log.e : 에러. 개발자가 조치해야 하는 정보
	 */
	
	public UserInfo m_userInrfo = null; 
		
	/**
	 * Set in onCreate. ViewVideo, onPermissionPopup and the Background loop all read it, and
	 * Background stops its loop when it is null.
	 */
	public static DarkEdenActivity instance; 			//instance
	
	public static DarkEdenActivity GetInstance() {
		return instance;
	}
	
	/**
	 * True when the installed package carries the debuggable flag; isDebuggable computes it once
	 * in onCreate.
	 */
	public boolean DEBUG;
	
	public JniHandlerFenvilia m_jniHandlerFenvilia = null;
	
	public FireBaseSdk FireBaseSdk = null;
	
	public GoogleInApp m_googleInApp = null;

	public FCM m_fcm = null;
	
	public FirebaseAuthErrorToCode m_firebaseAuthErrorToCode = null;

	private BatteryLevelReceiver batteryLevelReceiver;

	private FirebaseAuth mAuth;

	/**
	 * Kept so that onDestroy can remove the same listener instance that onCreate added.
	 */
	private FirebaseAuth.AuthStateListener mAuthListener;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Assigned first so that ArcaneJniManager.setRef and the helpers created below can reach
		// the activity through the static reference.
		DarkEdenActivity.instance = this;
		
		// To Make Multidex
		MultiDex.install(getContext());
		
		// Make a single orientation (landscape)
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

		ArcaneJniManager.setRef(DarkEdenActivity.instance);

		Bugsnag.init(this.getContext());

		NetworkManager.initHandler(this.getContext());
		// The Wi-Fi lock is taken only on API 18 and below.
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			NetworkManager.acquireWifiLock(this.getContext());
		}
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		// Firebase Initialize
		DEBUG = isDebuggable();
		
		// Must exist before the auth listener and onStart write into it.
		m_userInrfo = new UserInfo();

		FireBaseSdk = new FireBaseSdk();
		
		mAuth = FirebaseAuth.getInstance();

		m_fcm = new FCM(); 
		
		m_firebaseAuthErrorToCode = new FirebaseAuthErrorToCode();
		m_firebaseAuthErrorToCode.init();
		
		m_googleInApp = new GoogleInApp();
		m_googleInApp.init();
		
		// Built after FireBaseSdk and m_googleInApp because it receives both.
		m_jniHandlerFenvilia = new JniHandlerFenvilia(this, FireBaseSdk, m_googleInApp);
		
		m_jniHandlerFenvilia.Handler();
		
		GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
		// Prompts the user to install or update Google Play services when they are missing or out
		// of date; onResume repeats this.
		googleApiAvailability.makeGooglePlayServicesAvailable(this); 


		// On each sign-in state change, copies only the non-null email and display name, so
		// earlier values are not overwritten with nulls.
		mAuth.addAuthStateListener(mAuthListener = new FirebaseAuth.AuthStateListener() {
		    @Override
		    public void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth) {
		        FirebaseUser user = firebaseAuth.getCurrentUser();
		        if (user != null) {

		        	if(user.getEmail() != null)
		        	{
		        		m_userInrfo.email = user.getEmail();
		        	}

		        	if(user.getDisplayName() != null)
		        	{
		        		m_userInrfo.nickName = user.getDisplayName();
		        	}
		        	
		        	m_userInrfo.provider = FireBaseSdk.getProvider();

		        } else {
		            // User is signed out
		            Dlog.d("k.c.h8","onAuthStateChanged No user is signed in.");
		        }
		    }
		});

		// Notification channels exist only from API 26. Low importance lets messages arrive
		// without sound.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			Dlog.d("k.c.h9","Build.VERSION.SDK_INT " +Build.VERSION.SDK_INT);
			String channelId = getString(R.string.default_notification_channel_id);
			String channelName = getString(R.string.default_notification_channel_name);
			NotificationManager notificationManager =
					getSystemService(NotificationManager.class);
			notificationManager.createNotificationChannel(new NotificationChannel(channelId,
					channelName, NotificationManager.IMPORTANCE_LOW));
		}
		
		TrackingSDK.GetInstance().initTracking(DarkEdenActivity.instance);
		TrackingSDK.GetInstance().logAppLaunch();
		m_fcm.GetTokenNow();
	}

	public void InitErrorPopup() {
		String initErrorMsg = "초기화에 실패했습니다.\n" +
				"네트워크 상태를 확인하세요.";
		InitErrorPopupMsg(initErrorMsg);
	}

	/**
	 * The dialog cannot be cancelled, and its only button finishes the activity and ends the
	 * process, so a failed initialization leaves no way back into the game.
	 */
	public void InitErrorPopupMsg(String msg) {
		AlertDialog.Builder alert = new AlertDialog.Builder(getContext());
		alert.setMessage(msg);
		alert.setPositiveButton("종료", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// NO 클릭했을때 처리
				finish();
				System.exit(0);
			}
		});

		alert.setCancelable(false);
		alert.create().show();
	}
	
    /**
     * Registers for the sticky battery broadcast. onDestroy unregisters it and tolerates this
     * method never having run.
     */
    public void initInfomation()
    {
    	Log.d("Tag", "call this??? initILoveSDK");
    	batteryLevelReceiver = new BatteryLevelReceiver();
        IntentFilter batteryFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        registerReceiver(batteryLevelReceiver, batteryFilter);
    }
    
    /**
     * Request codes that onActivityResult and onRequestPermissionsResult compare against. They
     * must stay distinct because each one selects a single branch.
     */
    public static int RC_PERMISSION_RESULT = 1000001;
    public static int RC_SIGN_IN_ANONYMOUS_GOOGLE = 124;
    public static int RC_SIGN_IN_GOOGLE = 125;
    public static int RC_SIGN_IN = 123;
    
	/**
	 * Launches VideoActivity with the resource name in the extra "path". Requires instance to have
	 * been set by onCreate.
	 */
	public static void ViewVideo(String moviePath) {
		   Intent in = new Intent(instance, VideoActivity.class);
	        
	        in.putExtra("path", moviePath);
	        instance.startActivity(in);	
    }
    
	/**
	 * On API 23 and above, re-checks both storage permissions after a request. If either is still
	 * missing the explanation dialog is shown again; if both are granted, native code is notified
	 * through ArcaneJniManager.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions,
			int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (requestCode == RC_PERMISSION_RESULT) {
				Log.d("Tag", "call this??? RC_PERMISSION_RESULT");
				if (!checkPermission()) {
					onPermissionPopup();
				} else {
					ArcaneJniManager.checkPermission();
				}
			}
		}
	}
	
    /**
     * True only when both read and write storage access are granted; if either is missing it
     * returns false.
     */
    public boolean checkPermission() {
    	
    	int permissionResultRead = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE);

    	int permissionResultWrite = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);

    	return permissionResultWrite == PackageManager.PERMISSION_GRANTED && permissionResultRead == PackageManager.PERMISSION_GRANTED;
    }
    
	/**
	 * When the platform reports that no rationale should be shown, as after a permanent denial,
	 * the positive button opens this app's settings page. That return arrives in onActivityResult
	 * under RC_PERMISSION_RESULT. Otherwise the button re-requests both permissions directly.
	 */
	public void onPermissionPopup() {
		
		AlertDialog.Builder rAD = new AlertDialog.Builder(instance);
		rAD.setTitle(R.string.permission_title);
		rAD.setMessage(R.string.permission_text);

		if (!ActivityCompat.shouldShowRequestPermissionRationale(instance, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
			rAD.setPositiveButton(R.string.permission_btn_setting, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					String PackageName = "com.fenvilia.darkedentwn";
					Intent i = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
							.setData(Uri.parse("package:" + PackageName));
					i.addCategory(Intent.CATEGORY_DEFAULT);
					i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
					i.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
					startActivityForResult(i, RC_PERMISSION_RESULT);
				}
			});
		} else {
			rAD.setPositiveButton(R.string.permission_btn_ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					String[] p = new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE };
					ActivityCompat.requestPermissions(instance, p, RC_PERMISSION_RESULT);
				}
			});
		}

		// A back-key press opens a second notice and returns true, consuming the key-down so it is
		// not passed on to the permission dialog.
		rAD.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if ((keyCode == KeyEvent.KEYCODE_BACK)
						&& (event.getAction() == KeyEvent.ACTION_DOWN)) {
					AlertDialog.Builder rAD = new AlertDialog.Builder(instance);
					rAD.setTitle(R.string.permission_title);
					rAD.setMessage(R.string.permission_back_text);
					rAD.setPositiveButton(R.string.permission_back_btn_ok, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							});
					rAD.create().show();
					return true;
				}

				return false;
			}
		});

		// Cancel finishes the activity and exits the process, so the game never continues without
		// storage access.
		rAD.setNegativeButton(R.string.permission_btn_cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
						System.exit(0);
					}
				}).create().show();

	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

    	Dlog.d("k.c.h8","onActivityResult " + requestCode );
    	// Dispatches by request code. The branches handle FirebaseUI sign-in, Google sign-in to
    	// link an anonymous account, plain Google sign-in, and the return from the settings page.
    	// Anything else is offered to the two Firebase callback managers before the base class.
    	if(requestCode == RC_SIGN_IN)
    	{
    		IdpResponse response = IdpResponse.fromResultIntent(data);
    		
    		if (resultCode == RESULT_OK) {
    		    // Successfully signed in
    		    FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
    		    if (user != null) {
    		        // Name, email address, and profile photo Url
    		        String name = user.getDisplayName();
    		        String email = user.getEmail();
    		        Uri photoUrl = user.getPhotoUrl();

    		    	if(user.getEmail() != null)
    		    	{
    		    		m_userInrfo.email = user.getEmail();
    		    	}

    		    	if(user.getDisplayName() != null)
    		    	{
    		    		m_userInrfo.nickName = user.getDisplayName();
    		    	}
    		    	
    		    	m_userInrfo.provider = FireBaseSdk.getProvider();
    		    	FireBaseSdk.getIdToken(true);

    		    	Dlog.d("k.c.h8",name + "----");

    		    	FireBaseSdk.getAccessToken();
    		        
    		        // The user's ID, unique to the Firebase project.
    		        String uid = user.getUid();
    		        
    		        String providerId = user.getProviderId();
    		        
    		        Dlog.d("k.c.h8",name + " , " + email + " , " + photoUrl + " , " + uid + " " + providerId);

    		    } else
    		    {
    		    	Dlog.d("k.c.h8","user failed:");
    		    }
    		    
    		} else {
    			// A null response, or one without an error, gives a null message, and string
    			// concatenation logs it as the text "null".
    			String errorMessage = (response != null && response.getError() != null) ? response.getError().getMessage() : null;
    			Dlog.d("k.c.h8","Sign in failed." + errorMessage);
    		    // Sign in failed. If response is null the user canceled the
    		    // sign-in flow using the back button. Otherwise check
    		    // response.getError().getErrorCode() and handle the error.
    		}
    		
    	}
    	else if(requestCode == RC_SIGN_IN_ANONYMOUS_GOOGLE)
    	{
    		Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                // Google Sign In was successful, link it to the current Firebase user
                GoogleSignInAccount account = task.getResult(ApiException.class);
                FireBaseSdk.linkGoogle(account);
            } catch (ApiException e) {
                // Google Sign In failed, update UI appropriately
            	Dlog.d("k.c.h8","AnotymousGoogle sign in failed");
            	Toast.makeText(this, getString(R.string.TEXT_ACCOUNT_LINK_FAIL_2), Toast.LENGTH_SHORT).show();
            	FireBaseSdk.OnAnonymousLinkFail();
            }
    		
    	}
    	
    	else if(requestCode == RC_SIGN_IN_GOOGLE)
    	{
    		Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                // Google Sign In was successful, authenticate with Firebase
                GoogleSignInAccount account = task.getResult(ApiException.class);
                FireBaseSdk.firebaseAuthWithGoogle(account);
            } catch (ApiException e) {
                // Google Sign In failed, update UI appropriately
            	Dlog.d("k.c.h8","Google sign in failed");
            	FireBaseSdk.OnLoginFail();
            }
    	}
    	else if (requestCode == RC_PERMISSION_RESULT) {
    		if (checkPermission()) {
    			ArcaneJniManager.checkPermission();
    		} else {
    	    	onPermissionPopup();
    		}
    	}
    	else
    	{
    		boolean bHandle = false;
    		
    		// Each manager reports whether it handled the result. The link manager is tried only
    		// if the first one did not handle it, and super receives only results neither handled.
    		if(FireBaseSdk.mCallbackManager != null)
    		{
    			bHandle = FireBaseSdk.mCallbackManager.onActivityResult(requestCode, resultCode, data);
    		}

    		if(!bHandle && FireBaseSdk.mCallbackManagerLink != null)
    		{
    			bHandle = FireBaseSdk.mCallbackManagerLink.onActivityResult(requestCode, resultCode, data);
    		}
    		
    		if(!bHandle)
    		{
    			super.onActivityResult(requestCode, resultCode, data);		
    		}
    	}
    }

  	/**
  	 * Masks the application flags with FLAG_DEBUGGABLE; any non-zero result means debuggable. A
  	 * missing package leaves the value at 0, which returns false.
  	 */
  	private boolean isDebuggable() {
  		int isDebuggable = 0;
  		PackageManager pm = this.getPackageManager();
  		try {
  			ApplicationInfo info = pm.getApplicationInfo(this.getPackageName(), 0);
  			isDebuggable = (info.flags & ApplicationInfo.FLAG_DEBUGGABLE);

  		} catch (PackageManager.NameNotFoundException e) {
  			/* debuggable variable will remain false */
  		}

  		return isDebuggable == 0 ? false : true;
  	}
  	
  	@Override
     protected void onDestroy() {
		 try {
			 // Throws IllegalArgumentException if initInfomation never registered the receiver.
			 // The exception is caught and logged so the rest of teardown still runs.
			 unregisterReceiver(batteryLevelReceiver);
		 } catch (IllegalArgumentException e) {
			Log.d("Tag", "IllegalArgumentException :: " + e.getMessage());
		 } 
		 m_googleInApp.destroy();
		 mAuth.removeAuthStateListener(mAuthListener);
		 super.onDestroy();
     }


    @Override
    protected void onResume() {
        super.onResume();

		GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
		googleApiAvailability.makeGooglePlayServicesAvailable(this);

		// Stops the keep-alive service while in the foreground. Together with onPause, this means
		// Background runs from this activity only while it is paused.
		stopService(new Intent(this, Background.class));
    }

    @Override
    protected void onPause() {
        super.onPause();
        startService(new Intent(this, Background.class));
    }

	@Override
    protected void onStart() {
        super.onStart();

    	// On each start, refreshes m_userInrfo from the cached Firebase user, keeping earlier
    	// values wherever the user's fields are null.
    	FirebaseUser currentUser = mAuth.getCurrentUser();
    	
    	if(currentUser != null) {
        	
            if(currentUser.getEmail() != null)
        	{
        		m_userInrfo.email = currentUser.getEmail();
        	}

        	if(currentUser.getDisplayName() != null)
        	{
        		m_userInrfo.nickName = currentUser.getDisplayName();
        	}

        	m_userInrfo.provider = FireBaseSdk.getProvider();
        	
    	} else
    	{
    		Dlog.d("k.c.h8","current user null");
    	}
    	
    	m_userInrfo.deviceModel = android.os.Build.MODEL;
    	// For example, API 28 with release 9 gives 28(9).
    	m_userInrfo.deviceOS = android.os.Build.VERSION.SDK_INT + "(" + android.os.Build.VERSION.RELEASE + ")";

    	Locale systemLocale = getApplicationContext().getResources().getConfiguration().locale;

        if ( systemLocale != null ) {
        	// For example, language en and country US give en-US; an empty country leaves a
        	// trailing dash, as in en-.
        	m_userInrfo.deviceLanguage = systemLocale.getLanguage() + "-" +  systemLocale.getCountry();
        	
        }
    	
		try {
			ApplicationInfo applicationInfo;

			// GET_META_DATA is needed for metaData to be filled, since BUILD_MARKET is read from
			// the manifest meta-data.
			applicationInfo = getPackageManager()
					.getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);

			Bundle metaData = applicationInfo.metaData;
			m_userInrfo.market = metaData.getString("BUILD_MARKET");

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
    	
    	Dlog.d("k.c.h8","onStart()" + currentUser + m_userInrfo.nickName+ " , " + m_userInrfo.email + " , " + m_userInrfo.deviceModel + " , " + m_userInrfo.deviceOS + ", " );
    	Dlog.d("k.c.h8","onStart() " + m_userInrfo.deviceLanguage +  " , " + m_userInrfo.market );
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

}
