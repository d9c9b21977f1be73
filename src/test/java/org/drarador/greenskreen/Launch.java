package org.drarador.greenskreen;

import android.graphics.Bitmap;
import android.hardware.Camera;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: Robolectric hosts MainActivity as Android's launcher would, the camera delivers one
 * frame, and the screen is written to target/screen.png. Run: mvn -q test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
public class Launch
{
	@Test
	public void start() throws Exception
	{
		MainActivity activity=Host.start().get();
		Bitmap screen=Host.show(activity,Host.frame());
		File png=new File("target/screen.png");
		try(FileOutputStream out=new FileOutputStream(png))
		{
			screen.compress(Bitmap.CompressFormat.PNG,100,out);
		}
		Camera.Size size=Configuration.params.getPreviewSize();
		System.out.println("Screen: "+png.getAbsolutePath()+" (preview "+size.width+"x"+size.height+")");
	}
}
