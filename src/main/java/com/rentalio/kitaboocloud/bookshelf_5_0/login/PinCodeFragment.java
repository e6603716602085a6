package com.rentalio.kitaboocloud.bookshelf_5_0.login;

/**
 * The sign-in page of the PIN-code login screen (R.bool.pincode_login_enable): the same sign-in
 * form and call as {@link SignFragment}.
 */
public class PinCodeFragment extends SignFragment {
}
