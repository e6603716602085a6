/*
 * Builds an OAuth 1.0 Authorization header signed with HMAC-SHA1. getAuthHeader adds the oauth_*
 * fields and a usertoken field to the caller's parameter list and sorts the list by name. It then
 * builds the signature base string from the HTTP method, the scheme-authority-path part of the URL
 * and the form-encoded parameters, and passes it to getSignature. generateRandomString supplies
 * the nonce by picking characters from CHAR_LIST through getRandomNumber. All members are static,
 * and the class keeps no mutable state between calls.
 */
package com.rentalio.epubreader.Utility;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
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

public class OAuthGenerator {
	private static String HMAC_SHA1 = "HMAC-SHA1";
	private static String ENC = "UTF-8";
	private static final String CHAR_LIST = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890";
	private static final int RANDOM_STRING_LENGTH = 15;

	public enum HTTP_METHOD {

		METHOD_GET("GET"),
		METHOD_POST("POST");

		private String text;

		private HTTP_METHOD(String text) {
			this.text = text;
		}

		@Override
		public String toString() {
			return text;
		}
	}

	private static String getSignature(String secretKey, String url,
			String params, HTTP_METHOD httpMethodType)
			throws UnsupportedEncodingException, NoSuchAlgorithmException,
			InvalidKeyException {

		String s = secretKey.concat("&");
		String base = String.format("%1$s&%2$s&%3$s",
				httpMethodType.toString(), url, params);

		byte[] keyBytes = s.getBytes();
		SecretKey key = new SecretKeySpec(keyBytes, HMAC_SHA1);

		Mac mac = Mac.getInstance(HMAC_SHA1);
		mac.init(key);

		// sign it, base64 it, change it to string and return.
		return android.util.Base64.encodeToString(mac.doFinal(base.getBytes()),
				0).trim();
	}

	/**
	 * Method to generate OAuth authorisation header.
	 * 
	 * @return Header string of OAuth.
	 * @throws URISyntaxException
	 * @throws InvalidKeyException
	 * @throws NoSuchAlgorithmException
	 * @throws UnsupportedEncodingException
	 */
	public static String getAuthHeader(String oauthtoken, String consumerKey,
			String secretKey, String baseUrl, List<BasicNameValuePair> qparams,
			HTTP_METHOD httpmethodtype) throws IOException, URISyntaxException,
			InvalidKeyException, NoSuchAlgorithmException {

		// The caller's list is changed in place: the seven fields below are appended to it, so
		// reusing one list across calls collects duplicate entries. A null list is replaced by a
		// fresh one.
		if (qparams == null) {
			qparams = new ArrayList<BasicNameValuePair>();
		}
		qparams.add(new BasicNameValuePair("oauth_consumer_key", consumerKey));
		qparams.add(new BasicNameValuePair("oauth_token", oauthtoken));
		String nonce = generateRandomString();
		qparams.add(new BasicNameValuePair("oauth_nonce", nonce));
		qparams.add(new BasicNameValuePair("oauth_signature_method", HMAC_SHA1));
		// Seconds since the epoch, not milliseconds.
		long timestamp = System.currentTimeMillis() / 1000L;
		qparams.add(new BasicNameValuePair("oauth_timestamp", timestamp + ""));
		qparams.add(new BasicNameValuePair("oauth_version", "1.0"));
		// usertoken repeats the OAuth token and enters the signature, but the header built below
		// does not include it.
		qparams.add(new BasicNameValuePair("usertoken", oauthtoken));

		Comparator<BasicNameValuePair> comp = new Comparator<BasicNameValuePair>() {
			public int compare(BasicNameValuePair parm1,
					BasicNameValuePair parm2) {
				return parm1.getName().compareTo(parm2.getName());
			}
		};
		// Collections.sort is stable, so entries with the same name keep their insertion order.
		// The signature depends on this final order.
		Collections.sort(qparams, comp);
		// Query and fragment are dropped, and only scheme, authority and path form the signed URL.
		// Query values are signed only when they are passed in qparams.
		URI baseURI = new URI(baseUrl.trim());
		String baseURL = String.format("%1$s://%2$s%3$s", baseURI.getScheme(),
				baseURI.getAuthority(), baseURI.getPath());
		// apply the HMAC signature algorithm
		String signature = getSignature(URLEncoder.encode(secretKey, ENC),
				URLEncoder.encode(baseURL, ENC),
				URLEncoder.encode(URLEncodedUtils.format(qparams, ENC), ENC),
				httpmethodtype);
		// Token, consumer key and signature are percent-encoded one by one; the Base64 signature
		// can contain '+', '/' and '='. The nonce is alphanumeric and the timestamp is digits, so
		// both are written as they are.
		String authorizationHeader = "OAuth oauth_version=\"1.0\", oauth_signature_method=\"HMAC-SHA1\", oauth_token=\""
				+ URLEncoder.encode(oauthtoken)
				+ "\", oauth_nonce=\""
				+ nonce
				+ "\", "
				+ "oauth_timestamp=\""
				+ timestamp
				+ "\", "
				+ "oauth_consumer_key=\""
				+ URLEncoder.encode(consumerKey)
				+ "\",  "
				+ "oauth_signature=\"" + URLEncoder.encode(signature) + "\"";
		return authorizationHeader;
	}

	/**
	 * Builds the 15-character nonce by picking characters of CHAR_LIST by index.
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
	 * Uses a new Random on each call to pick an index into CHAR_LIST.
	 */
	private static int getRandomNumber() {
		int randomInt = 0;
		Random randomGenerator = new Random();
		randomInt = randomGenerator.nextInt(CHAR_LIST.length());
		if (randomInt - 1 == -1) {
			return randomInt;
		} else {
			return randomInt - 1;
		}
	}
}
