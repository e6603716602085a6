/*
 * Carries the outcome of the book-classes fetch. While the class list is being set, it marks each
 * student whose ID appears in that class's share or receive ID list. Callers check isSuccess, then
 * read the classes with their students already flagged, or else the error.
 */
package com.rentalio.epubreader.service.response;

import com.rentalio.epubreader.datamodel.UserClassVO;
import com.rentalio.epubreader.datamodel.UserVO;
import com.rentalio.epubreader.service.ServiceException;
import com.rentalio.epubreader.service.interfaces.IServiceResponse;

import java.util.ArrayList;

public class FetchbookClassesServieResponse implements IServiceResponse {

	private boolean isSuccess = false;
	private ArrayList<UserClassVO> _classesList;
	private ServiceException _errorMessage;

	public String getResponseRequestType() {
		return "FETCHBOOKCLASSES";
	}

	public ArrayList<UserClassVO> getClassesList() {
		return _classesList;
	}

	public void setClassesList(ArrayList<UserClassVO> resourceSearchList) {
		_classesList = resourceSearchList;
		// Null or empty input is stored as is and no marking happens. Every student of each class
		// is compared against both ID lists, and a match sets the highlight flag to true: student
		// 7 with share IDs [3, 7] is flagged. Nothing here sets the flag back to false.
		if (resourceSearchList != null && resourceSearchList.isEmpty() == false) {
			for (int index = 0; index < resourceSearchList.size(); index++) {
				UserClassVO classData = resourceSearchList.get(index);

				for (UserVO iuser : classData.getStudentList()) {

					for (int id : classData.getShareUserList()) {
						if (id == iuser.getUserID()) {
							iuser.sethighlightRecieveWithUser(true);
						}
					}

					for (int id : classData.getRecieveUserList()) {
						if (id == iuser.getUserID()) {
							iuser.sethighlightRecieveWithUser(true);
						}
					}
				}

			}
		}
	}

	@Override
	public boolean isSuccess() {
		return isSuccess;
	}

	public void setSuccess(boolean isSuccess) {
		this.isSuccess = isSuccess;

	}

	@Override
	public ServiceException getErrorMessage() {
		return _errorMessage;
	}

	public void setErrorMessage(ServiceException errorMessage) {
		_errorMessage = errorMessage;
	}
}
