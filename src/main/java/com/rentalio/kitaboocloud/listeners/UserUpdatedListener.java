/*
 * Callback that UserVO.broadcastUserUpdated calls with the success flag and whether the update
 * came from the service.
 */
package com.rentalio.kitaboocloud.listeners;

public interface UserUpdatedListener {
	public void userUpdated(boolean isSuccess, boolean isFromService);
}
