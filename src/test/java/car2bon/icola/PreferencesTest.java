/*
 * Robolectric test of the Preferences screen. The skin list must offer "Default" followed by any
 * folders under /sdcard/ADRINK. Clicking the game row must store false in the default shared
 * preferences. Clicking the skin row offers the download dialog only when no extra skins exist.
 * click finds a preference's row in the screen's root adapter and clicks the list view at that
 * position.
 */
package car2bon.icola;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.widget.ListAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {

	/** Clicks a preference's row in the screen's list, as a finger does. */
	private static void click(Preferences screen, String key) {
		// Rows are matched by identity with the Preference object. Every matching row is clicked,
		// and none is if the key is absent.
		Preference preference = screen.findPreference(key);
		ListAdapter rows = screen.getPreferenceScreen().getRootAdapter();
		for (int i = 0; i < rows.getCount(); i++) {
			if (rows.getItem(i) == preference) {
				screen.getListView().performItemClick(null, i, i);
			}
		}
	}

	@Test
	public void skinListAndGameCheckboxLandInDefaultPreferences() {
		Preferences screen = Robolectric.buildActivity(Preferences.class).setup().get();
		List<String> skins = new ArrayList<>(List.of("Default"));
		// File.list gives null when the folder does not exist, leaving only "Default". The folders
		// are expected in the order File.list returns them.
		String[] folders = new File("/sdcard/ADRINK").list();
		if (folders != null) {
			skins.addAll(Arrays.asList(folders));
		}
		ListPreference skin = (ListPreference) screen.findPreference("skin");
		assertArrayEquals(skins.toArray(), skin.getEntries());

		click(screen, "game");
		// The default of true means reading false proves the click stored the change.
		assertFalse(PreferenceManager.getDefaultSharedPreferences(screen).getBoolean("game", true));

		click(screen, "skin");
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		String title = shadowOf(offer).getTitle().toString();
		String download = "No additional skins can be found, do you want to go to the download site?";
		// When extra skins exist the download branch does not apply, so only a differing title is
		// required.
		if (skins.size() > 1) {
			assertNotEquals(download, title);
			return;
		}
		assertEquals(download, title);
		assertTrue(offer.isShowing());
		// The positive button must start a view intent for the site and finish the screen.
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, next.getAction());
		assertEquals("http://www.google.com", next.getDataString());
		assertTrue(screen.isFinishing());
	}
}
