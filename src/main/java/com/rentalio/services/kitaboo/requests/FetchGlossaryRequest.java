/*
 * Builds and parses a GET request that looks up one word in a glossary dictionary. The constructor
 * picks the production or QA root from a boolean resource, puts the dictionary id and the word in
 * the path, and sends the token in an "x-at" header. fillData stores the success flag and the
 * "xmlData" text in a new FetchGlossaryResponse, which getData returns.
 */
package com.rentalio.services.kitaboo.requests;

import android.content.Context;
import android.text.TextUtils;

import com.rentalio.kitaboo.constants.Constants;
import com.rentalio.services.R;
import com.rentalio.services.client.NewRestClient;
import com.rentalio.services.client.RequestMethod;
import com.rentalio.services.constants.ServiceConstants;
import com.rentalio.services.interfaces.IServiceRequest;
import com.rentalio.services.interfaces.IServiceResponse;
import com.rentalio.services.kitaboo.response.FetchGlossaryResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class FetchGlossaryRequest implements IServiceRequest {

	private Context mContext;

	private FetchGlossaryResponse mGlossaryResponse;

	private NewRestClient mClient;
	
	/**
	 * Used when the caller passes a null or empty dictionary id, since TextUtils.isEmpty is true
	 * for both.
	 */
	private final String DICT_ID = "linuga-portuguesa";
	
	/**
	 * @param dictionaryId glossary id like linuga-portuguesa; the default dictionary is used when empty
	 */
	public FetchGlossaryRequest(Context context,String dictionaryId, String word,
			String token) {
		this.mContext = context;

		if(TextUtils.isEmpty(dictionaryId)){
			dictionaryId = DICT_ID;
		}

		String rqstUrl = "";

		// word url
		if (mContext.getResources().getBoolean(R.bool.isPortoProduction)) {
			rqstUrl = ServiceConstants.SERVICE_GLOSSARY_PRODUCTION_ROOT
					+ String.format(
							"reading/cid/1/acid/18/raid/3/dictionary/%1$s/%2$s",dictionaryId, word);
		} else {
			rqstUrl = ServiceConstants.SERVICE_GLOSSARY_QA_ROOT
					+ String.format(
							"reading/cid/1/acid/18/raid/3/dictionary/%1$s/%2$s",dictionaryId, word);
		}

		mClient = new NewRestClient(rqstUrl, mContext);
		mClient.addHeader("x-at", token);
	}

	@Override
	public NewRestClient getClient() {
		return mClient;
	}

	@Override
	public Constants.SERVICETYPES getRequestType() {
		return Constants.SERVICETYPES.FETCH_GLOSSARY;
	}

	@Override
	public RequestMethod getRequestMethod() {
		return RequestMethod.GET;
	}

	@Override
	public boolean isRequestSuccessful(String response) {

		// Creating JSON Parser instance
		JSONObject jObj = null;
		boolean responseCode = false;

		try {
			jObj = new JSONObject(response);
			responseCode = jObj.getString("responseCode")
					.equalsIgnoreCase("200");

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return responseCode;
	}

	@Override
	public boolean canRedirect() {
		return false;
	}

	@Override
	public void updateRedirectionUrl() {

	}

	@Override
	public void fillData(String data) {

		// getData returns null until this runs, because only this method assigns the response.
		mGlossaryResponse = new FetchGlossaryResponse();

		JSONObject mainObject = null;

		try {
			mainObject = new JSONObject(data);

			mGlossaryResponse
					.setSuccess(mainObject
							.getString("responseCode")
							.equalsIgnoreCase("200"));

			// If "responseCode" is missing, the exception comes before this line, so nothing is
			// set. If only "xmlData" is missing, success is already set but the HTML stays unset.
			String htmlData = mainObject.getString("xmlData");

			mGlossaryResponse.setHtmlData(htmlData);

		} catch (JSONException e1) {

			e1.printStackTrace();
		}

	}

	@Override
	public IServiceResponse getData() {
		return mGlossaryResponse;
	}

	@Override
	public void fillError(String errordata) {

	}

}
