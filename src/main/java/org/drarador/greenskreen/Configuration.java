package org.drarador.greenskreen;

import android.graphics.Bitmap;
import android.hardware.Camera;

import java.util.List;

/**
 * This class hold all the variables that describe the current state of the
 * application.
 */
public class Configuration {
	// the reference color RGB. Every color that is near this reference in its RGB 3D space are filtered out.
	public static byte rRef=0,gRef=(byte)255,bRef=0;
	//tolerance of the color filter. Near tolerance.
	public static int tola=40;
	//tolerance of the color filter. Far tolerance.
	public static int tolb=90;
	
	//the maximum values for each tolerance
	public static int MAX_TOLA=255;
	/**
	 * Slider positions are fractions of these maxima.
	 */
	public static int MAX_TOLB=255;
	
	//the image used as background
	public static Bitmap background;
	//the name of the choosed file as background
	public static String choosenFile="";
	
	//the camera parameters
	public static Camera.Parameters params;
	/**
	 * Cached camera parameters and the preview sizes at most 640 wide. onStop resets params to
	 * null, and the next acquireCamera rebuilds both.
	 */
	public static List<Camera.Size> supportedSizes;	
}
