package com.rentalio.epubreader.Utility;

import android.content.Context;

import com.rentalio.epubreader.datamodel.UserClassVO;
import com.rentalio.epubreader.service.request.FetchBookClassRequest;
import com.rentalio.epubreader.service.response.FetchbookClassesServieResponse;
import com.rentalio.kitaboo.constants.utils.Utils;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * The epub reader's name for the app's shared helpers. Everything (including READER_ORIENTATION,
 * CUSTOME_URL_TOKEN and jsontoMap) lives in com.rentalio.kitaboo.constants.utils.Utils, so
 * Util.x and Utils.x are the same member.
 */
public class Util extends Utils {

	/**
	 * The classes of the book in a fetchBookClassInfo reply (for example the copy cached by
	 * FetchBookClassRequest), read the way the request reads a fresh reply, for the current user
	 * and book of GlobalDataHolder.
	 */
	public static ArrayList<UserClassVO> getClassesVoList(JSONObject responseData, Context context) {
		GlobalDataHolder holder = GlobalDataHolder.getInstance();
		FetchBookClassRequest request = new FetchBookClassRequest(context, holder.getUserVO().getUserID(),
				holder.getBookVO().getBookId(), holder.getUserVO().getUserToken());
		request.fillData(responseData.toString());
		return ((FetchbookClassesServieResponse) request.getData()).getClassesList();
	}
}
