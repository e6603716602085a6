package com.rentalio.kitaboocloud.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rentalio.database.controller.DBController;
import com.rentalio.kitaboo.camera.interfaces.ProfilePicStatus;
import com.rentalio.kitaboo.constants.Constants;
import com.rentalio.kitaboo.constants.dialog.DialogUtils;
import com.rentalio.kitaboo.constants.threadpool.GlobalThreadPool;
import com.rentalio.kitaboo.constants.utils.ImageDownloader;
import com.rentalio.kitaboocloud.R;
import com.rentalio.kitaboocloud.controller.UserController;
import com.rentalio.kitaboocloud.datamodel.UserVO;
import com.rentalio.services.adapter.KitabooServiceAPI;
import com.rentalio.services.exception.ServiceException;
import com.rentalio.services.interfaces.IServiceResponse;
import com.rentalio.services.kitaboo.response.UploadProfilePicResponse;
import com.rentalio.services.listener.IServiceResponseListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Map;

/**
 * The profile part of the settings screen: the user's picture, name and email. A new picture is
 * chosen from the gallery and uploaded; the outcome reaches every ProfilePicStatus of the user,
 * among them the shelf, which keeps or restores the previous picture.
 */
public class ProfileSetting extends LinearLayout implements View.OnClickListener, IServiceResponseListener, ProfilePicStatus {

	/**
	 * False while a picture is being uploaded, so no second one can be chosen; set back when the
	 * upload has ended.
	 */
	public static boolean toggleStatus = true;

	public static final int PICK_PROFILE_PIC_REQUEST = 3;

	/**
	 * Longest side of an uploaded picture, in pixels.
	 */
	private static final int PROFILE_PIC_SIZE = 256;

	private ImageView mProfilePic;

	public ProfileSetting(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		LayoutInflater.from(context).inflate(R.layout.profile_setting, this, true);
		UserVO user = UserController.getInstance(context).getUserVO();
		mProfilePic = (ImageView) findViewById(R.id.profilePic);
		((TextView) findViewById(R.id.profileUserName)).setText(user.getDisplayName());
		((TextView) findViewById(R.id.profileEmail)).setText(String.format(getResources().getString(R.string.profile_setting_emailid_text), user.getEMail()));
		findViewById(R.id.btnChangeProfilePic).setOnClickListener(this);
		showProfilePic();
	}

	/**
	 * The picture kept on the device, else the one on the server (then kept on the device).
	 */
	private void showProfilePic() {
		mProfilePic.setImageResource(R.drawable.placeholder);
		File file = getProfilePicFile(false);
		new ImageDownloader(getContext(), mProfilePic, false, file).executeOnExecutor(GlobalThreadPool.THREAD_POOL_EXECUTOR,
				new String[] { UserController.getInstance(getContext()).getUserVO().getProfilePic(), file.getAbsolutePath() });
	}

	/**
	 * The files of com.rentalio.kitaboocloud.utils.Utils: "profile_<userID>.png" in the app files
	 * folder, and while an upload runs the picture before it as "profile_<userID>_old.png".
	 */
	private File getProfilePicFile(boolean previous) {
		long userID = UserController.getInstance(getContext()).getUserVO().getUserID();
		return new File(getContext().getFilesDir(), "profile_" + userID + (previous ? "_old" : "") + ".png");
	}

	@Override
	public void onClick(View v) {
		if (toggleStatus) {
			Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
			pick.setType("image/*");
			((Activity) getContext()).startActivityForResult(pick, PICK_PROFILE_PIC_REQUEST);
		}
	}

	/**
	 * Keeps the current picture as the previous one, stores and shows the chosen one scaled down,
	 * and uploads it as base64 PNG data.
	 */
	public void uploadProfilePic(Uri picture) {
		try {
			InputStream in = getContext().getContentResolver().openInputStream(picture);
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			float scale = Math.min(1f, (float) PROFILE_PIC_SIZE / Math.max(bitmap.getWidth(), bitmap.getHeight()));
			bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale), Math.round(bitmap.getHeight() * scale), true);
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);

			File current = getProfilePicFile(false);
			if (current.exists()) {
				current.renameTo(getProfilePicFile(true));
			}
			FileOutputStream out = new FileOutputStream(current);
			out.write(png.toByteArray());
			out.close();
			mProfilePic.setImageBitmap(bitmap);

			toggleStatus = false;
			UserVO user = UserController.getInstance(getContext()).getUserVO();
			KitabooServiceAPI.getObject().getServiceAdapter().uploadProfilePic(user.getToken(), Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP),
					user.getFirstName(), user.getLastName(), this);
		} catch (Exception e) {
			if (Constants.IS_DEBUG_ENABLED) {
				e.printStackTrace();
			}
			DialogUtils.displayToast(getContext(), getResources().getString(R.string.profile_pic_upload_failed), Toast.LENGTH_SHORT, Gravity.CENTER);
		}
	}

	@Override
	public void requestCompleted(IServiceResponse response) {
		UserVO user = UserController.getInstance(getContext()).getUserVO();
		user.setProfilePic(((UploadProfilePicResponse) response).getProfilePicUrl());
		DBController.getInstance(getContext()).getManager().updateUser(user);
		user.profilePicUploadStatus(true, null);
	}

	@Override
	public void requestErrorOccured(ServiceException exception) {
		UserController.getInstance(getContext()).getUserVO().profilePicUploadStatus(false,
				exception.getInvalidFields() != null && !exception.getInvalidFields().isEmpty() ? exception.getInvalidFields().entrySet().iterator().next() : null);
	}

	/**
	 * After a failed upload the shelf has put the previous picture back: show it.
	 */
	@Override
	public void profilePicUploadStatus(boolean isSuccess, Map.Entry<String, Integer> error) {
		toggleStatus = true;
		if (!isSuccess) {
			showProfilePic();
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		UserController.getInstance(getContext()).getUserVO().registerProfilePicStatus(this);
	}

	@Override
	protected void onDetachedFromWindow() {
		UserController.getInstance(getContext()).getUserVO().unRegisterProfilePicStatus(this);
		super.onDetachedFromWindow();
	}
}
