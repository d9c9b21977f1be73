package org.drarador.greenskreen;

import android.content.ContentUris;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.provider.MediaStore.Images;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import java.io.File;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.function.Supplier;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.util.ReflectionHelpers;

/**
 * The host's part in tests and in the start: the launch, camera frames in, the screen out, taps.
 */
class Host
{
	/** Starts MainActivity as the launcher does, from the state a fresh process has. */
	static ActivityController<MainActivity> start()
	{
		Configuration.rRef=0;
		Configuration.gRef=(byte)255;
		Configuration.bRef=0;
		Configuration.tola=40;
		Configuration.tolb=90;
		Configuration.background=null;
		Configuration.choosenFile="";
		Configuration.params=null;
		return Robolectric.buildActivity(MainActivity.class).setup();
	}

	/**
	 * An NV21 frame of the preview size: a key-green field with a grey square in its middle half.
	 * On the 800x480 screen the square spans 200..600 x 120..360.
	 */
	static byte[] frame()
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

	static Camera camera(MainActivity activity)
	{
		return ReflectionHelpers.getField(activity.preview,"myCamera");
	}

	/** Delivers one frame through the camera that CameraView opened, and returns the screen. */
	static Bitmap show(MainActivity activity,byte[] frame)
	{
		Shadows.shadowOf(camera(activity)).invokePreviewCallback(frame);
		return ((ShadowDisplay)Shadow.extract(activity.preview)).screen;
	}

	static void touch(MainActivity activity,int action,float x,float y)
	{
		activity.preview.dispatchTouchEvent(MotionEvent.obtain(0,0,action,x,y,0));
	}

	/** Clicks the settings menu's view that shows this text. */
	static void click(MainActivity activity,String text)
	{
		ArrayList<View> found=new ArrayList<>();
		activity.settingsMenu.findViewsWithText(found,text,View.FIND_VIEWS_WITH_TEXT);
		found.get(0).performClick();
	}

	/** Whether white status text shows in these rows of the screen's left part. */
	static boolean text(Bitmap screen,int top,int bottom)
	{
		for(int y=top;y<=bottom;y++)
			for(int x=0;x<300;x++)
				if(Color.red(screen.getPixel(x,y))>200 && Color.blue(screen.getPixel(x,y))>200)
					return true;
		return false;
	}

	/** Clicks the chooser's row that shows this file. */
	static void choose(ListView list,File file)
	{
		for(int row=0;row<list.getCount();row++)
			if(file.equals(list.getItemAtPosition(row)))
			{
				list.performItemClick(null,row,row);
				return;
			}
	}

	/** Makes the media store hand this photo's stream (the first photo is 1) from this supplier. */
	static ShadowContentResolver photoStore(MainActivity activity,long photo,Supplier<OutputStream> stream)
	{
		ShadowContentResolver store=Shadows.shadowOf(activity.getContentResolver());
		store.registerOutputStreamSupplier(ContentUris.withAppendedId(Images.Media.EXTERNAL_CONTENT_URI,photo),stream);
		return store;
	}
}
