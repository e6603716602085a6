package com.rentalio.kitaboo.camera.interfaces;

import java.util.Map;

/**
 * Told when a profile picture upload ends. On failure, error is the first invalidFields entry of
 * the server reply (field name and code), or null.
 */
public interface ProfilePicStatus {

	public void profilePicUploadStatus(boolean isSuccess, Map.Entry<String, Integer> error);

}
