/*
 * Checks that two requests through Communicator's shared static AsyncHttpClient can overlap. The
 * tooth request is held inside the HTTP client while the vaccine request is sent and answered, and
 * only then is it released. The client field is read by reflection to reach its DefaultHttpClient
 * and hook in an interceptor. Answers are collected in order of arrival, so "[vaccins, tanden]"
 * shows that the second request ended first and that neither one failed.
 */
package nl.talbenix.tjuna.groeigids.utils;

import static org.junit.Assert.assertEquals;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpRequestInterceptor;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;
import org.junit.Test;

import nl.talbenix.tjuna.groeigids.AppRun;

/** Requests through the app's one shared client run at the same time, as a child's two pictures do. */
public class CommunicatorTest extends AppRun {

	@Test
	public void requestEndingWhileAnotherIsPreparedLeavesTheOtherItsOwnConnection() throws Exception {
		signIn(newEmail(), "geheim");
		Field field = Communicator.class.getDeclaredField("client");
		field.setAccessible(true);
		// client is static, hence get(null).
		DefaultHttpClient http = (DefaultHttpClient) ((AsyncHttpClient) field.get(null)).getHttpClient();
		CountDownLatch firstHeld = new CountDownLatch(1);
		CountDownLatch secondDone = new CountDownLatch(1);
		// Holds the first request after it has its connection, until the second has ended.
		HttpRequestInterceptor holdFirst = (request, context) -> {
			// Matching on the URI lets the vaccine request pass without waiting.
			if (request.getRequestLine().getUri().contains("tooth/getall")) {
				firstHeld.countDown();
				try {
					// The 20-second limits stop a broken run from hanging. After a timeout the
					// first request simply goes on.
					secondDone.await(20, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
					throw new RuntimeException(e);
				}
			}
		};
		// Index 0 runs this interceptor before any already on the client.
		http.addRequestInterceptor(holdFirst, 0);
		List<String> answers = new ArrayList<>();
		try {
			Communicator.get(context(), "tooth/getall", new RequestParams(), answer(answers, "tanden", null));
			// The second request is only sent once the first is being held, so the two really
			// overlap.
			firstHeld.await(20, TimeUnit.SECONDS);
			Communicator.get(context(), "vaccin/getall", new RequestParams(), answer(answers, "vaccins", secondDone));
			waitUntil("both answers", () -> answers.size() == 2);
		} finally {
			// Removing the hook keeps later tests on the shared client from stalling on
			// tooth/getall.
			http.removeRequestInterceptorByClass(holdFirst.getClass());
		}
		assertEquals("[vaccins, tanden]", answers.toString());
	}

	private static BaseJsonHttpResponseHandler answer(List<String> answers, String name, CountDownLatch done) {
		return new BaseJsonHttpResponseHandler() {
			@Override
			public void onSuccess(JSONObject response) {
				answers.add(name);
				// The latch is counted down on failure too, so a failed second request still
				// releases the held first one.
				if (done != null) done.countDown();
			}

			@Override
			public void onFailure(Throwable e, String errorResponse) {
				answers.add(name + " failed: " + e + " " + e.getCause());
				if (done != null) done.countDown();
			}
		};
	}
}
