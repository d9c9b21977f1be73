package org.drarador.greenskreen;

import android.graphics.Canvas;

/**
 * This is an abstract interface used to model all the joined features 
 * between the OnScreen buttons that are used in this application
 */
public interface OnScreenButton
{
	/**
	 * This method draws the button on the Canvas. The button should reports
	 * the position on the Canvas and draws itself at the right method.
	 * @param canvas The Canvas to draw the button on
	 */
	void draw(Canvas canvas);
	/**
	 * This method informs if the button has been picked and 
	 * actions should be set into motion.
	 * This method is used to give more flexibility on the implementation of the button:
	 * maybe the Canvas is 640x480 but the button size is 40x40.
	 * @param x The real x where the user touched
	 * @param y The real y where the user touched
	 * @return true if the button was hit.
	 */
	boolean pickButton(float x,float y);
}
