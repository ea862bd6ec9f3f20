package nl.talbenix.tjuna.groeigids.utils;

import android.text.Editable;
import android.text.Html;
import android.text.style.BulletSpan;

import org.xml.sax.XMLReader;

import java.util.ArrayList;

/**
 * Renders the list tags that Html.fromHtml leaves to a TagHandler: every item of a <ul> gets a
 * bullet, every item of an <ol> its number, each on its own line. Other unknown tags are ignored.
 * From Android 7 on, Html.fromHtml shows <ul> and <li> itself, with bullets; then only <ol> comes
 * here, and its bullets are replaced by numbers when it closes.
 */
public class HtmlTagHandler implements Html.TagHandler {

	/**
	 * One entry per open list, innermost last: 0 for <ul>, the next item number for <ol>.
	 */
	private ArrayList<Integer> lists = new ArrayList<Integer>();
	/**
	 * Where each open <ol> starts in the text, innermost last.
	 */
	private ArrayList<Integer> orderedStarts = new ArrayList<Integer>();

	@Override
	public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
		if (tag.equalsIgnoreCase("ul") || tag.equalsIgnoreCase("ol")) {
			boolean ordered = tag.equalsIgnoreCase("ol");
			newLine(output);
			if (opening) {
				lists.add(ordered ? 1 : 0);
				if (ordered) {
					orderedStarts.add(output.length());
				}
			} else if (!lists.isEmpty()) {
				lists.remove(lists.size() - 1);
				if (ordered && !orderedStarts.isEmpty()) {
					numberBullets(output, orderedStarts.remove(orderedStarts.size() - 1));
				}
			}
		} else if (tag.equalsIgnoreCase("li")) {
			newLine(output);
			if (opening) {
				for (int i = 1; i < lists.size(); i++) {
					output.append("    ");
				}
				int last = lists.size() - 1;
				if (last >= 0 && lists.get(last) > 0) {
					output.append(lists.get(last) + ". ");
					lists.set(last, lists.get(last) + 1);
				} else {
					output.append("\u2022 ");
				}
			}
		}
	}

	/**
	 * Turns the bullets that Html.fromHtml put on the items from start on into "1. ", "2. ", ...
	 */
	private static void numberBullets(Editable output, int start) {
		BulletSpan[] bullets = output.getSpans(start, output.length(), BulletSpan.class);
		int[] starts = new int[bullets.length];
		for (int i = 0; i < bullets.length; i++) {
			starts[i] = output.getSpanStart(bullets[i]);
			output.removeSpan(bullets[i]);
		}
		java.util.Arrays.sort(starts);
		// From the back, so the earlier positions stay valid.
		for (int i = starts.length - 1; i >= 0; i--) {
			output.insert(starts[i], (i + 1) + ". ");
		}
	}

	private static void newLine(Editable output) {
		if (output.length() > 0 && output.charAt(output.length() - 1) != '\n') {
			output.append("\n");
		}
	}
}
