package car2bon.icola;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.drawable.Drawable;

/**
 * THis class is a representation of a pint of delicious foaming craft
 * beer.
 * 
 *
 */
public class Pint {

	//FIXME: these image sizes will become a problem :-)
	private static final float HEIGHT = 480f;
	private static final float WIDTH = 320f;
	/**
	 * Capacity in volume units: 480*320*0.875 = 134400. Height in pixels is volume / WIDTH, so a
	 * full glass stands 420 px.
	 */
	private static final float TOTAL=HEIGHT*WIDTH*0.875f;
	
	private Drawable bgFull, bgEmpty, bgFront;
	private Bitmap foam;
	
	private float currentVolume = 0f;
	float foamHeight;
	
	float leftY=HEIGHT, rightY=HEIGHT;
	
	//the current tilt angle of the glass
	private float angle = 0f;
	private boolean full=false;
	
 	public Pint(Drawable full, Drawable empty, Drawable front, Bitmap foam) {
		this.bgEmpty = empty;
		this.bgEmpty.setBounds(0, 0, empty.getIntrinsicWidth(), empty.getIntrinsicHeight());
		
		this.bgFull = full;
		this.bgFull.setBounds(0, 0, full.getIntrinsicWidth(), full.getIntrinsicHeight());
		
		this.bgFront = front;
		this.bgFront.setBounds(0, 0, front.getIntrinsicWidth(), front.getIntrinsicHeight());
		
		this.foam= foam;
		foamHeight = foam.getHeight()/2;
	}
	
	/**
	 * sets the current pint angle
	 * 
	 * @param angle
	 */
	public void setAngle(float angle){
		this.angle=angle;		
	}
	
	/**
	 * 
	 * @return the current beer volume
	 */
	public float getCurrentVolume() {
		return currentVolume;
	}

	/**
	 * sets the current beer volume
	 * @param currentVolume
	 */
	public void setCurrentVolume(float currentVolume) {
		this.currentVolume = currentVolume;
	}

	/**
	 * draws the glass, the beer level for the current tilt and the foam
	 * @param canvas
	 */
	public void draw(Canvas canvas){
		bgEmpty.draw(canvas);
		
		//basical emulation of the refilling action
		if (!full){
			// Adds 3200 per frame. From empty, the 43rd frame passes TOTAL, after which full stays
			// true for this instance.
			currentVolume += 3200f;

			if (currentVolume>TOTAL){
				full=true;
			}
		}

		// Vertical offset of the surface across the glass width, added on the left and subtracted
		// on the right. At 10° it is about 56 px.
		float triangle = (float)(Math.tan(Math.toRadians(angle))*WIDTH);
		
		float adjustedHeight =(currentVolume/(WIDTH));
		// Non-positive volume is still drawn as a 20 px level.
		if (adjustedHeight<=0){
			adjustedHeight =20;
		}
		
		// Steep angles make tan very large, so edges are floored at -1000 to keep the path
		// bounded.
		leftY= Math.max(-1000,HEIGHT-(adjustedHeight+triangle));
		rightY= Math.max(-1000,HEIGHT-(adjustedHeight-triangle));
		
		// Beer and foam are drawn only above a 1 px level.
		if (currentVolume>WIDTH){
			Path p = new Path();

			p.moveTo(0, HEIGHT);
			p.lineTo(WIDTH, HEIGHT);

			p.lineTo(WIDTH, rightY);
			
			p.lineTo(0, leftY);

			canvas.save();
			canvas.clipPath(p);

			bgFull.draw(canvas);

			// Restored before the foam so the foam is not clipped to the beer area.
			canvas.restore();

			// One-cell mesh: top-left, top-right, bottom-left, bottom-right. The foam band is
			// foam-bitmap-high and centred on the sloped surface.
			float[] foamPoints = new float[]{0,leftY-foamHeight,
												WIDTH,rightY-foamHeight,
												0,leftY+foamHeight,
												WIDTH, rightY+foamHeight
												};
			
			canvas.drawBitmapMesh(foam, 1, 1, foamPoints, 0, null, 0, null);
		
		}
		
		// spill when the glass is tilted too far
		if (leftY<5 || rightY<5){
			// While either edge is within 5 px of the top, each frame loses 2% plus 100 units.
			// Volume can go below zero.
			currentVolume*=0.98;
			currentVolume-=100;
		}
		
		bgFront.draw(canvas);
	}
}
