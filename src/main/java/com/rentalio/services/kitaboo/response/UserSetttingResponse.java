/*
 * Holds the result of a user setting request: a UserSettingVO, a JSONArray of pen colours, a
 * success flag that the constructor sets to false, and an optional error. Each value is stored and
 * returned as given, with no copying or checks, so the settings object and pen colours stay null
 * until their setters run.
 */
package com.rentalio.services.kitaboo.response;

import com.rentalio.kitaboo.constants.Constants;
import com.rentalio.kitaboocloud.datamodel.UserSettingVO;
import com.rentalio.services.exception.ServiceException;
import com.rentalio.services.interfaces.IServiceResponse;

import org.json.JSONArray;

/*
 * This is response class for User Setting api
 */

public class UserSetttingResponse implements IServiceResponse {

    private boolean isSuccess;
    private UserSettingVO _settingVO;
    private ServiceException _errormessage;
    /**
     * Null until setPenColors is called; the getter returns the same JSONArray, so changes to it
     * show up in later reads.
     */
    private JSONArray penColors;
    public UserSetttingResponse() {
        isSuccess = false;
    }

    public JSONArray getPenColors() {
		return penColors;
	}

	public void setPenColors(JSONArray penColors) {
		this.penColors = penColors;
	}

	@Override
    public Constants.SERVICETYPES getResponseRequestType() {
        // Fixed tag for the user setting request, whatever the object's state.
        return Constants.SERVICETYPES.USER_SETTING_REQUEST ;
    }

    public UserSettingVO getSettingVO() {
        return _settingVO;
    }

    /**
     * Stores the reference, so later changes to the passed object are visible through
     * getSettingVO.
     */
    public void setSettingVO(UserSettingVO _settingVO) {
        this._settingVO = _settingVO;
    }

    @Override
    public boolean isSuccess() {
        return this.isSuccess;
    }

    public void setSuccess(final boolean isSuccess){
        this.isSuccess = isSuccess;
    }

    @Override
    public ServiceException getErrorMessage() {
        return _errormessage;
    }

    public void setErrorMessage(final ServiceException error){
        _errormessage = error;
    }

}
