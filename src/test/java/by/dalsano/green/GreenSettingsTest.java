/*
 * Checks each of the five settings rows: tapping row n must store n - 1 as SKIN_INDEX in
 * GREEN_PREFS and finish the activity.
 */
package by.dalsano.green;

import static org.junit.Assert.*;

import android.content.Context;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GreenSettingsTest {

	@Test
	public void tappingRowNStoresSkinNMinus1AndCloses() {
		int[] rows = { R.id.row1, R.id.row2, R.id.row3, R.id.row4, R.id.row5 };
		for (int n = 0; n < rows.length; n++) {
			// A new activity for each row, because every click finishes the one it was made on.
			GreenSettings s = Robolectric.buildActivity(GreenSettings.class).setup().get();
			assertTrue(s.findViewById(rows[n]).performClick());
			// The default -1 makes a missing value fail rather than match row 1's 0.
			assertEquals(n, s.getSharedPreferences("GREEN_PREFS", Context.MODE_PRIVATE).getInt("SKIN_INDEX", -1));
			assertTrue(s.isFinishing());
		}
	}
}
