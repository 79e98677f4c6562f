/*
 * Compares each R field with the id the runtime resource table gives for the same name and type,
 * skipping styleable arrays and names with no resource. Requiring more than 100 matches keeps a
 * lookup that finds nothing from passing.
 */
package com.solderio.tech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourceIdsTest {

	/** Each resource of the compiled table stands at the id that the committed R.java gives it. */
	@Test
	public void compiledResourcesKeepTheIdsOfRJava() throws Exception {
		Resources res = RuntimeEnvironment.getApplication().getResources();
		int present = 0;
		for (Class<?> type : R.class.getClasses()) {
			if (type == R.styleable.class) {
				continue;
			}
			for (Field field : type.getFields()) {
				int id = res.getIdentifier(field.getName(), type.getSimpleName(), "com.solderio.tech");
				// getIdentifier returns 0 for a name the table lacks, so such fields are skipped.
				if (id != 0) {
					assertEquals(type.getSimpleName() + "/" + field.getName(), field.getInt(null), id);
					present++;
				}
			}
		}
		assertTrue(present > 100);
	}
}
