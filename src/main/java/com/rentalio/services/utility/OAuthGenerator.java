/*
 * Builds an OAuth 1.0 Authorization header signed with HMAC-SHA1. getAuthHeader adds the oauth
 * parameters to the request's query parameters and sorts them. It then builds the signature base
 * string from the HTTP method, the normalized URL and the encoded parameters, and passes it to
 * getSignature. The same nonce and timestamp go into both the signature and the header, so the two
 * always agree. Nonces come from generateRandomString, which draws from a shared SecureRandom.
 */
package com.rentalio.services.utility;

import android.util.Base64;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Random;

import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

/**

 * This  class is to manage all the OAuth related activities like generation of nouce , oauth siganature   etc.

 *                                                                                                   */

 

public class OAuthGenerator {

	 private static final int RANDOM_STRING_LENGTH = 15;

	 private static final String CHAR_LIST = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890";

	 private static String HMAC_SHA1 = "HMAC-SHA1";

	 private static String ENC = "UTF-8";

	 private static final SecureRandom RANDOM_GENERATOR = new SecureRandom();

	

	 public static String getAuthHeader(String oauthtoken,String consumerkey, String consumersecret, String baseurl, List<BasicNameValuePair> qparams, HTTP_METHOD httpmethodtype) throws IOException, URISyntaxException, InvalidKeyException, NoSuchAlgorithmException    {

		// The caller's list is changed in place: the oauth entries and usertoken are appended and
		// the whole list is re-sorted.
		if(qparams == null)

			qparams = new ArrayList<BasicNameValuePair>();

		qparams.add(new BasicNameValuePair("oauth_consumer_key", consumerkey));

		qparams.add(new BasicNameValuePair("oauth_token",oauthtoken));

		String nonce = generateRandomString();

		qparams.add(new BasicNameValuePair("oauth_nonce",nonce));

		qparams.add(new BasicNameValuePair("oauth_signature_method", "HMAC-SHA1"));

		// Seconds since the epoch; for example, 1234567 ms becomes 1234.
		long timestamp = System.currentTimeMillis()/1000;

		qparams.add(new BasicNameValuePair("oauth_timestamp", ""+timestamp));

		qparams.add(new BasicNameValuePair("oauth_version", "1.0"));

		// usertoken takes part in the signature but is not written into the header built below.
		qparams.add(new BasicNameValuePair("usertoken",oauthtoken));

		Comparator<BasicNameValuePair> comp = new Comparator<BasicNameValuePair>(){

			@Override

			public int compare(BasicNameValuePair obj1, BasicNameValuePair obj2)

					throws RuntimeException {

				return obj1.getName().compareTo(obj2.getName());

			}

		};

		// Sorting compares names only; Collections.sort is stable, so parameters with the same
		// name keep their insertion order.
		Collections.sort(qparams, comp);

		URI baseURI = new URI(baseurl.trim());

		// Keeps scheme, authority and path, dropping any query or fragment from baseurl, because
		// the signature base string uses the bare URL.
		String basePath = String.format("%1$s://%2$s%3$s", baseURI.getScheme(), baseURI.getAuthority(), baseURI.getPath());

		// The secret, the URL and the form-encoded parameter string are each percent-encoded once
		// more before signing, as the OAuth base string requires.
		String signature = OAuthGenerator.getSignature(URLEncoder.encode(consumersecret,ENC), URLEncoder.encode(basePath,ENC), URLEncoder.encode(URLEncodedUtils.format(qparams, ENC),ENC), httpmethodtype);

		String auth = "OAuth oauth_version=\"1.0\", oauth_signature_method=\"HMAC-SHA1\", oauth_token=\""+URLEncoder.encode(oauthtoken)+"\", oauth_nonce=\""+nonce+"\", oauth_timestamp=\""+timestamp+"\", oauth_consumer_key=\""+
					URLEncoder.encode(consumerkey)+"\",  oauth_signature=\""+URLEncoder.encode(signature)+"\"";

		 return auth;

	 }

	

	

	 private static String getSignature(String consumerSecret,String requestURL, String params, HTTP_METHOD httpMethodType) throws UnsupportedEncodingException, NoSuchAlgorithmException, InvalidKeyException    {

		// The key is the consumer secret followed by '&' with nothing after it, so no token secret
		// is mixed in.
		String completeConsumerSecret = consumerSecret.concat("&");

		String message = String.format("%1$s&%2$s&%3$s", httpMethodType.toString(), requestURL, params);

		byte[] byteArraySecret = completeConsumerSecret.getBytes();

		SecretKey hmacSecretKey = new SecretKeySpec(byteArraySecret, HMAC_SHA1);

		Mac mac = Mac.getInstance(HMAC_SHA1);

		mac.init(hmacSecretKey);

		// An HMAC-SHA1 result is 20 bytes, which Base64 turns into 28 characters; DEFAULT appends
		// a newline, which trim removes.
		return Base64.encodeToString(mac.doFinal(message.getBytes()), Base64.DEFAULT).trim();

	 }

	

	

	 /**

	  * Generates a string with 'X' number of letters.

	  *

	  */

	 public static String generateRandomString() {

		 StringBuffer randStr = new StringBuffer();

		 for (int i = 0; i < RANDOM_STRING_LENGTH; i++) {

			 int number = getRandomNumber();

			 char ch = CHAR_LIST.charAt(number);

			 randStr.append(ch);

		 }

		 return randStr.toString();

	 }

	

	 /**

	  * Generates a random number.

	  *

	  */

	 private static int getRandomNumber() {

		 int randomInt = 0;

		 randomInt = RANDOM_GENERATOR.nextInt(CHAR_LIST.length());

		 if (randomInt - 1 == -1) {

			 return randomInt;

		 } else {

			 return randomInt - 1;

		 }

	 }

	

	 public enum HTTP_METHOD

	 {

		 /**
		  * toString returns the verb text, which becomes the first part of the signature base
		  * string.
		  */
		 METHOD_GET("GET"),METHOD_POST("POST");

		 private String text;

		 HTTP_METHOD(String text)

		 {

			 this.text = text;

		 }

		 @Override

		 public String toString()

		 {

			 return text;

		 }

	 }


}
