/*
 * Wraps Firebase Authentication for the game activity. It signs players in through FirebaseUI,
 * Google, Facebook or anonymously, trades each provider's result for a Firebase credential, then
 * fetches a fresh Firebase ID token before reporting to the native side. Flows that launch another
 * activity resume in the activity under the RC_* request codes, while Facebook flows resume in the
 * callback registered on a CallbackManager field. m_id_token is shared state: every token request
 * writes it, and auto-login, reauthentication and the refresh paths read it. An anonymous account
 * can be upgraded by linking a Google or Facebook credential through LinkCredential.
 */
package com.fenvilia;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.firebase.ui.auth.AuthUI;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GetTokenResult;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.auth.UserInfo;
import com.fenvilia.darkeden.DarkEdenActivity;
import com.fenvilia.darkedentwn.R;

import java.util.Arrays;
import java.util.List;

public class FireBaseSdk {
	/**
	 * Casts the static context, so every Toast, string lookup and startActivityForResult here
	 * depends on that context being a DarkEdenActivity; any other context throws
	 * ClassCastException.
	 */
	public DarkEdenActivity getActivity() {
		return (DarkEdenActivity)DarkEdenActivity.getContext();
	}

	/**
	 * Latest Firebase ID token. It stays null until the first token request completes and is set
	 * to "" when a request fails, so an empty value means no usable token.
	 */
	public String m_id_token;
	/**
	 * Written only by getAccessToken, and set to "" on failure.
	 */
	public String m_access_token;

	/**
	 * Read once, when this object is created, so DarkEdenActivity's context must already exist by
	 * then. It is passed to requestIdToken so that Google returns an ID token that Firebase
	 * accepts as a credential.
	 */
	String GOOGLE_ID = DarkEdenActivity.getContext().getResources().getString(R.string.google_web_client_id);
	/**
	 * Replaced on each googleLogin or anonymousSigninGoogle call.
	 */
	public GoogleSignInClient mGoogleSignInClient;

	/**
	 * Final step of startup auto-login: it needs both a current Firebase user and a token. The
	 * user-info call goes out before OnAutoLoginSuccess, and the unconsumed-purchase check runs
	 * only after success has been reported.
	 */
	public void AutoLoginResult() {
		Dlog.d("k.c.h8", "AutoLoginResult");
		FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
		if(user == null || m_id_token == "") {
			Dlog.d("k.c.h8", "AutoLoginResult user null or token null");
			OnAutoLoginFail();
		} else {
			getActivity().m_userInrfo.emptyCheck();
			OnLoginUserInfo(getActivity().m_userInrfo.market,
					getActivity().m_userInrfo.provider,
					getActivity().m_userInrfo.email,
					getActivity().m_userInrfo.nickName,
					getActivity().m_userInrfo.deviceModel,
					getActivity().m_userInrfo.deviceOS,
					getActivity().m_userInrfo.deviceLanguage,
					getActivity().m_userInrfo.advertisingId,
					getActivity().m_userInrfo.fcmToken);
			// Passes the Firebase uid, the token fetched by refreshIdToken and the provider name
			// worked out by getProvider.
			OnAutoLoginSuccess(user.getUid(), m_id_token, getProvider ());

			// The in-app billing helper may not exist yet, so the purchase check is skipped when
			// it is null.
			if(getActivity().m_googleInApp != null) {
				getActivity().m_googleInApp.checkNoConsumeItem();
			}
		}
	}

	/**
	 * Task ids for refreshIdToken that choose which native callbacks get the outcome: 0 for
	 * startup auto-login, 1 for a fresh sign-in, 2 for a reconnect refresh. Any other value still
	 * updates m_id_token but reports nothing.
	 */
	public final int SIGN_IN_REFRESH_START = 0;
	public final int SIGN_IN_REFRESH_SIGN_IN = 1;
	public final int SIGN_IN_REFRESH_REFRESH_CONNECT = 2;

	/**
	 * Forces a new ID token, stores it in m_id_token, then dispatches on taskId. With no signed-in
	 * user, the start case still goes through AutoLoginResult, which then reports OnAutoLoginFail.
	 */
	public void refreshIdToken(final int taskId) {
		Dlog.d("k.c.h8", "refreshIdToken 1 ");
		FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
		if(user == null) {
			switch (taskId) {
				case SIGN_IN_REFRESH_START:
					AutoLoginResult();
					break;
				case SIGN_IN_REFRESH_SIGN_IN:
					OnLoginFail();
					break;
				case SIGN_IN_REFRESH_REFRESH_CONNECT:
					OnRefreshTokenConnectFail();
					break;
			}
			return;
		}

		// Passing true makes Firebase fetch a new token from the server even when a cached one is
		// still valid. The listener runs later, after this method has returned.
		user.getIdToken(true)
				.addOnCompleteListener(new OnCompleteListener<GetTokenResult>() {
					public void onComplete(Task<GetTokenResult> task) {
						if (task.isSuccessful()) {
							// The field is set before the switch because AutoLoginResult reads
							// m_id_token rather than taking the token as an argument.
							m_id_token = task.getResult().getToken();							
						} else {
							m_id_token = "";
						}
						switch (taskId) {
							case SIGN_IN_REFRESH_START:
								AutoLoginResult();						
								break;
							case SIGN_IN_REFRESH_SIGN_IN:
								// Trace for a guest: signInAnonymously succeeds, then
								// refreshIdToken(1) gets a non-empty token, then the current user
								// is re-read, then OnLoginUserInfo runs, then OnLoginSuccess(uid,
								// token, getProvider()). An empty token or a missing user ends in
								// OnLoginFail instead.
								if(!m_id_token.isEmpty()) {
									FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
									if(user != null) {
										getActivity().m_userInrfo.emptyCheck();
										OnLoginUserInfo(getActivity().m_userInrfo.market,
												getActivity().m_userInrfo.provider,
												getActivity().m_userInrfo.email,
												getActivity().m_userInrfo.nickName,
												getActivity().m_userInrfo.deviceModel,
												getActivity().m_userInrfo.deviceOS,
												getActivity().m_userInrfo.deviceLanguage,
												getActivity().m_userInrfo.advertisingId,
												getActivity().m_userInrfo.fcmToken );
										OnLoginSuccess(user.getUid(), m_id_token, getProvider ());

										if(getActivity().m_googleInApp != null) {
											getActivity().m_googleInApp.checkNoConsumeItem();
										}
										Dlog.d("k.c.h8", "refreshIdToken " + user.getUid());
									} else {
										OnLoginFail();
									}
								} else {
									OnLoginFail();
								}
								break;
							case SIGN_IN_REFRESH_REFRESH_CONNECT:
								// The reconnect case hands over only the new token, with no uid or
								// provider.
								if(!m_id_token.isEmpty()) {
									OnRefreshTokenConnectSuccess(m_id_token);
								} else {
									OnRefreshTokenConnectFail();
								}
								break;
						}
					}
				});
	}

	/**
	 * Launches the FirebaseUI picker with six providers. The result comes back to the activity
	 * under RC_SIGN_IN, not to this class.
	 */
	public void openLoginUI() {
        Dlog.d("k.c.h8", "auth_fui_create_intent");

		// Choose authentication providers
		List<AuthUI.IdpConfig> providers = Arrays.asList(
				new AuthUI.IdpConfig.EmailBuilder().build(),
				new AuthUI.IdpConfig.PhoneBuilder().build(),
				new AuthUI.IdpConfig.GoogleBuilder().build(),
				new AuthUI.IdpConfig.FacebookBuilder().build(),
				new AuthUI.IdpConfig.TwitterBuilder().build(),
				new AuthUI.IdpConfig.AnonymousBuilder().build());

        Dlog.d("k.c.h8", "Create and launch sign-in intent");
		getActivity().startActivityForResult(
				AuthUI.getInstance()
						.createSignInIntentBuilder()
						.setAvailableProviders(providers)
						.build(),
				DarkEdenActivity.RC_SIGN_IN);
	}

	/**
	 * AuthUI.signOut ends the Firebase session and the provider sessions. On failure, the
	 * exception message is mapped to a numeric code for the toast.
	 */
	public void logOut() {
		AuthUI.getInstance()
				.signOut(getActivity())
				.addOnCompleteListener(new OnCompleteListener<Void>() {
					@Override
					public void onComplete(@NonNull Task<Void> task) {
						if(task.isSuccessful()) {
							// The toast is shown before the native side is told the sign-out
							// succeeded.
							Toast.makeText(getActivity(), getActivity().getString(R.string.TEXT_LOG_OUT), Toast.LENGTH_SHORT).show();
							OnLogOutSuccess();
						} else {
							// -1 means no message could be mapped, so the failure toast is shown
							// without a bracketed code.
							int errorCode = -1;
							if(task.getException() != null && task.getException().getMessage() != null) {
								errorCode = getActivity().m_firebaseAuthErrorToCode.GetCode(task.getException().getMessage());
							}
							if(errorCode != -1) {
								Toast.makeText(getActivity(), getActivity().getString(R.string.TEXT_LOG_OUT_FAIL) + "(" + errorCode + ")", Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(getActivity(), getActivity().getString(R.string.TEXT_LOG_OUT_FAIL), Toast.LENGTH_SHORT).show();
							}
							OnLogOutFail();
						}

					}
				});
	}
	
	/**
	 * Only updates m_id_token and reports nothing, and does nothing when no user is signed in.
	 * With forceRefresh false, Firebase may return a cached token.
	 */
	public void getIdToken(boolean forceRefresh) {
		FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
		if(user == null)
			return;

		user.getIdToken(forceRefresh)
		.addOnCompleteListener(new OnCompleteListener<GetTokenResult>() {
			public void onComplete(Task<GetTokenResult> task) {
				if (task.isSuccessful()) {
					m_id_token = task.getResult().getToken();

				} else {
					m_id_token = "";
				}
			}
		});
	}

	/**
	 * Nothing signals when this finishes; callers must read m_access_token later, where "" means
	 * the request failed.
	 */
	public void getAccessToken() {
		FirebaseAuth.getInstance().getAccessToken(true)
				.addOnCompleteListener(new OnCompleteListener<GetTokenResult>() {
					public void onComplete(Task<GetTokenResult> task) {
						if (task.isSuccessful()) {
							m_access_token = task.getResult().getToken();

						} else {
							m_access_token = "";
						}
					}
				});
	}

	/**
	 * Builds a Google credential from m_id_token and reauthenticates the current user with it. The
	 * outcome is only logged.
	 */
	public void reAuthenticate() {
        Dlog.d("k.c.h8", "reAuthenticate");

		FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
		if(user == null) {
            Dlog.d("k.c.h8", "reAuthenticate user null");
			return;
		}

		if(m_id_token == "") {
            Dlog.d("k.c.h8", "reAuthenticate token null");
			return;
		}

		AuthCredential credential = null;

        Dlog.d("k.c.h8", "reAuthenticate user.getProviderId() " + user.getProviderId());

		// The loop stops at a facebook.com or Anonymous entry but not at google.com, so a
		// credential exists only when a google.com entry comes before any of those.
		for (UserInfo info : user.getProviderData()) {
			if (info.getProviderId().equals("facebook.com")) {
				break;
			} else if (info.getProviderId().equals("google.com")) {
				credential = GoogleAuthProvider.getCredential(m_id_token, null);
			} else if(info.getProviderId().equals("Anonymous")) {
				break;
			}
		}

		// No matching provider means the method returns silently, with no native callback.
		if(credential == null ) {
            Dlog.d("k.c.h8", "reAuthenticate credential null");
			return;
		}

		user.reauthenticate(credential)
				.addOnCompleteListener(new OnCompleteListener<Void>() {
					@Override
					public void onComplete(@NonNull Task<Void> task) {
						Dlog.d("k.c.h8", "reAuthenticate onComplete");
					}
				});
	}

	/**
	 * Deletes the current Firebase user. If no user is signed in, it shows fixed code 30001.
	 * Failures are mapped to codes the same way as in logOut.
	 */
	public void accountDelete() {
        Dlog.d("k.c.h8", "accountDelete");
         
		FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
		if(user == null) {
            Dlog.d("k.c.h8", "user null");
			Toast.makeText(getActivity(), getActivity().getString(R.string.TEXT_ACCOUNT_DELETE_USER_NULL) + "(30001)", Toast.LENGTH_SHORT).show();
			return;
		}
        Dlog.d("k.c.h8", "accountDelete " + user.getUid() + ", " + user.getEmail() + ", " + user.getProviderId());

		user.delete()
				.addOnCompleteListener(new OnCompleteListener<Void>() {
					@Override
					public void onComplete(@NonNull Task<Void> task) {
						if (task.isSuccessful()) {
							Toast.makeText(getActivity(), getActivity().getString(R.string.TEXT_ACCOUNT_DELETE_SUCCESS), Toast.LENGTH_SHORT).show();
	                        Dlog.d("k.c.h8", "accountDelete OK");
							// After a successful delete, the provider sessions are signed out too.
							// OnDeleteSuccess fires when that sign-out completes, whatever its
							// result.
							AuthUI.getInstance()
							.signOut(getActivity())
							.addOnCompleteListener(new OnCompleteListener<Void>() {
								@Override
								public void onComplete(@NonNull Task<Void> task) {
									OnDeleteSuccess();
								}
							});
						} else {
							int errorCode = -1;
							if(task.getException() != null && task.getException().getMessage() != null) {
								errorCode = getActivity().m_firebaseAuthErrorToCode.GetCode(task.getException().getMessage());
							}
							if(errorCode != -1) {
								Toast.makeText(getActivity(), getActivity().getString(R.string.TEXT_ACCOUNT_DELETE_FAIL) + "(" + errorCode + ")", Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(getActivity(), getActivity().getString(R.string.TEXT_ACCOUNT_DELETE_FAIL), Toast.LENGTH_SHORT).show();
							}
	                        Dlog.d("k.c.h8", "accountDelete fail");
							OnDeleteFail();
						}
					}
				});
	}

	//google.com
	public void googleLogin() {
		// Asks Google for an ID token issued for GOOGLE_ID and for the email address, then opens
		// the account picker under RC_SIGN_IN_GOOGLE. The chosen GoogleSignInAccount is expected
		// back in firebaseAuthWithGoogle.
		GoogleSignInOptions gso = new
				GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
				.requestIdToken(GOOGLE_ID)
				.requestEmail()
				.build();

		mGoogleSignInClient = GoogleSignIn.getClient(getActivity(), gso);

        Dlog.d("k.c.h8", "googleLogin ");

		Intent signInIntent = mGoogleSignInClient.getSignInIntent();
		getActivity().startActivityForResult(signInIntent, DarkEdenActivity.RC_SIGN_IN_GOOGLE);
	}

	/**
	 * Exchanges the Google account's ID token for a Firebase sign-in. Success is not reported
	 * here: it goes through refreshIdToken(SIGN_IN_REFRESH_SIGN_IN), so the native side gets a
	 * freshly fetched token.
	 */
	public void firebaseAuthWithGoogle(GoogleSignInAccount acct) {
		if(acct == null) {
            Dlog.d("k.c.h8", "error firebaseAuthWithGoogle() acct == null");
			OnLoginFail();
			return;
		}

		// Only the Google ID token is used; the access-token argument is null.
		AuthCredential credential = GoogleAuthProvider.getCredential(acct.getIdToken(), null);
		FirebaseAuth.getInstance().signInWithCredential(credential)
				.addOnCompleteListener(getActivity(), new OnCompleteListener<AuthResult>() {
					@Override
					public void onComplete(@NonNull Task<AuthResult> task) {
						if (task.isSuccessful()) {
                            Dlog.d("k.c.h8", "google signInWithCredential : success");
							FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();                  
		                    
							if(user == null) {
								OnLoginFail();
							} else {
								refreshIdToken(SIGN_IN_REFRESH_SIGN_IN);
							}
						} else {
			                Dlog.d("k.c.h8", "google firebaseAuthWithGoogle : failure");
							OnLoginFail();
						}
					}
				});
	}

	//facebook.com
	public CallbackManager mCallbackManager = null;
	/**
	 * Creates a new CallbackManager for each attempt and asks for public_profile and email. The
	 * callback is registered after login starts; that works because the Facebook result arrives
	 * later, through activity results passed to mCallbackManager.
	 */
	public void facebookLogin() {
		Dlog.d("k.c.h8", "facebookLogin ");
		mCallbackManager = CallbackManager.Factory.create();
		LoginManager.getInstance().logInWithReadPermissions(getActivity(), Arrays.asList("public_profile", "email"));
		LoginManager.getInstance().registerCallback(mCallbackManager,
				new FacebookCallback<LoginResult>() {
					@Override
					public void onSuccess(LoginResult loginResult) {
						Dlog.d("k.c.h8", "facebook:onSuccess:" + loginResult);
						// The Facebook access token is handed to Firebase, and the manager is
						// cleared on this and every other outcome.
						firebaseAuthWithFacebook(loginResult.getAccessToken());
	                    
	                    mCallbackManager = null;
					}

					@Override
					public void onCancel() {
						Dlog.d("k.c.h8", "facebook:onCancel");
						OnLoginFail();
	                    	                    
	                    mCallbackManager = null;
					}

					@Override
					public void onError(FacebookException exception) {
						Dlog.d("k.c.h8", "facebook:onError " + exception);
						OnLoginFail();
						
	                    mCallbackManager = null;
					}
				});
	}

	/**
	 * Same shape as the Google path: a null token fails at once, otherwise a successful Firebase
	 * sign-in continues to refreshIdToken for the token and the report.
	 */
	public void firebaseAuthWithFacebook(AccessToken token) {
		if (null == token) {
			OnLoginFail();
			return;
		}

		AuthCredential credential = FacebookAuthProvider.getCredential(token.getToken());
		FirebaseAuth.getInstance().signInWithCredential(credential)
				.addOnCompleteListener(getActivity(), new OnCompleteListener<AuthResult>() {
					@Override
					public void onComplete(@NonNull Task<AuthResult> task) {
						if (task.isSuccessful()) {
                            Dlog.d("k.c.h8", "facebook signInWithCredential:success");
							FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();  
							if(user == null) {
								OnLoginFail();
							} else {
								refreshIdToken(SIGN_IN_REFRESH_SIGN_IN);
							}						
						} else {
                            Dlog.d("k.c.h8", "facebook signInWithCredential:failure");
							OnLoginFail();
						}
					}
				});
	}

	//Anonymous
	public void guestLogin() {
		// Signs in anonymously with Firebase. On success, getProvider later reports this user as
		// "Anonymous".
		Dlog.d("k.c.h8", "guestLogin ");
		FirebaseAuth.getInstance().signInAnonymously()
				.addOnCompleteListener(getActivity(), new OnCompleteListener<AuthResult>() {
					@Override
					public void onComplete(@NonNull Task<AuthResult> task) {
						if (task.isSuccessful()) {
							FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();                  
		                    
							if(user == null) {
								OnLoginFail();
							} else {
								refreshIdToken(SIGN_IN_REFRESH_SIGN_IN);
							}
						} else {
                            Dlog.d("k.c.h8", "signInAnonymously:failure");
							OnLoginFail();

						}
					}
				});
	}
	
	/**
	 * Same Google options as googleLogin, but the client signs out first so the picker asks for an
	 * account instead of reusing the last one. The result returns under
	 * RC_SIGN_IN_ANONYMOUS_GOOGLE for linkGoogle.
	 */
	public void anonymousSigninGoogle() {
		GoogleSignInOptions gso = new
				GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
				.requestIdToken(GOOGLE_ID)
				.requestEmail()
				.build();

		mGoogleSignInClient = GoogleSignIn.getClient(getActivity(), gso);

        Dlog.d("k.c.h8", "anonymousSigninGoogle");
		mGoogleSignInClient.signOut();
		
		Intent signInIntent = mGoogleSignInClient.getSignInIntent();
		getActivity().startActivityForResult(signInIntent, DarkEdenActivity.RC_SIGN_IN_ANONYMOUS_GOOGLE);
	}

	/**
	 * A null account fails with fixed code 30002. Otherwise the Google credential goes to
	 * LinkCredential, which attaches it to the current user.
	 */
	public void linkGoogle(GoogleSignInAccount acct) {
		if(acct == null) {
            Dlog.d("k.c.h8", "error linkGoogle() acct == null");
			Toast.makeText(getActivity(), getActivity().getString(R.string.TEXT_ACCOUNT_LINK_FAIL_1)+ "(30002)" , Toast.LENGTH_SHORT).show();
			OnAnonymousLinkFail();
			return;
		}

		AuthCredential credential = GoogleAuthProvider.getCredential(acct.getIdToken(), null);	
		LinkCredential(credential);
	}

	//Anonymous
	public CallbackManager mCallbackManagerLink = null;
	/**
	 * Uses its own callback manager, separate from the login flow's. It logs out of Facebook first
	 * so a fresh Facebook login runs. Cancel and error both show the same link-failure text and
	 * report OnAnonymousLinkFail.
	 */
	public void anonymousSigninFacebook() {
		Dlog.d("k.c.h8", "anonymousSigninFacebook ");
	
		mCallbackManagerLink = CallbackManager.Factory.create();
		LoginManager.getInstance().logOut();
		LoginManager.getInstance().logInWithReadPermissions(getActivity(), Arrays.asList("public_profile", "email"));
		LoginManager.getInstance().registerCallback(mCallbackManagerLink,
				new FacebookCallback<LoginResult>() {
					@Override
					public void onSuccess(LoginResult loginResult) {
                        Dlog.d("k.c.h8", "anonymousSigninFacebook : onSuccess : ");
						linkFacebook(loginResult.getAccessToken());
	                    
						mCallbackManagerLink = null;
					}

					@Override
					public void onCancel() {
                        Dlog.d("k.c.h8", "anonymousSigninFacebook:onCancel");
						Toast.makeText(getActivity(), getActivity().getString(R.string.TEXT_ACCOUNT_LINK_FAIL_2), Toast.LENGTH_SHORT).show();
	                    mCallbackManagerLink = null;
						OnAnonymousLinkFail();
					}

					@Override
					public void onError(FacebookException exception) {
						Dlog.d("k.c.h8", "anonymousSigninFacebook:onError");
						Toast.makeText(getActivity(), getActivity().getString(R.string.TEXT_ACCOUNT_LINK_FAIL_2), Toast.LENGTH_SHORT).show();
	                    mCallbackManagerLink = null;
						OnAnonymousLinkFail();
					}
				});
	}

	/**
	 * A null token fails with fixed code 30003. Otherwise the Facebook credential is linked to the
	 * current user.
	 */
	public void linkFacebook(AccessToken _token) {
		if(_token == null) {
            Dlog.d("k.c.h8", "error linkFacebook() AccessToken == null");
			Toast.makeText(getActivity(), getActivity().getString(R.string.TEXT_ACCOUNT_LINK_FAIL_3)+ "(30003)", Toast.LENGTH_SHORT).show();
			OnAnonymousLinkFail();
			return;
		}

		AuthCredential credential = FacebookAuthProvider.getCredential(_token.getToken());
		LinkCredential(credential);
	}
	
	/**
	 * Attaches the credential to the current Firebase user, which keeps its uid and gains the new
	 * provider. A null credential fails with code 30000.
	 */
	public void LinkCredential(AuthCredential credential) {
		if(credential == null) {
            Dlog.d("k.c.h8", "error LinkCredential() credential == null");
			Toast.makeText(getActivity(), "error code : 30000", Toast.LENGTH_SHORT).show();
			OnAnonymousLinkFail();
			return;
		}

		FirebaseAuth.getInstance().getCurrentUser().linkWithCredential(credential)
                .addOnCompleteListener(getActivity(), new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            Dlog.d("k.c.h8", "linkWithCredential:success");
							FirebaseUser user = task.getResult().getUser();
	                        if (null != user) {
		                        Toast.makeText(getActivity(), getActivity().getString(R.string.TEXT_ACCOUNT_LINK_SUCCESS), Toast.LENGTH_SHORT).show();
		                        OnAnonymousLinkSuccess(getProvider());
							}
                        } else {
							// Firebase's message for a credential already owned by another account
							// is replaced with the localized TEXT_ALREADY_USER text. Any other
							// message is shown raw, with the mapped code in brackets unless the
							// code is -1.
							String errorDetail = task.getException().getMessage();
							int errorCode = getActivity().m_firebaseAuthErrorToCode.GetCode(errorDetail);
							String errorMessage = errorDetail;
							if(errorDetail.equals("This credential is already associated with a different user account.")) {
								errorMessage = getActivity().getString(R.string.TEXT_ALREADY_USER);
							}

                            Dlog.w("k.c.h8", "linkWithCredential:failure " + errorCode + task.getException().getMessage());
							if(errorCode != -1) {
								Toast.makeText(getActivity(), getActivity().getString(R.string.TEXT_ACCOUNT_LINK_FAIL_2) + " " + errorMessage + "(" + errorCode + ")", Toast.LENGTH_LONG).show();
							} else {
								Toast.makeText(getActivity(), getActivity().getString(R.string.TEXT_ACCOUNT_LINK_FAIL_2) + " " + errorMessage, Toast.LENGTH_LONG).show();
							}
							OnAnonymousLinkFail();
                        }
                    }
                });
	}
	
	
	/**
	 * Returns the first provider-data entry equal to facebook.com, google.com or "Anonymous", or
	 * "" with no user. When no entry matches, including for users who signed in through FirebaseUI
	 * by email, phone or Twitter, the result is "Anonymous".
	 */
	public String getProvider() {
		FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();	
		if(user == null)
			return "";

		String name = "Anonymous";
		for (UserInfo info : user.getProviderData()) {
    		if (info.getProviderId().equals("facebook.com")) {
    			name = info.getProviderId();
    			break;
    		} else if (info.getProviderId().equals("google.com")) {
    			name = info.getProviderId();
    			break;
    		} else if(info.getProviderId().equals("Anonymous")) {
				name = info.getProviderId();
				break;
			}
		}	
		return name;
	}

	/*
	 *
	 * native
	 *
	 * */

	public native void OnLoginSuccess(String id, String token, String provider);
	/**
	 * Declared native, so these are implemented outside Java through JNI. This class calls them
	 * from Task or Facebook callbacks, or directly on early failure.
	 */
	public native void OnLoginFail();
	public native void OnLogOutSuccess();
	public native void OnLogOutFail();
	public native void OnDeleteSuccess();
	public native void OnDeleteFail();
	/**
	 * Used only by refreshIdToken with task id 2.
	 */
	public native void OnRefreshTokenConnectSuccess(String token);
	public native void OnRefreshTokenConnectFail();
	/**
	 * Used only by AutoLoginResult, which reaches them through task id 0.
	 */
	public native void OnAutoLoginSuccess(String id, String token, String provider);
	public native void OnAutoLoginFail();
	/**
	 * Always sent just before OnLoginSuccess or OnAutoLoginSuccess, with the nine fields of the
	 * activity's m_userInrfo in this order.
	 */
	public native void OnLoginUserInfo(String market,
							   String provider,
							   String email,
							   String nickName,
							   String deviceModel,
							   String deviceOS,
							   String deviceLanguage,
							   String advertisingId,
							   String fcmToken);


	/**
	 * Reported by LinkCredential and the link entry points. On success, it carries the getProvider
	 * name as it stands after linking.
	 */
	public native void OnAnonymousLinkSuccess(String provider);
	public native void OnAnonymousLinkFail();

}
