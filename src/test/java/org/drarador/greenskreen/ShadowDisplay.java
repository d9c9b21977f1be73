package org.drarador.greenskreen;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * Stand-in for the device's display: the holder of every SurfaceView locks a Canvas over an
 * 800x480 Bitmap, the screen, where Robolectric's own holder gives none.
 */
@Implements(SurfaceView.class)
public class ShadowDisplay extends ShadowSurfaceView
{
	public final Bitmap screen=Bitmap.createBitmap(800,480,Bitmap.Config.ARGB_8888);
	private final SurfaceHolder holder=new FakeSurfaceHolder() {
		@Override
		public Canvas lockCanvas()
		{
			return new Canvas(screen);
		}
	};

	@Override
	@Implementation
	protected SurfaceHolder getHolder()
	{
		return holder;
	}
}
