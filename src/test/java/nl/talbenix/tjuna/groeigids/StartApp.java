package nl.talbenix.tjuna.groeigids;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The start command (mvn -q test -Dtest=StartApp): starts the app's launcher activity against the
 * stand-in backend, as a device's home screen would, and prints what its first screen shows.
 */
public class StartApp extends AppRun {

	@Test
	public void start() throws Exception {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context().getPackageName());
		// Only the first matching activity is used; if none answers the launcher intent, get(0)
		// throws.
		String name = context().getPackageManager().queryIntentActivities(main, 0).get(0).activityInfo.name;
		Activity activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), main).setup().get();
		ViewGroup content = activity.findViewById(android.R.id.content);
		waitUntil("the first screen", () -> content.getChildCount() > 0);
		StringBuilder shown = new StringBuilder();
		texts(content, shown);
		System.out.println("GroeiGids started (" + name + ") against " + System.getProperty("groeigids.base.url") + "; first screen:" + shown);
	}

	private static void texts(View view, StringBuilder shown) {
		// A view that is not VISIBLE (INVISIBLE or GONE) ends the walk for its whole subtree, so
		// hidden children are never printed.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			shown.append("\n  [").append(((TextView) view).getText()).append(']');
		}
		// Each TextView's own text is added before its children, so the printout follows the
		// tree's order.
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), shown);
			}
		}
	}
}
