/*
 * Custom view that owns the Pint model, redraws it continuously and feeds it the orientation
 * sensor's tilt. The layout constructor reads the chosen skin from shared preferences and plays
 * the refill sound. ADrink later calls loadSkin on resume and registers the view as a sensor
 * listener.
 */
package car2bon.icola;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.hardware.SensorListener;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.View;

import java.io.File;

public class PintView extends View implements SensorListener{
	private Pint pint;
	private boolean more=true;
	private Context ctx;
	private MediaPlayer mp;
	
	public PintView(Context context, AttributeSet attrs) {
		super(context, attrs);
		ctx=context;
        
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences (context);		
        String skinName = settings.getString("skin", "Default");
		
        loadSkin(skinName);
	
		playRefillSound();
	}
	
	public PintView(Context context) {
		super(context);
		
	}
	
	/**
	 * The player releases itself when playback completes.
	 */
	private void playRefillSound(){
		mp= MediaPlayer.create(ctx, R.raw.refill);
		mp.start();
		mp.setOnCompletionListener(new OnCompletionListener(){
			public void onCompletion(MediaPlayer mp) {
				mp.release();				
			}
		});
		
	}

	public void loadSkin(String name){
		File skinPath= new File (new File("/sdcard/ADRINK"),name);
		// Keeps the fill level across a skin change, so a resume neither refills nor empties the
		// glass.
		float volume=pint==null?0:pint.getCurrentVolume();
		
		//check for the default
		if ("Default".equalsIgnoreCase(name) || !skinPath.exists() || !skinPath.canRead()){
			pint = new Pint(getResources().getDrawable(R.drawable.full),
					getResources().getDrawable(R.drawable.empty),
					getResources().getDrawable(R.drawable.front),
					BitmapFactory.decodeResource(this.getResources(), R.drawable.foam));
		}else{
			pint=null;
			
			//load and check skins
			Drawable full = Drawable.createFromPath(skinPath.getAbsolutePath()+'/'+"full.png");
			Drawable empty = Drawable.createFromPath(skinPath.getAbsolutePath()+'/'+"empty.png");
			Drawable front = Drawable.createFromPath(skinPath.getAbsolutePath()+'/'+"front.png");
			Bitmap foam = BitmapFactory.decodeFile(skinPath.getAbsolutePath()+'/'+"foam.png");
			
			// Each skin image that fails to load falls back to its own bundled counterpart.
			pint = new Pint(full==null?getResources().getDrawable(R.drawable.full):full
					,empty==null?getResources().getDrawable(R.drawable.empty):empty
					,front==null?getResources().getDrawable(R.drawable.front):front
					,foam==null?BitmapFactory.decodeResource(this.getResources(), R.drawable.foam):foam);
		}
		pint.setCurrentVolume(volume);
	}
	 
	public Pint getPint() {
		return pint;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		pint.draw(canvas);		
		// Pint advances its fill and spill on each draw, so invalidating every frame drives the
		// animation; setMore(false) stops it.
		if (more){
			invalidate();
		}
	}

	public void setMore(boolean more) {
		this.more = more;
	}

	 public void onAccuracyChanged(int sensor, int accuracy) {
	 }
	 
	 
	/* (non-Javadoc)
	 * @see android.hardware.SensorListener#onSensorChanged(int, float[])
	 */
	public void onSensorChanged(int sensor, float[] values) {
		// The third value of the orientation reading, negated, becomes the pint's tilt angle in
		// degrees.
		float angle = values[2];
		pint.setAngle(0-angle);
	}
}
