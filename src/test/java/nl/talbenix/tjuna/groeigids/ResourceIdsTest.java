package nl.talbenix.tjuna.groeigids;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The resource table must give R.java's numbers to res/'s resources: every id of R.java that the
 * table knows has to carry the same name there (public.xml keeps them pinned).
 */
@RunWith(RobolectricTestRunner.class)
public class ResourceIdsTest {

	@Test
	public void resourceTableNamesMatchRJavaIds() throws Exception {
		Resources resources = RuntimeEnvironment.getApplication().getResources();
		Map<String, Integer> checked = new HashMap<String, Integer>();
		for (Class<?> type : R.class.getDeclaredClasses()) {
			if (type == R.styleable.class) continue;
			int count = 0;
			for (Field field : type.getDeclaredFields()) {
				if (!Modifier.isStatic(field.getModifiers()) || field.getType() != int.class) continue;
				int id = field.getInt(null);
				String name;
				try {
					name = resources.getResourceEntryName(id);
				} catch (Resources.NotFoundException e) {
					continue;
				}
				assertEquals(type.getSimpleName() + " 0x" + Integer.toHexString(id), field.getName(), name);
				count++;
			}
			checked.put(type.getSimpleName(), count);
		}
		// At least what the Java code references: 43 layouts, 155 ids, 91 strings, 44 drawables, 5 arrays, 2 colours.
		String counts = checked.toString();
		assertTrue(counts, checked.get("layout") >= 43);
		assertTrue(counts, checked.get("id") >= 155);
		assertTrue(counts, checked.get("string") >= 91);
		assertTrue(counts, checked.get("drawable") >= 44);
		assertTrue(counts, checked.get("array") >= 5);
		assertTrue(counts, checked.get("color") >= 2);
	}
}
