/*
 * Robolectric tests for the ADrink activity, driven through Start's helpers. Before each test,
 * phone registers an orientation sensor. launch then builds whatever activity the package's launch
 * intent names, optionally adding a DIFFICULTY extra. Start.frame draws the whole window, and each
 * draw is one frame of the pint. The tests read the Pint behind the PintView with id beer to check
 * filling, tilt and spill, long-press navigation, the options menu, and how a resume rebuilds the
 * pint.
 */
package car2bon.icola;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.preference.PreferenceManager;
import android.view.Menu;

import com.admob.android.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ADrinkTest {

	/**
	 * The application context; preferences committed through it are the default shared preferences
	 * the launched activity reads.
	 */
	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * Sensor created by Start.phone; tilt needs this same instance to address its readings.
	 */
	private Sensor orientation;

	@Before
	public void phone() {
		// Runs before every launch, so the orientation sensor is already in the SensorManager when
		// an activity looks for it.
		orientation = Start.phone();
	}

	/**
	 * A null count adds no DIFFICULTY extra, as a tap on the launcher icon would. The controller
	 * is returned rather than the activity so a test can drive pause and resume.
	 */
	private ActivityController<? extends Activity> launch(Integer drinks) throws Exception {
		Intent intent = context.getPackageManager().getLaunchIntentForPackage("car2bon.icola");
		if (drinks != null) {
			intent.putExtra(ADrink.DIFFICULTY, drinks);
		}
		return Start.launch(intent);
	}

	private static Pint pint(Activity activity) {
		return ((PintView) activity.findViewById(R.id.beer)).getPint();
	}

	@Test
	public void launchShowsBannerAndPintThatFillsUntilFull() throws Exception {
		Activity activity = launch(null).get();
		assertTrue(activity instanceof ADrink);
		assertTrue(activity.findViewById(R.id.ad) instanceof AdView);
		assertEquals(0f, pint(activity).getCurrentVolume(), 0f);

		// The first draw adds 3200 to an empty glass, which is the per-frame fill step the
		// assertions below multiply.
		Start.frame(activity);
		assertEquals(3200f, pint(activity).getCurrentVolume(), 0f);
		Bitmap screen = null;
		// With the draw above, 46 frames run in all, three more than the 43 needed to pass
		// capacity, so the assertion proves filling stops rather than just reaching the value.
		for (int i = 0; i < 45; i++) {
			screen = Start.frame(activity);
		}
		// The 43rd frame passes the capacity of 134400; no frame adds after that.
		assertEquals(43 * 3200f, pint(activity).getCurrentVolume(), 0f);

		// Beer below the surface (430 px up from the glass bottom), empty glass above the foam.
		int[] where = new int[2];
		// frame draws the decor view, so pixel rows are window coordinates; where[1] is the pint
		// view's top in that space, and the offsets below are measured from it.
		activity.findViewById(R.id.beer).getLocationInWindow(where);
		assertEquals(0xFFE09614, screen.getPixel(100, where[1] + 200));
		assertEquals(0xFFB0C4DE, screen.getPixel(100, where[1] + 5));
	}

	@Test
	public void orientationReadingTiltsTheSurfaceAndASteepOneSpills() throws Exception {
		Activity activity = launch(null).get();
		Pint pint = pint(activity);
		// The glass is filled first so later volume changes can only come from tilting.
		for (int i = 0; i < 45; i++) {
			Start.frame(activity);
		}
		// A 5 degree roll must raise the right end of the surface without spilling, since the
		// volume stays at the full 137600.
		Start.tilt(activity, orientation, 5);
		Start.frame(activity);
		assertTrue(pint.leftY < pint.rightY);
		assertEquals(43 * 3200f, pint.getCurrentVolume(), 0f);

		// One frame applies the steep reading; the next shows the spill rule, which takes 2% and
		// then 100 more. For example, 137600 would become 134848 - 100 = 134748.
		Start.tilt(activity, orientation, -80);
		Start.frame(activity);
		float before = pint.getCurrentVolume();
		Start.frame(activity);
		assertEquals(before * 0.98f - 100, pint.getCurrentVolume(), 1f);
	}

	@Test
	public void longPressOnNearlyEmptyGlassStartsDrunkTestWithDrinkCount() throws Exception {
		// No frame is drawn, so the volume is still 0 and the glass counts as nearly empty. The
		// long press must send a count one higher, 2 becoming 3, and finish this activity.
		Activity activity = launch(2).get();
		activity.findViewById(R.id.beer).performLongClick();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(DrunkTest.class.getName(), next.getComponent().getClassName());
		assertEquals(3, next.getIntExtra(ADrink.DIFFICULTY, -1));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void longPressWithGameOffRestartsAndOnFullerGlassDoesNothing() throws Exception {
		// commit writes synchronously, so the activity launched next already sees the game
		// switched off.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("game", false).commit();
		Activity activity = launch(2).get();
		activity.findViewById(R.id.beer).performLongClick();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(ADrink.class.getName(), next.getComponent().getClassName());
		assertNull(next.getExtras());

		// One frame brings the volume to 3200, which is too full for a long press to start
		// anything.
		activity = launch(null).get();
		Start.frame(activity);
		activity.findViewById(R.id.beer).performLongClick();
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertFalse(activity.isFinishing());
	}

	/**
	 * Builds a fresh menu each call and clicks every item whose title equals the text. A title
	 * that matches nothing clicks nothing, and the assertions that follow then fail.
	 */
	private static void click(Activity activity, String title) {
		Menu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		for (int i = 0; i < menu.size(); i++) {
			if (title.equals(menu.getItem(i).getTitle())) {
				((RoboMenuItem) menu.getItem(i)).click();
			}
		}
	}

	@Test
	public void optionsMenuRefillsExitsAndOpensPreferences() throws Exception {
		Activity activity = launch(null).get();
		click(activity, "Preferences");
		assertEquals(Preferences.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertFalse(activity.isFinishing());

		click(activity, "Refill");
		assertEquals(ADrink.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());

		// Refill finished the previous activity, so Exit is tried on a new one.
		activity = launch(null).get();
		click(activity, "Exit");
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void resumeReloadsBundledSkinAndKeepsVolume() throws Exception {
		ActivityController<? extends Activity> controller = launch(null);
		// Tries an unknown skin name as well as the bundled one; each pass draws a frame first, so
		// the volume carried across is not zero (3200, then 6400).
		for (String skin : new String[] {"NoSuchSkin", "Default"}) {
			Pint before = pint(controller.get());
			Start.frame(controller.get());
			PreferenceManager.getDefaultSharedPreferences(context).edit().putString("skin", skin).commit();
			// The pause/resume pair must build a new Pint while carrying its volume over exactly.
			controller.pause().resume();
			Pint after = pint(controller.get());
			assertNotSame(before, after);
			assertEquals(before.getCurrentVolume(), after.getCurrentVolume(), 0f);
		}
	}
}
