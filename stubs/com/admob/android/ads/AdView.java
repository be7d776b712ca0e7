/*
 * Stand-in for the old AdMob SDK's banner view, which no registry serves and which is not rebuilt
 * here: a plain View that layout inflation can create. It shows no ads.
 */
package com.admob.android.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
