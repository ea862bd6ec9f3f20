/*
 * Checks that HtmlTagHandler, given to Html.fromHtml, writes the numbers "1." and "2." into
 * ordered list items. Items of a bullet list get a BulletSpan instead of a text marker.
 */
package nl.talbenix.tjuna.groeigids.utils;

import static org.junit.Assert.assertEquals;

import android.text.Html;
import android.text.Spanned;
import android.text.style.BulletSpan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HtmlTagHandlerTest {

	@Test
	public void orderedListItemsAreNumberedAndBulletListsAreNot() {
		Spanned html = Html.fromHtml("<p>Stappen</p><ol><li>eerst</li><li>dan</li></ol><ul><li>los</li></ul>",
				null, new HtmlTagHandler());

		assertEquals("Stappen\n\n1. eerst\n\n2. dan\n\nlos\n\n", html.toString());
		BulletSpan[] bullets = html.getSpans(0, html.length(), BulletSpan.class);
		// Only the unordered item carries a span, and it starts at that item's own text.
		assertEquals(1, bullets.length);
		assertEquals(html.toString().indexOf("los"), html.getSpanStart(bullets[0]));
	}
}
