package com.rentalio.services.kitaboo.requests;

import android.content.Context;

import com.rentalio.database.datamodel.LinkVO;
import com.rentalio.database.datamodel.PentoolVO;
import com.rentalio.kitaboo.constants.utils.Utils;
import com.rentalio.services.constants.ServiceConstants;

import java.util.ArrayList;

/**
 * Posts the teacher's review marks of a book after some were deleted: the same body as
 * SaveTeacherAnnotationsRequest, where the deleted items have status "DELETE". The items carry their
 * server ids, so the URL names only the book.
 */
public class RemoveCollaborationDataRequest extends SaveTeacherAnnotationsRequest
{
	public RemoveCollaborationDataRequest(Context context, long bookID, String userToken,
			ArrayList<PentoolVO> pentoolVOList, ArrayList<LinkVO> linkVOList)
	{
		super(context, ServiceConstants.SERVICE_SERVER_ROOT +
				String.format("services/api/reader/collab/%1$s/ANDROID/%2$s/removeCollabData",
				Utils.getDeviceId(context), bookID), userToken, pentoolVOList, linkVOList);
	}
}
