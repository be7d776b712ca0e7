/*
 * Builds the settings screen in code each time the activity starts: a check box for the drunk test
 * and a skin list made of "Default" plus every entry in the skin folder. The two keys, game and
 * skin, are the ones ADrink and PintView read from the default shared preferences. The skin-error
 * dialog is built in onCreate, so it exists before onStart's click listener can show it.
 */
package car2bon.icola;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Preferences extends PreferenceActivity {

	private AlertDialog skinError;
	
	@Override
	protected void onStart() {
		super.onStart();
		
		PreferenceScreen root = getPreferenceManager().createPreferenceScreen(this);
		final ListPreference listPref = new ListPreference(this);
		final File f= new File("/sdcard/ADRINK");
		
		final List<String> skins = new ArrayList<String>();
		skins.add("Default");
    
		// null when the path is missing, is a plain file or cannot be read.
		final String[] files = f.list(null);
		if (files != null){
			skins.addAll(Arrays.asList(files));
		}
		
		PreferenceCategory dialogBasedPrefCat = new PreferenceCategory(this);

        dialogBasedPrefCat.setTitle("aDrink Settings");
        listPref.setOnPreferenceClickListener(new OnPreferenceClickListener(){
			public boolean onPreferenceClick(Preference preference) {
				// When only the default entry exists, the download dialog appears. Returning false
				// lets the list dialog open as usual.
				if ("skin".equalsIgnoreCase(preference.getKey()) && skins.size()<=1){
					skinError.show();
				}
				
				return false;
			}
        	
        });
        
        root.addPreference(dialogBasedPrefCat);
        
		String [] names = new String[skins.size()];
		skins.toArray(names);
		
		// Entries and values use the same names, so the stored skin is the folder name that
		// PintView.loadSkin resolves.
		listPref.setEntries(names);
		listPref.setEntryValues(names);
		
		listPref.setDialogTitle("Select a skin");
		listPref.setKey("skin");
		listPref.setTitle("Select a different texture skin");
		listPref.setSummary("You must download and put additional skins in your sdcard.");
		listPref.setDefaultValue("Default");
		
		CheckBoxPreference gamePref= new CheckBoxPreference (this);
		gamePref.setKey("game");
		gamePref.setTitle("Enable drunk test game");
		gamePref.setSummary("Uncheck to disable the drunk test math game.");
		// Matches the true fallback that ADrink uses when the key is unset.
		gamePref.setDefaultValue(true);
		
		dialogBasedPrefCat.addPreference(gamePref);
		dialogBasedPrefCat.addPreference(listPref);
		
		
		this.setPreferenceScreen(root);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		skinError = new AlertDialog.Builder(this).setCancelable(false)
		.setTitle("No additional skins can be found, do you want to go to the download site?")
		.setIcon(R.drawable.alert_dialog_icon)
		.setPositiveButton("Ok", new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int which) {
				// Ok opens a web page in a viewer activity and closes the settings; Cancel only
				// dismisses the dialog.
				Intent i = new Intent (Intent.ACTION_VIEW, Uri.parse("http://www.google.com"));
				Preferences.this.startActivity(i);
				Preferences.this.finish();

			}
		})
		.setNegativeButton("Cancel", null)
		.create();
	}

}
