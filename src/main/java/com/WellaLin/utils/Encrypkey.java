/*
 * Builds the signed keys sent with each server request. Every public method draws a random integer
 * from 4000 to 1000000000, hashes the shared constant with that number, hashes the call's own
 * fields with the constant, then hashes those two hex digests together with the number again. The
 * number is appended in decimal so the receiver can repeat the sum. Most methods that read
 * Settings first call Utils.getLoginCredentials to refill those fields. Exceptions are swallowed,
 * so a failed build returns "" or null depending on the method.
 */
package com.WellaLin.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

public class Encrypkey {

	// Shared secret mixed into every request key
	private static final String API_KEY = "YOUR_API_KEY";

	private static final SecureRandom RANDOM = new SecureRandom();

	 /**
	  * Both bounds are inclusive: nextInt(max - min + 1) gives 0..max-min, so with 4000 and
	  * 1000000000 a draw of 0 yields 4000 and a draw of 999996000 yields 1000000000; the span
	  * 999996001 still fits in an int.
	  */
	 private static final int generateRandom(int min,int max){
		 int number = min + RANDOM.nextInt(max - min + 1);  
		 	return(number);     
	 }
		
	
	 /**
	  * 
	  * @param text - Text
	  * @return - Lowercase hex MD5 digest of the text
	  */
	 private static final String md5(String text)
	 {
		try {
			MessageDigest mdEnc = MessageDigest.getInstance("MD5");
			// getBytes() with no argument uses the platform default charset, so non-ASCII text
			// hashes according to that charset.
			mdEnc.update(text.getBytes());
			byte[] digest = mdEnc.digest();
			StringBuffer hexString = new StringBuffer();
			for (int i = 0; i < digest.length; i++) {
				
				String h = Integer.toHexString(0xFF & digest[i]);
				// Integer.toHexString drops leading zeros, so byte 0x0A gives "a" and is padded to
				// "0a"; every digest therefore becomes exactly 32 characters.
				while (h.length() < 2)
			        h = "0" + h;
				
				hexString.append(h);
				
			}
			return hexString.toString();
		} 
		catch (NoSuchAlgorithmException e) 
		{		
			e.printStackTrace();
		}
		// Reached only when MD5 is unavailable; callers then hash or append an empty string rather
		// than failing.
		return "";
	 }

	/**
	 * Unlike the other builders, the first inner hash uses the api_key argument instead of the
	 * constant, and the constant is never used here.
	 */
	public static String Encrypkey(String api_key,String country,String prefix,String phone){
		
		int RAND = generateRandom(4000,1000000000);
		android.util.Log.e("**WG0**", "val at random"+RAND);
		
		String final_Str = "";
		try 
		{
			String rest_encrypt=country+prefix+phone+api_key;
			// With RAND 4000 the outer input is md5(api_key+"4000") + md5(rest) + "4000", and the
			// returned key is that 32-character digest followed by "4000".
			final_Str = md5(md5(api_key+RAND)+md5(rest_encrypt)+RAND);	
		}
		catch(Exception e ){
			
		}
		
		android.util.Log.e("**WG0**", "val at final_Str"+final_Str+RAND);
		// If the try block failed, final_Str is still "", so only the random digits are returned.
		return final_Str+RAND;
	}

	
	//Request key for the forgotten password call
	public final static String forgot_EncryKey(String email) 
	{
		int RAND = generateRandom(4000,1000000000);
		Utils.e("", RAND+"email ---"+email);
		String result = "";
		try
		{
			// The email is trimmed so surrounding spaces do not change the key.
			String value1_Str = md5(email.trim() + API_KEY);
			String value2_Str = md5(API_KEY + RAND);
			String value3 = md5(value2_Str + value1_Str+RAND);	
			result=value3+RAND; 
		} 
		catch (Exception exception) 
		{} 
		return result;
	}
	
	//Request key for the login call
	public final static String Login_EncryKey(String email,String password) 
	{
		int RAND = generateRandom(4000,1000000000);
		Utils.e("", RAND+"email ---"+email);
		String result = "";
		try
		{
			// Email and password are trimmed and joined with no separator, so field order must
			// match the receiver's.
			String value1_Str = md5(email.trim() + password.trim() + API_KEY);
			String value2_Str = md5(API_KEY + RAND);
			String value3 = md5(value2_Str + value1_Str+RAND);	
			result=value3+RAND; 
		} 
		catch (Exception exception) 
		{} 
		return result;
	}
	
	public static final String getRegisterKey(String email,String password,String firstname,String lastname,String prefix,String phone) {
		int RAND = generateRandom(4000,1000000000);
		String result = "";
		try
		{
			String value2_Str = md5(API_KEY+RAND);
			// All six fields are trimmed and concatenated in this exact order before the constant.
			String value1_Str = md5(email.trim() + password.trim() + firstname.trim() + lastname.trim()+ prefix.trim() + phone.trim() + API_KEY);
			String value3 = md5(value2_Str + value1_Str+RAND);	
			result=value3+RAND; 
		}
		catch(Exception e ) {	}
		return result;
	}
	
	public static final String myProfileinfoKey() {
		int RAND = generateRandom(4000,1000000000);
		// Starts as null, so any exception makes this method return null rather than "".
		String final_Str=null;
		try {
			// Loads the stored login into the Settings fields read on the next lines; without it
			// they may hold stale or unset values.
			Utils.getLoginCredentials(Global.getAppContext());
			String value2_Str = md5(API_KEY+RAND);
			String value1_Str = md5(Settings.SIP_USER_ID + Settings.PASSWORD + API_KEY);
			final_Str = md5(value2_Str + value1_Str + RAND);
			final_Str=final_Str+RAND;
		}
		catch(Exception e ) {	} 

		return final_Str;
	}
	public static final String myVoucher() {
		int RAND = generateRandom(4000,1000000000);
		String final_Str=null;
		try {
			Utils.getLoginCredentials(Global.getAppContext());
			String value2_Str = md5(API_KEY+RAND);
			// Adds the PIN to the user id and password for the voucher key.
			String value1_Str = md5(Settings.SIP_USER_ID+Settings.PASSWORD+Settings.PINNUMBER+API_KEY);
			final_Str = md5(value2_Str + value1_Str + RAND);
			final_Str=final_Str+RAND;
		}
		catch(Exception e ) {	} 
		return final_Str;
	}
	public static final String Addfundforkey() {
		int RAND = generateRandom(4000,1000000000);
		String final_Str=null;
		// No credential reload happens here, so the key uses whatever Settings held from an
		// earlier load.
		try {
			String value2_Str = md5(API_KEY+RAND);
			String value1_Str = md5(Settings.SIP_USER_ID+Settings.PASSWORD+API_KEY);
			final_Str = md5(value2_Str + value1_Str + RAND);
			final_Str=final_Str+RAND;
		}
		catch(Exception e ) {	} 
		return final_Str;
	}
	
	public static final String myTopup() {
		int RAND = generateRandom(4000,1000000000);
		String final_Str=null;
		try {
			Utils.getLoginCredentials(Global.getAppContext());
			String value2_Str = md5(API_KEY+RAND);
			// The mobile number is part of the hashed fields for the top-up key.
			String value1_Str = md5(Settings.SIP_USER_ID+Settings.PASSWORD+Settings.MOBILE_NUMBER+API_KEY);
			final_Str = md5(value2_Str + value1_Str + RAND);
			final_Str=final_Str+RAND;
		}
		catch(Exception e ) {	} 
		return final_Str;
	}
	public static final String UPdateprofile_EncryKey(String fname,String lname,String address,String city,String zipcode,String email,String state) 
	{
		int RAND = generateRandom(4000,1000000000);
	
		String result = "";
		try
		{
		
			// Only the first and last name are trimmed; address, city, zipcode, email and state
			// are hashed as given.
			String value1_Str = md5(Settings.SIP_USER_ID+Settings.PASSWORD + fname.trim() +lname.trim()+address+city+zipcode+email+state+ API_KEY);
			String value2_Str = md5(API_KEY + RAND);
			String value3 = md5(value2_Str + value1_Str+RAND);	
			result=value3+RAND; 
			
		} 
		catch (Exception exception) 
		{} 
		return result;
	}
	
	
	//SMS
	
	
	public final static String SMS_EncryKey(String to,String msg) 
	{
		int RAND = generateRandom(4000,1000000000);
	
		String result = "";
		try
		{
		
			// Only the recipient enters the hash; msg is not part of the key.
			String value1_Str = md5(Settings.SIP_USER_ID+Settings.PASSWORD + to.trim()+API_KEY);
			String value2_Str = md5(API_KEY + RAND);
			String value3 = md5(value2_Str + value1_Str+RAND);	
			result=value3+RAND; 
			
		} 
		catch (Exception exception) 
		{} 
		return result;
	}
	
	
	public final static String myBlockKey(String phone,String action) 
	{
		int RAND = generateRandom(4000,1000000000);
		String final_Str=null;
		try {
			Utils.getLoginCredentials(Global.getAppContext());
			String value2_Str = md5(API_KEY+RAND);
			// The number and the action string are joined directly, so both must match what the
			// receiver combines.
			String value1_Str = md5(Settings.SIP_USER_ID+Settings.PASSWORD+phone+action+API_KEY);
			final_Str = md5(value2_Str + value1_Str + RAND);
			final_Str=final_Str+RAND;
			
		}
		catch(Exception e ) {	} 
		
		return final_Str;
	}
	
	
	
	public final static String Status_EncryKey(String status) 
	{
		int RAND = generateRandom(4000,1000000000);
	
		String result = "";
		try
		{
		
			// The trimmed status follows the credentials and precedes the constant.
			String value1_Str = md5(Settings.SIP_USER_ID+Settings.PASSWORD + status.trim()+API_KEY);
			String value2_Str = md5(API_KEY+RAND);
			String value3 = md5(value2_Str + value1_Str+RAND);	
			result=value3+RAND; 
			
		} 
		catch (Exception exception) 
		{} 
		return result;
	}
	//Resendcode_EncryKey
	public final static String Resendcode_EncryKey(String phone) 
	{
		int RAND = generateRandom(4000,1000000000);
		String result = "";
		try
		{				
			// Needs no stored credentials; only the trimmed phone and the constant are hashed.
			String value1_Str = md5(phone.trim() + API_KEY);
			String value2_Str = md5(API_KEY + RAND);
			String value3 = md5(value2_Str + value1_Str+RAND);				
			result = value3+RAND; 
			
		} 
		catch (Exception exception) 
		{} 
		return result;
	}
	
	
	
	//Genarate Did_release API Key
	public final static String myDIDReleaseKey(String DID_number ) {
		int RAND = generateRandom(4000,1000000000);
		String final_Str=null;
		try {
			Utils.getLoginCredentials(Global.getAppContext());
			String value2_Str = md5(API_KEY+RAND);
			// The number is hashed untrimmed after the reloaded credentials.
			String value1_Str = md5(Settings.SIP_USER_ID+Settings.PASSWORD+DID_number+API_KEY);
			final_Str = md5(value2_Str + value1_Str + RAND);
			final_Str=final_Str+RAND;			
		}
		catch(Exception e ) {	} 
		return final_Str;
	}
}
