/*
 * Test helpers shared by the other tests, plus a runnable launch. phone must run before launch, so
 * the activity finds the sensor and can play sound. tilt delivers one orientation reading to the
 * listeners on the activity's SensorManager. frame renders the decor view into a new bitmap.
 */
package car2bon.icola;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;

/**
 * Starts the app on Robolectric as a phone would: launches ADrink from the manifest's launch intent,
 * feeds it an orientation reading (-Droll=DEGREES, default 0), draws about a second of frames and
 * writes the window to target/screen.png. Run with: mvn test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	/** Gives the host what the app asks of the phone (sound player, orientation sensor). */
	static Sensor phone() {
		// Robolectric's MediaPlayer fails on a data source it has no media info for, so every
		// source is given an empty MediaInfo.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
		Sensor orientation = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
		Context context = RuntimeEnvironment.getApplication();
		// Adding the shadow sensor is what lets the app's SensorManager lookup for
		// TYPE_ORIENTATION find a sensor.
		shadowOf((SensorManager) context.getSystemService(Context.SENSOR_SERVICE)).addSensor(orientation);
		return orientation;
	}

	/** Starts the activity that the launch intent names, as Android does. */
	static ActivityController<? extends Activity> launch(Intent intent) throws ClassNotFoundException {
		// The class named by the intent's component is loaded by reflection; asSubclass throws
		// ClassCastException if it is not an Activity.
		Class<? extends Activity> screen =
				Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		// setup takes the activity through create, start, resume and making it visible, so its
		// views are laid out before frame measures them.
		return Robolectric.buildActivity(screen, intent).setup();
	}

	static void tilt(Activity activity, Sensor orientation, float roll) {
		// The roll goes in the third value of the orientation reading, with the first two left at
		// 0.
		shadowOf((SensorManager) activity.getSystemService(Context.SENSOR_SERVICE)).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder().setSensor(orientation).setValues(new float[] {0, 0, roll})
						.setTimestamp(System.nanoTime()).build());
	}

	/** Draws the window once, as the display would; each draw is one frame of the pint. */
	static Bitmap frame(Activity activity) {
		View window = activity.getWindow().getDecorView();
		// The bitmap takes the decor view's laid-out size; Bitmap.createBitmap rejects a width or
		// height of 0.
		Bitmap screen = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(screen));
		return screen;
	}

	@Test
	public void start() throws Exception {
		Sensor orientation = phone();
		Context context = RuntimeEnvironment.getApplication();
		Activity activity = launch(context.getPackageManager().getLaunchIntentForPackage("car2bon.icola")).get();
		// The roll system property is parsed as a float, and a value that is not numeric throws
		// NumberFormatException.
		tilt(activity, orientation, Float.parseFloat(System.getProperty("roll", "0")));
		Bitmap screen = null;
		for (int i = 0; i < 60; i++) {
			screen = frame(activity);
		}
		// The path is relative to the working directory, so target must exist there. The PNG
		// format ignores the quality argument.
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		PintView beer = activity.findViewById(R.id.beer);
		System.out.println("Screen: target/screen.png; pint volume: " + beer.getPint().getCurrentVolume());
	}
}
