/*
 * Shows a dialog that collects an access code and sends it, with the user's token, to the service
 * adapter's access-code validator, registering itself as the response listener. The Go button is
 * enabled only while the field holds text that does not start with a space. A successful response
 * passes the typed code to the registered AccessCodeListner. When a request fails with the
 * session-expiry code, the dialog either shows a session-expired toast (auto log-off on) or
 * refreshes the token and resends the same code; other errors show a mapped or default message and
 * re-enable Go.
 */
package com.rentalio.kitaboocloud.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rentalio.database.controller.DBController;
import com.rentalio.kitaboo.constants.Constants;
import com.rentalio.kitaboo.constants.ShelfUIConstants;
import com.rentalio.kitaboo.constants.dialog.DialogUtils;
import com.rentalio.kitaboo.constants.enums.KitabooBookShelfType;
import com.rentalio.kitaboo.constants.utils.Utils;
import com.rentalio.kitaboo.iconify.Typefaces;
import com.rentalio.kitaboocloud.R;
import com.rentalio.kitaboocloud.controller.UserController;
import com.rentalio.services.adapter.KitabooServiceAPI;
import com.rentalio.services.exception.ServiceException;
import com.rentalio.services.interfaces.IServiceResponse;
import com.rentalio.services.kitaboo.response.AccessCodeServiceResponse;
import com.rentalio.services.kitaboo.response.RefreshUserTokenResponse;
import com.rentalio.services.listener.IServiceResponseListener;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Iterator;
import java.util.Map;

public class AccessCodeDialog extends Dialog implements View.OnClickListener, IServiceResponseListener {
	private EditText _edtAccessCode;
    private LinearLayout _accessCodeContainer, _accessLayout;
    private RelativeLayout _accesskeylayout;
	private Context _context;
	/**
	 * Receives the typed code after a successful validation; when it is null, success goes
	 * unreported.
	 */
	AccessCodeListner _callback;
    private TextView _btnGo,mClose;
    private ImageView _imgLogo;
     TextView _txtCancel;

	public AccessCodeDialog(Context context, int theme) {
			super(context, theme);
			_context = context;
		setContentView(R.layout.accesscodedialog);
			// Rounded white window background: the eight radii are x/y pairs for the four corners,
			// and the 2 px border takes the reader icon colour from user settings.
			getWindow().setBackgroundDrawable(Utils.getRectAngleDrawable(Color.WHITE, new float[] {20,20,20,20,20,20,20,20},2,Color.parseColor(UserController.getInstance(_context).getUserSettings().get_reader_icon_color())));
			initView();
			// Attached after initView because _edtAccessCode is only looked up there.
			_edtAccessCode.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (s.length() > 0) {
                        _btnGo.setEnabled(true);
                        _btnGo.setAlpha(1.0f);
                        _edtAccessCode.setError(null);
                    } else {
                        _btnGo.setEnabled(false);
                        _btnGo.setAlpha(0.5f);
                    }
                    // A leading space clears the field; setText("") fires this callback again with
                    // length 0, so Go stays disabled and nothing is left in the box.
                    if (s.length() > 0 && s.subSequence(0,1).toString().equalsIgnoreCase(" ")) {
                        _btnGo.setEnabled(false);
                        _btnGo.setAlpha(0.5f);
                        _edtAccessCode.setText("");
                    }
                }

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {

				}
			});
	}

	private void initView() {
        // One typeface, loaded from the font file named in resources, is used for both the Go and
        // close glyphs.
        android.graphics.Typeface typeFace = Typefaces.get(getContext(), getContext().getResources().getString(R.string.kitaboo_font_file_name));
		_edtAccessCode = (EditText) findViewById(R.id.accesscodeedt);
		_accessCodeContainer = (LinearLayout) findViewById(R.id.accessCodeContainer);
        _accesskeylayout = (RelativeLayout)findViewById(R.id.accesskeylayout);
        _accesskeylayout.getBackground().setColorFilter(ShelfUIConstants.SHELF_ACCESS_CODE_BACKGROUND_COLOR, PorterDuff.Mode.SRC_ATOP);
        _btnGo = (TextView) findViewById(R.id.btngo);
        mClose = (TextView) findViewById(R.id.txtClose);
        mClose.setTypeface(typeFace);
        _btnGo.setAllCaps(false);

        _btnGo.setTypeface(typeFace);
        _btnGo.setAllCaps(false);
        _btnGo.setText(ShelfUIConstants.SHELF_GO_IC_ENABLE_TEXT);
        _btnGo.setTextColor(Color.parseColor(UserController.getInstance(_context).getUserSettings().getLoginButtonBackground()));
        // Go starts disabled at half opacity, matching the empty-field state set by the watcher.
        _btnGo.setEnabled(false);
        _btnGo.setAlpha(0.5f);
        _btnGo.setOnClickListener(this);

        mClose.setTypeface(typeFace);
        mClose.setOnClickListener(this);
        _accessLayout = (LinearLayout) findViewById(R.id.accesscode_dailog);
        _imgLogo = (ImageView) findViewById(R.id.imglogo);
		_btnGo.setOnClickListener(this);
        // The field's own background is removed so the rounded container drawable below gives the
        // input its look.
        _edtAccessCode.setBackgroundDrawable(null);
        _accesskeylayout.setBackgroundDrawable(Utils.getRectAngleDrawable(
                Color.parseColor(UserController.getInstance(_context).getUserSettings().getLoginInputColor()),
                new float[] {10,10,10,10,10,10,10,10},
                2,
                Color.parseColor(UserController.getInstance(_context).getUserSettings().getLoginInputBorderColor())
        ));

    // Reflection points the private cursor drawable field at R.drawable.cursor; if the field is
    // absent or not accessible, the exception is swallowed and the default cursor stays.
    try {
        Field f = TextView.class.getDeclaredField("mCursorDrawableRes");
        f.setAccessible(true);
        f.set(_edtAccessCode, R.drawable.cursor);
    } catch (Exception e) {

    }
        setParams();
        setBookShelfLogo();
    }

    private void setBookShelfLogo () {
        try {
            // The resource flag chooses the bundled logo; otherwise a per-user PNG in the
            // thumbnail cache is tried.
            if (_context.getResources().getBoolean(R.bool.isLogoConstant)) {
                _imgLogo.setImageResource(R.drawable.logo);
            } else {

                // Writes the shared static Constants.CLIENT_LOGO_PATH, e.g. ALLBOOKROOTPATH +
                // "thumbnailcache/" + prefix + userID + ".png", so other code reading it sees this
                // user's path.
                Constants.CLIENT_LOGO_PATH = Constants.ALLBOOKROOTPATH + "thumbnailcache"+ File.separator+Constants.CLIENT_LOGO_PATH_PREFIX +UserController.getInstance(_context).getUserVO().getUserID() + ".png";

                File file = new File(Constants.CLIENT_LOGO_PATH);
                // No cached file falls back to the bundled logo.
                if (file.exists()) {
                    Bitmap bmp = BitmapFactory.decodeFile(file.getAbsolutePath());
                    _imgLogo.setImageBitmap(bmp);
                } else {
                    _imgLogo.setImageResource(R.drawable.logo);
                }
            }
        } catch (Exception e) {
            // Any failure here is printed only in debug builds and leaves the image as the layout
            // defined it.
            if(Constants.IS_DEBUG_ENABLED) {
                e.printStackTrace();
            }
        }
    }

    public void setParams(){
        // The user agent of a throwaway WebView contains "Mobile" on phone-class devices; it gates
        // the book-collection branch below.
        String ua = new WebView(_context).getSettings().getUserAgentString();

        if (ua.contains("Mobile")) {

        }
        // The default "" matches neither shelf type, so the layout keeps its XML size.
        String strBookShelfType= Utils.getSharedPreferenceStringValue(_context, "myPrefs", Constants.BOOKSHELF_TYPE, "");
        if (strBookShelfType.equalsIgnoreCase(KitabooBookShelfType.MOBILE.toString())) {
            ViewGroup.LayoutParams params = _accessLayout.getLayoutParams();
            // Portrait uses the width and landscape the height, so the dialog takes the same short
            // screen side minus 48 px after rotation, e.g. 1080 x 1920 gives 1032 in both
            // orientations.
            if(_context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                params.width = _context.getResources().getDisplayMetrics().widthPixels -48;
            }else {
                params.width = _context.getResources().getDisplayMetrics().heightPixels -48;
            }
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            _accessLayout.setLayoutParams(params);
        }else if (ua.contains("Mobile") && strBookShelfType.equalsIgnoreCase(KitabooBookShelfType.BOOK_COLLECTION.toString())) {
            ViewGroup.LayoutParams params = _accessLayout.getLayoutParams();
            if(_context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                params.width = _context.getResources().getDisplayMetrics().widthPixels -48;
            }else {
                params.width = _context.getResources().getDisplayMetrics().heightPixels -48;
            }
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            _accessLayout.setLayoutParams(params);
        }
    }

	public void setListner(AccessCodeListner callback){
		_callback = callback;
	}

	/**
	 * Returns the inserted characters with every whitespace character removed, e.g. pasting "ab c"
	 * inserts "abc".
	 */
	InputFilter filter = new InputFilter() {
		boolean canEnterSpace = false;

		public CharSequence filter(CharSequence source, int start, int end,
								   Spanned dest, int dstart, int dend) {

			if (_edtAccessCode.getText().toString().equals("")) {
				canEnterSpace = false;
			}

			StringBuilder builder = new StringBuilder();

			for (int i = start; i < end; i++) {
				char currentChar = source.charAt(i);

				if (!Character.isWhitespace(currentChar) ) {
					builder.append(currentChar);
				}
			}
			return builder.toString();
		}
	};

	/**
	 * Builds a plain dialog without the access-code layout, views or listeners.
	 */
	public AccessCodeDialog(Context context) {
		super(context);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btngo) {
			clickOnSubmit();
		} else if (id == R.id.txtClose) {
			dismiss();
		}
	}

	private void clickOnSubmit() {

		// An empty field shows the empty-code error and focuses it without sending anything.
		if (_edtAccessCode.getText().length() == 0 ) {
			_edtAccessCode.setError(_context.getResources().getString(R.string.alert_empty_accesscode));
			_edtAccessCode.requestFocus();
		} else{
			if (com.rentalio.kitaboocloud.utils.Utils.checkInternetConnection(_context)) {
                // Go is disabled while the request is pending so another tap cannot send a second
                // validation; the error path re-enables it.
                _btnGo.setEnabled(false);
                KitabooServiceAPI.getObject().getServiceAdapter().accessCodeValidator(_edtAccessCode.getText().toString(),UserController.getInstance(_context).getUserVO().getToken(),this);
			} else {
                // Offline, Go stays usable and only a network-error toast is shown.
                _btnGo.setEnabled(true);
				DialogUtils.displayToast(_context, _context.getResources().getString(R.string.network_error),Toast.LENGTH_LONG, Gravity.CENTER);
			}
		}
	}

    @Override
    public void requestCompleted(IServiceResponse serviceResponse) {
        // Responses are told apart by request type: a token refresh stores the new token and
        // resends the same code.
        if (serviceResponse.getResponseRequestType().equals(Constants.SERVICETYPES.REFRESH_USER_TOKEN)) {
            RefreshUserTokenResponse response = (RefreshUserTokenResponse) serviceResponse;
            DBController.getInstance(_context).getManager().updateUserToken(response.getUserVO());
            KitabooServiceAPI.getObject().getServiceAdapter().accessCodeValidator(_edtAccessCode.getText().toString(),UserController.getInstance(_context).getUserVO().getToken(),this);

        } else {
            AccessCodeServiceResponse response = (AccessCodeServiceResponse) serviceResponse;
            // A response that is not a success changes nothing in the dialog.
            if (response.isSuccess() && _callback != null) {
                _callback.onAcccessCodeSuccess(_edtAccessCode.getText().toString());
            }
        }
    }

    @Override
    public void requestErrorOccured(ServiceException serviceException) {
        // Default message, used unless the error code maps to a non-empty message.
        String strError =_context.getResources().getString(R.string.alert_invalid_accesscode).toString().trim();
        if (serviceException != null && serviceException.getInvalidFields() != null && !serviceException.getInvalidFields().isEmpty()) {
            Iterator<Map.Entry<String, Integer>> serviceIterator = serviceException.getInvalidFields().entrySet().iterator();
            // Only the first invalid-field entry is examined.
            Map.Entry<String, Integer> entry = serviceIterator.next();
            // With auto log-off on, a session expiry only shows a toast and Go stays disabled.
            if (UserController.getInstance(_context).getUserSettings().getIsAutoLogOffEnabled() && entry.getValue() == Constants.SESSION_EXPIRE_ERRORCODE) {
                DialogUtils.displayToast(_context, _context.getResources().getString(R.string.alert_session_expired), Toast.LENGTH_SHORT, Gravity.CENTER);
            } else if (entry.getValue() == Constants.SESSION_EXPIRE_ERRORCODE && !serviceException.getResponseRequestType().equals(Constants.SERVICETYPES.REFRESH_USER_TOKEN)) {
                KitabooServiceAPI.getObject().getServiceAdapter().refreshUserToken(UserController.getInstance(_context).getUserVO().getToken(), serviceException.getResponseRequestType().toString(), this);
            } else {
                if (!TextUtils.isEmpty(Utils.getMessageForError(getContext(), entry.getValue()))) {
                    strError = Utils.getMessageForError(getContext(), entry.getValue());
                }
                DialogUtils.displayToast(_context, strError, Toast.LENGTH_SHORT, Gravity.CENTER);
                _btnGo.setEnabled(true);
            }
        }
    }

    /**
     * Implemented by the caller to act on a code the service accepted.
     */
    public interface AccessCodeListner{
		public void onAcccessCodeSuccess(String code);
	}
}
