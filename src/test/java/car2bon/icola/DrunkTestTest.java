/*
 * Robolectric tests for DrunkTest, started with the DIFFICULTY extra that ADrink's long press
 * sends. The helpers work out the answer to the arithmetic question shown in the question TextView
 * and click rows of the answers ListView. The tests check how many choices are offered, where
 * right and wrong answers lead, the play-again dialog, and the countdown. Each started controller
 * is paused and stopped before another replaces it and again after each test, so only one
 * DrunkTest is live at a time.
 */
package car2bon.icola;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class DrunkTestTest {

	/**
	 * Last controller start built; null until the first start in a test.
	 */
	private ActivityController<DrunkTest> controller;

	/** Starts the test with the intent that ADrink's long press sends after the given drinks. */
	private DrunkTest start(int drinks) {
		// Tests that loop over difficulties call start several times, so the earlier activity is
		// closed down before a new one is built.
		if (controller != null) {
			stopClock();
		}
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DrunkTest.class);
		intent.putExtra(ADrink.DIFFICULTY, drinks);
		controller = Robolectric.buildActivity(DrunkTest.class, intent).setup();
		return controller.get();
	}

	@After
	public void stopClock() {
		controller.pause().stop();
	}

	/** The result of the question on screen, e.g. "23 X -4 = ? ". */
	private static int correct(DrunkTest test) {
		// Splitting "23 X -4 = ? " on spaces gives 23, X, -4, = and ?, because split drops
		// trailing empty strings.
		String[] parts = ((TextView) test.findViewById(R.id.question)).getText().toString().split(" ");
		int first = Integer.parseInt(parts[0]), second = Integer.parseInt(parts[2]);
		// Any operator other than + or - counts as multiplication, so "X" gives 23 * -4 = -92.
		return parts[1].equals("+") ? first + second : parts[1].equals("-") ? first - second : first * second;
	}

	private static void pick(DrunkTest test, boolean right) {
		ListView answers = test.findViewById(R.id.answers);
		int correct = correct(test);
		for (int i = 0; i < answers.getCount(); i++) {
			// The Integer is unboxed for ==, so values, not objects, are compared. The first row
			// whose match with the result equals right is clicked; if no row qualifies, nothing is
			// clicked.
			if (((Integer) answers.getItemAtPosition(i) == correct) == right) {
				answers.performItemClick(null, i, i);
				return;
			}
		}
	}

	private static AlertDialog playAgain() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("You did not pass the drunk test! Play again?", shadowOf(dialog).getTitle().toString());
		return dialog;
	}

	private static void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		// Idling the main looper runs what the button click posted before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void answersHoldTheResultOnceAmongFourToSixChoices() {
		// The number of rows is the drink count clamped to 3..5 plus one: 1 gives 4 rows, 4 gives
		// 5 and 13 gives 6.
		for (int drinks : new int[] {1, 4, 13}) {
			DrunkTest test = start(drinks);
			ListView answers = test.findViewById(R.id.answers);
			Set<Object> choices = new HashSet<>();
			int hits = 0, correct = correct(test);
			for (int i = 0; i < answers.getCount(); i++) {
				choices.add(answers.getItemAtPosition(i));
				hits += (Integer) answers.getItemAtPosition(i) == correct ? 1 : 0;
			}
			assertEquals(1, hits);
			// A set as large as the row count proves no choice repeats.
			assertEquals(answers.getCount(), choices.size());
			assertEquals(Math.max(3, Math.min(5, drinks)) + 1, answers.getCount());
		}
	}

	@Test
	public void rightAnswerOpensADrinkWithTheSameDifficulty() {
		DrunkTest test = start(3);
		pick(test, true);
		Intent next = shadowOf(test).getNextStartedActivity();
		assertEquals(ADrink.class.getName(), next.getComponent().getClassName());
		assertEquals(3, next.getIntExtra(ADrink.DIFFICULTY, -1));
		assertTrue(test.isFinishing());
	}

	@Test
	public void wrongAnswerAsksToPlayAgain() {
		DrunkTest test = start(3);
		pick(test, false);
		press(playAgain(), DialogInterface.BUTTON_POSITIVE);
		Intent next = shadowOf(test).getNextStartedActivity();
		assertEquals(ADrink.class.getName(), next.getComponent().getClassName());
		// Playing again after a wrong answer restarts at difficulty 0.
		assertEquals(0, next.getIntExtra(ADrink.DIFFICULTY, -1));
		assertTrue(test.isFinishing());

		test = start(3);
		pick(test, false);
		press(playAgain(), DialogInterface.BUTTON_NEGATIVE);
		assertNull(shadowOf(test).getNextStartedActivity());
		assertTrue(test.isFinishing());
	}

	@Test
	public void countdownRunningOutAsksToPlayAgain() throws InterruptedException {
		DrunkTest test = start(1);
		long begun = System.currentTimeMillis();
		// Waits on the wall clock, up to 12 seconds in 100 ms steps, idling the main looper each
		// time so the activity's posted work, including the dialog, can run.
		while (ShadowAlertDialog.getLatestAlertDialog() == null && System.currentTimeMillis() - begun < 12000) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		playAgain();
		// With one drink the dialog must not appear before 7.5 seconds have passed, and the title
		// left behind reads 1 second.
		assertTrue(System.currentTimeMillis() - begun > 7500);
		assertEquals("Drunk Test: 1 seconds left", test.getTitle().toString());
	}
}
