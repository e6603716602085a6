/*
 * Wraps a PopupWindow shown under a login button with the user's name and sign-out,
 * profile-setting and help buttons. initView must run before setData, showHidePopup or dismiss,
 * because it creates the popup and its views. showHidePopup toggles the popup and positions it
 * relative to the login button passed to setData. Sign-out closes the popup and asks for
 * confirmation with this object as handler; a positive answer logs the current user out in the
 * database and then calls SignOutListner.onSignOut. Help closes the popup and calls onHelp, and
 * profile settings opens SettingActivity.
 */
package com.rentalio.kitaboocloud.dialogs;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.rentalio.database.controller.DBController;
import com.rentalio.kitaboo.constants.Constants;
import com.rentalio.kitaboo.constants.dialog.DialogUtils;
import com.rentalio.kitaboo.constants.enums.KitabooBookShelfType;
import com.rentalio.kitaboo.constants.listener.OnDialogYesNoActionListner;
import com.rentalio.kitaboo.constants.utils.Utils;
import com.rentalio.kitaboocloud.R;
import com.rentalio.kitaboocloud.SettingActivity;
import com.rentalio.kitaboocloud.controller.UserController;

public class SignoutDialog implements View.OnClickListener ,OnDialogYesNoActionListner {

	private PopupWindow _signOutPopup;
	private SignOutListner _listner;
	private View _mView;
	private View _btnLogin;
	private TextView _txtusername;
	private Button _btnsignout, _btnprofilesetting, _btnHelp;
	private Context _mContext;
	private ImageView _imgPointer;
	int widhth =100;
	private String selectedFilter;
	public  SignoutDialog(Context context) {
		_mContext = context;

	}

	public void setwidth(int width){
		this.widhth = width;
	}
	
	public void setOnSignOut(SignOutListner listner){
		_listner = listner;
	}

	public void initView() {

		LayoutInflater layoutInflater = (LayoutInflater) _mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		_mView = layoutInflater.inflate(R.layout.userlogout_popup, null);
		final float scale = _mContext.getResources().getDisplayMetrics().density;
		// The popup width is 262 dp converted to pixels, e.g. 524 px at density 2.0.
		int pixels = (int) (262 * scale);
		_signOutPopup = new PopupWindow(_mView, pixels, LayoutParams.WRAP_CONTENT);
		_signOutPopup.setContentView(_mView);
		_txtusername = (TextView) _mView.findViewById(R.id.txtusername);
		_btnsignout = (Button) _mView.findViewById(R.id.btnsignout);
		_btnsignout.setBackgroundColor(_mContext.getResources().getColor(R.color.signOutButtonBackground));
		_btnsignout.setOnClickListener(this);

		_btnprofilesetting = (Button) _mView.findViewById(R.id.btnprofilesetting);

		_btnHelp = (Button) _mView.findViewById(R.id.btnhelp);
		_btnHelp.setBackgroundColor(_mContext.getResources().getColor(R.color.helpButtonButtonBackground));
		_imgPointer = (ImageView) _mView.findViewById(R.id.imgPointer);
		_btnHelp.setOnClickListener(this);
		_btnprofilesetting.setOnClickListener(this);
		// Shown unless the show_profile_setting resource is false.
		_btnprofilesetting.setVisibility(isVisible(View.VISIBLE));
		_signOutPopup.setOutsideTouchable(true);
		_signOutPopup.setFocusable(true);
		// A background drawable is set so the outside-touchable popup closes on touches outside
		// it.
		_signOutPopup.setBackgroundDrawable(new BitmapDrawable());
		applySetting();
	}

    private void applySetting (){
        // The help button is hidden by resource flag; if it is still visible, a mobile shelf type
        // shows it disabled at half opacity.
        if (!_mContext.getResources().getBoolean(R.bool.isHelpvisible)) {
            _btnHelp.setVisibility(View.GONE);
        }
		if (_btnHelp.getVisibility() == View.VISIBLE) {
			String strBookShelfType= Utils.getSharedPreferenceStringValue(_mContext, "myPrefs", Constants.BOOKSHELF_TYPE, "");
			if (strBookShelfType.equalsIgnoreCase(KitabooBookShelfType.MOBILE.toString())) {
				_btnHelp.setEnabled(false);
				_btnHelp.setAlpha(0.5f);
			} else {
				_btnHelp.setEnabled(true);
				_btnHelp.setAlpha(1.0f);
			}

		}

    }

	/**
	 * Returns GONE when profile settings are turned off in resources, otherwise the state passed
	 * in.
	 */
	private int isVisible(int visibleState){
		if (!_mContext.getResources().getBoolean(R.bool.show_profile_setting)) {
			visibleState = View.GONE;
		}
		return visibleState;
	}
	/**
	 * The login button stored here supplies the measured width used to place the popup.
	 */
	public void setData(View loginbtn,String data) {
		_btnLogin = loginbtn;
		_txtusername.setText("" + data);
	}
	
	/**
	 * Returns true when this call showed the popup and false when it closed it.
	 */
	public boolean showHidePopup(View btn) {
		boolean canShow = false;
		if (_signOutPopup.isShowing()) {
			_signOutPopup.dismiss();
			canShow = false;
		} else {
			final float scale = _mContext.getResources().getDisplayMetrics().density;
			// Shifts left by 252 dp less the login button's width and up by 10 dp, e.g. density 2
			// with a 100 px button gives offsets -404 and -20.
			int xPos = (int) (252 * scale)-_btnLogin.getMeasuredWidth() ;
			int yPos = (int) (10 * scale);
			_signOutPopup.showAsDropDown(btn,-xPos , -yPos);
			canShow = true;
		}

		return canShow;
	}

	public String getselectedItem() {
		return selectedFilter;
	}

	public void onClick(View v) {

		// The popup is closed before the yes/no alert opens; the alert's answer arrives in
		// onPostiveClick or onNegativeClick.
		if (v.getId() == R.id.btnsignout) {
			dismiss();
			DialogUtils.showYesNoAlert(v, _mContext,_mContext.getResources().getString(R.string.alert_signout_title), _mContext.getResources().getString(R.string.alert_signout_message),this);
		} else if (v.getId() == R.id.btnprofilesetting) {
			_mContext.startActivity(new Intent(_mContext, SettingActivity.class));
			dismiss();
		} else if (v.getId() == R.id.btnhelp) {
			dismiss();
			if (_listner != null) {
				_listner.onHelp();
			}
		}
	}
	public void dismiss(){
		_signOutPopup.dismiss();
	}
	
	/**
	 * Safe to call before initView: reports false while no popup exists.
	 */
	public boolean isShowing(){
		boolean isShowing = false;
		if (_signOutPopup != null) {
			isShowing = _signOutPopup.isShowing();
		}
		return isShowing;
	}

	public interface SignOutListner{
        public void onSignOut();
        public void onHelp();
    }

	@Override
	public void onPostiveClick(Object o) {
		
		// Logs out the current user's row by ID before telling the listener, so the listener runs
		// after the stored login is cleared.
		DBController.getInstance(_mContext).getManager().logoutUserByID(UserController.getInstance(_mContext).getUserVO().getUserID());
		if (_listner != null) {
			_listner.onSignOut();
		}
	}

	/**
	 * Declining needs no action because the popup was already closed before the alert.
	 */
	@Override
	public void onNegativeClick(Object o) {
		
		
	}

}
