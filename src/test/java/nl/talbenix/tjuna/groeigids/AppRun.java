package nl.talbenix.tjuna.groeigids;

import static org.junit.Assert.fail;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import backend.StandInBackend;
import nl.talbenix.tjuna.groeigids.utils.Prefs;

/**
 * Base of the job tests: the app runs under Robolectric against one stand-in backend on 127.0.0.1,
 * started once and named to the app through the base-URL setting before Prefs first loads.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppRun {

	protected static StandInBackend backend;
	private static int users;

	@BeforeClass
	public static void startBackend() throws Exception {
		if (backend == null) {
			backend = StandInBackend.start(0);
			System.setProperty("groeigids.base.url", "http://127.0.0.1:" + backend.port() + "/");
		}
	}

	/**
	 * Lets the work a test set going (tasks, requests, the app's own threads) end and its answers
	 * arrive within that test, so that none reaches the next one. Quiet must hold over three checks,
	 * as work is handed on between threads.
	 */
	@After
	public void letAppWorkEnd() {
		int[] quietChecks = {0};
		waitUntil("the app's background work to end", () -> (quietChecks[0] = appWorkRunning() ? 0 : quietChecks[0] + 1) == 3);
	}

	/** Classes whose frames on another thread mean app work is running: the app's, and the libraries' and stand-ins' it runs work through. */
	private static final Pattern APP_WORK = Pattern.compile("(nl\\.talbenix|com\\.loopj|android\\.os\\.AsyncTask|com\\.github\\.kittinunf|org\\.ffmpeg)\\..*");

	private static boolean appWorkRunning() {
		for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
			if (thread.getKey() != Thread.currentThread() && !waitsOnLooper(thread.getValue())) {
				for (StackTraceElement frame : thread.getValue()) {
					if (APP_WORK.matcher(frame.getClassName()).matches()) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * A thread of the app's own that waits on its Looper for messages is idle, as a pool's worker
	 * is between tasks: AddActivity's toast thread stays so here, since the toast's messages that
	 * end its loop on a device never come under Robolectric.
	 */
	private static boolean waitsOnLooper(StackTraceElement[] frames) {
		for (StackTraceElement frame : frames) {
			if (frame.getMethodName().equals("nativePollOnce")) {
				return true;
			}
		}
		return false;
	}

	protected static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	/** Runs the main looper until the condition holds, as the app's network answers arrive. */
	protected static void waitUntil(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			ShadowLooper.idleMainLooper();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		ShadowLooper.idleMainLooper();
	}

	protected static String sha1(String text) throws Exception {
		StringBuilder hex = new StringBuilder();
		for (byte b : MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8))) {
			hex.append(String.format("%02x", b));
		}
		return hex.toString();
	}

	/** A fresh e-mail address for a user of this run. */
	protected static String newEmail() {
		return "ouder" + (++users) + "-" + System.nanoTime() + "@voorbeeld.nl";
	}

	/** A plain HTTP call to the stand-in, for setting up state the test is not about. */
	protected static JSONObject call(String path, String... form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + backend.port() + "/" + path).openConnection();
		if (form.length > 0) {
			StringBuilder body = new StringBuilder();
			for (int i = 0; i < form.length; i += 2) {
				body.append(i == 0 ? "" : "&").append(form[i]).append('=').append(URLEncoder.encode(form[i + 1], "UTF-8"));
			}
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			try (OutputStream out = c.getOutputStream()) {
				out.write(body.toString().getBytes(StandardCharsets.UTF_8));
			}
		}
		int status = c.getResponseCode();
		if (status != 200) {
			return null;
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (InputStream in = c.getInputStream()) {
			in.transferTo(bytes);
		}
		return new JSONObject(bytes.toString("UTF-8"));
	}

	/** Registers a user on the stand-in, logs in and keeps the session in Prefs as Login does. */
	protected static String signIn(String email, String password) throws Exception {
		call("apiv2/user/register/", "user_email", email, "user_password", sha1(password));
		JSONObject result = call("apiv2/user/login/1", "user_email", email, "user_password", sha1(password)).getJSONObject("result");
		Context context = context();
		Prefs.setKey(context, "user_id", result.getString("user_id"));
		Prefs.setKey(context, "current_auth_token", result.getString("tst"));
		Prefs.setKey(context, "email", email);
		return result.getString("tst");
	}
}
