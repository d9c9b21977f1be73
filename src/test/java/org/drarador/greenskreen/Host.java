package org.drarador.greenskreen;

import android.graphics.Bitmap;
import android.hardware.Camera;

import org.robolectric.Shadows;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

/**
 * The host's part in tests and in the start: camera frames in, the screen out.
 */
class Host
{
	/**
	 * An NV21 frame of the preview size: a key-green field with a grey square in its middle half.
	 */
	static byte[] frame(MainActivity activity)
	{
		Camera.Size size=Configuration.params.getPreviewSize();
		int w=size.width,h=size.height;
		byte[] frame=new byte[w*h*3/2];
		for(int y=0;y<h;y++)
			for(int x=0;x<w;x++)
			{
				boolean grey=x>=w/4 && x<w*3/4 && y>=h/4 && y<h*3/4;
				frame[y*w+x]=(byte)(grey?128:145);
				// V and U of each 2x2 block.
				frame[w*h+y/2*w+(x&~1)]=(byte)(grey?128:34);
				frame[w*h+y/2*w+(x|1)]=(byte)(grey?128:54);
			}
		return frame;
	}

	/** Delivers one frame through the camera that CameraView opened, and returns the screen. */
	static Bitmap show(MainActivity activity,byte[] frame)
	{
		Camera camera=ReflectionHelpers.getField(activity.preview,"myCamera");
		Shadows.shadowOf(camera).invokePreviewCallback(frame);
		return ((ShadowDisplay)Shadow.extract(activity.preview)).screen;
	}
}
