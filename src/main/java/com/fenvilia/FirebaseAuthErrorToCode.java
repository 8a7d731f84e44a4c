/*
 * Maps the exact English text of authentication error messages to integer codes, so callers can
 * turn a message string into a number. init fills the table, and GetCode looks a message up in it,
 * returning -1 for any text not present.
 */
package com.fenvilia;

import java.util.HashMap;
import java.util.Map;

public class FirebaseAuthErrorToCode
{
    public static final int ERROR_FIREBASE_AUTH_LINKGOOLE = 30000;
    /**
     * Keyed by the full message text, so lookups are exact and case-sensitive and must include the
     * punctuation. It is null until init runs, and because it is public, other code can add or
     * replace entries.
     */
    public Map<String, Integer> m_StringList;
    /**
     * Builds a fresh map on every call, so calling init again discards any entries added from
     * outside and restores just the ones listed here.
     */
    public void init()
    {
        m_StringList = new HashMap<String, Integer>();
        m_StringList.put( "The custom token format is incorrect. Please check the documentation.", 17000 );
        m_StringList.put( "Invalid configuration. Ensure your app's SHA1 is correct in the Firebase console.", 17002 );
        m_StringList.put( "The supplied auth credential is malformed or has expired.", 17004 );
        m_StringList.put( "The email address is badly formatted.", 17008 );
        m_StringList.put( "The password is invalid or the user does not have a password.", 17009 );
        m_StringList.put( "The supplied credentials do not correspond to the previously signed in user.", 17024 );
        m_StringList.put( "This operation is sensitive and requires recent authentication. Log in again before retrying this request.", 17014 );
        m_StringList.put( "An account already exists with the same email address but different sign-in credentials. Sign in using a provider associated with this email address.", 17012 );
        m_StringList.put( "The email address is already in use by another account.", 17007 );
        m_StringList.put( "This credential is already associated with a different user account.", 17025 );
        m_StringList.put( "The user account has been disabled by an administrator.", 17005 );
        m_StringList.put( "The user's credential has expired. The user must sign in again.", 17021 );
        m_StringList.put( "There is no user record corresponding to this identifier. The user may have been deleted.", 17011 );
        m_StringList.put( "The user's credential is no longer valid. The user must sign in again.", 17017 );
        // This key has no closing period, unlike most of the others, so a message text that ends
        // with one will not match and GetCode returns -1 for it.
        m_StringList.put( "This operation is not allowed. Enable the sign-in method in the Authentication tab of the Firebase console", 17006 );
        m_StringList.put( "We have blocked all requests from this device due to unusual activity. Try again later.", 17010 );
        m_StringList.put( "The given password is too weak, please choose a stronger password.", 17026 );
        m_StringList.put( "The out of band code has expired.", 17029 );
        m_StringList.put( "The out of band code is invalid. This can happen if the code is malformed, expired, or has already been used.", 17030 );
        m_StringList.put( "The email template corresponding to this action contains invalid characters in its message. Please fix by going to the Auth email templates section in the Firebase Console.", 17031 );
        m_StringList.put( "The email corresponding to this action failed to send as the provided recipient email address is invalid.", 17033 );
        m_StringList.put( "The email template corresponding to this action contains an invalid sender email or name. Please fix by going to the Auth email templates section in the Firebase Console.", 17032 );
        m_StringList.put( "An email address must be provided.", 17034 );
        m_StringList.put( "A password must be provided.", 19001 );
        m_StringList.put( "To send verification codes, provide a phone number for the recipient.", 17041 );
        m_StringList.put( "The format of the phone number provided is incorrect. Please enter the phone number in a format that can be parsed into E.164 format. E.164 phone numbers are written in the format [+][country code][subscriber number including area code].", 17042 );
        m_StringList.put( "The phone auth credential was created with an empty sms verification code", 17043 );
        m_StringList.put( "The sms verification code used to create the phone auth credential is invalid. Please resend the verification code sms and be sure use the verification code provided by the user.", 17044 );
        m_StringList.put( "The phone auth credential was created with an empty verification ID", 17045 );
        m_StringList.put( "The verification ID used to create the phone auth credential is invalid.", 17046 );
        m_StringList.put( "An error occurred during authentication using the PhoneAuthCredential. Please retry authentication.", 19000 );
        m_StringList.put( "The sms code has expired. Please re-send the verification code to try again.", 17051 );

        m_StringList.put( "The sms quota for this project has been exceeded.", 17052 );
        m_StringList.put( "This app is not authorized to use Firebase Authentication. Please verify that the correct package name and SHA-1 are configured in the Firebase Console.", 17028 );
        // Two distinct messages share the code 17028, so the code alone cannot tell which message
        // was received; the mapping only works from text to code.
        m_StringList.put( "The API that you are calling is not available on devices without Google Play Services.", 17028 );

        // Each key appears once, so no put here overwrites an earlier one; a repeated key would
        // keep only its last code.
        m_StringList.put( "An unknown error occurred.", 20000);
    }

    /**
     * Requires init to have run first, because while m_StringList is still null the get call
     * throws NullPointerException. Example: "The email address is badly formatted." returns 17008,
     * while the same text without its final period returns -1.
     */
    public int GetCode( String str )
    {
        Integer retObj = m_StringList.get( str );
        // A null from get means the text is not a key, since no entry holds a null value; -1 is
        // the not-found result.
        if( retObj == null )
            return -1;

        return retObj.intValue();
    }
}
