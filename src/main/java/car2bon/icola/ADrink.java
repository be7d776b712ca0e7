package car2bon.icola;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MenuItem.OnMenuItemClickListener;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnLongClickListener;
import android.view.WindowManager;

import com.admob.android.ads.AdView;

/**
 * Main screen: a pint that fills by itself and tilts with the orientation sensor. A long press on
 * a nearly empty glass earns the next drink through the drunk test (or, with the game off, simply
 * restarts this activity, as the Refill menu item does).
 */
public class ADrink extends Activity {
	
	public static final String DIFFICULTY = "DIFFICULTY";
	
	private static final int EXIT_ID = Menu.FIRST; 
	private static final int REFILL_ID = Menu.FIRST + 1;
	private static final int SETTINGS_ID = Menu.FIRST + 2;
	
	private SensorManager mSensorManager;
	private PintView beer;
	private int currentDifficulty = 0;
	private boolean game= false;

	AdView adview;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.main);

        adview = (AdView)findViewById(R.id.ad);
        
        Bundle b = this.getIntent().getExtras();
        
        // Without extras, such as on a plain launch or a refill restart, difficulty stays 0.
        if (b!=null){
        	currentDifficulty = b.getInt(DIFFICULTY);
        }
        
        beer = (PintView)findViewById(R.id.beer);

        beer.setOnLongClickListener(new OnLongClickListener(){
			public boolean onLongClick(View arg0) {
				// Only a nearly empty glass (volume under 100 units) can be refilled by long
				// press. With the game on, the drunk test gets the drinks so far, this one
				// included; otherwise the new intent carries no extras, so difficulty resets to 0.
				if (beer.getPint().getCurrentVolume() < 100){
					
					Intent i = new Intent (ADrink.this, game ? DrunkTest.class : ADrink.class);
					if (game){
						i.putExtra(DIFFICULTY, currentDifficulty + 1);
					}
					startActivity(i);
					finish();
				}
				
				return true;
			}
        	
        });
        
        //Get our sensor!
        mSensorManager = (SensorManager)getSystemService(SENSOR_SERVICE);
    }

    @Override
    protected void onStop() {
    	super.onStop();
    }


    @Override
    protected void onPause() {
    	super.onPause();
    	// Paired with registration in onResume, so the view gets no sensor updates while the
    	// activity is paused.
    	mSensorManager.unregisterListener(beer);
    }

	@Override
	protected void onResume() {
		super.onResume();
		
		// Settings are reread on every resume so changes made in Preferences apply on return.
		// loadSkin keeps the current beer volume.
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences (this);
		game= settings.getBoolean("game", true);
        String skinName = settings.getString("skin", "Default");
        beer.loadSkin(skinName);
        
		// Orientation readings go straight to PintView.onSensorChanged, which sets the tilt.
		mSensorManager.registerListener(beer, 
                SensorManager.SENSOR_ORIENTATION,
                SensorManager.SENSOR_DELAY_UI);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(EXIT_ID, EXIT_ID, 0, "Exit").setOnMenuItemClickListener(new OnMenuItemClickListener(){
			public boolean onMenuItemClick(MenuItem item) {
				finish();
				return true;
			}
		});
		menu.add(REFILL_ID, REFILL_ID, 0, "Refill").setOnMenuItemClickListener(new OnMenuItemClickListener(){
			public boolean onMenuItemClick(MenuItem item) {
				Intent i = new Intent (ADrink.this, ADrink.class);
				startActivity(i);
				finish();
				return true;
			}
		});
		menu.add(SETTINGS_ID, SETTINGS_ID, 0, "Preferences").setOnMenuItemClickListener(new OnMenuItemClickListener(){
			public boolean onMenuItemClick(MenuItem item) {
				startActivity(new Intent (ADrink.this, Preferences.class));
				return true;
			}
		});
		return true;
	}
    
}
