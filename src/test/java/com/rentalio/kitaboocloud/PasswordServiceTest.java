package com.rentalio.kitaboocloud;

import static com.rentalio.kitaboocloud.AppDriver.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.rentalio.TestSupport;
import com.rentalio.services.adapter.KitabooServiceAPI;
import com.rentalio.services.exception.ServiceException;
import com.rentalio.services.interfaces.IServiceResponse;
import com.rentalio.services.kitaboo.response.ForgotPasswordResponse;
import com.rentalio.services.listener.IServiceResponseListener;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Forgot and reset password. No screen of the app offers them (the login form has no link), so
 * they are tried through the app's service calls: the forgot-password page the server names, and
 * a reset, after which the old password no longer signs in.
 */
@RunWith(RobolectricTestRunner.class)
public class PasswordServiceTest {

	/** The answer of a service call: the response, or the error's first code. */
	private static Object call(java.util.function.Consumer<IServiceResponseListener> request) throws Exception {
		final Object[] answer = new Object[1];
		request.accept(new IServiceResponseListener() {
			@Override
			public void requestCompleted(IServiceResponse response) {
				answer[0] = response;
			}

			@Override
			public void requestErrorOccured(ServiceException exception) {
				answer[0] = exception.getInvalidFields().values().iterator().next();
			}
		});
		idleUntil("the server's answer", () -> answer[0] != null);
		return answer[0];
	}

	@Before
	public void setUp() throws Exception {
		TestSupport.resetSingletons();
		AppDriver.startServer();
	}

	@Test
	public void forgotPasswordPageAndResetReachTheServer() throws Exception {
		ForgotPasswordResponse forgot = (ForgotPasswordResponse) call(listener -> KitabooServiceAPI.getObject().getServiceAdapter().fetchForgotPasswordWebURL(1, listener));
		try (InputStream page = new URL(forgot.getForgotUrl()).openStream()) {
			assertTrue(new Scanner(page, "UTF-8").useDelimiter("\\A").next().contains("Forgot password"));
		}

		assertTrue(call(listener -> KitabooServiceAPI.getObject().getServiceAdapter().resetPasswordOfUser("learner2@example.com", listener)) instanceof IServiceResponse);
		assertEquals(101, call(listener -> KitabooServiceAPI.getObject().getServiceAdapter().login("learner2@example.com", "learner2", listener)));
	}
}
