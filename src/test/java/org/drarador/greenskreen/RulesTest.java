/*
 * Checks the finer rules that the job tests rest on: how the key alpha is graded between the Near
 * and Far tolerances, and the message shown when the media store refuses a photo. It also checks
 * which files and folders the chooser lists, and how the on-screen slider clamps values and
 * detects hits.
 */
package org.drarador.greenskreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.MotionEvent;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.io.File;
import java.nio.file.Files;

import org.drarador.greenskreen.view.FileChooser;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/**
 * The rules and error paths that the jobs rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class RulesTest
{
	@Test
	public void keyAlphaRampsBetweenNearAndFarAndNearAboveFarKeysWithoutARamp()
	{
		ActivityController<MainActivity> controller=Host.start();
		Configuration.background=JobsTest.solid(Color.RED);
		// The background is set before pause and resume, and it applies to the frames below.
		MainActivity activity=controller.pause().resume().get();
		// The grey square lies about 222 from the key green.
		Configuration.tola=200;
		// 222 lies between Near 200 and Far 250, so the grey square is blended with red: red rises
		// above grey's 130 and green falls below it.
		Configuration.tolb=250;
		int blend=Host.show(activity,Host.frame()).getPixel(400,240);
		assertTrue(Color.red(blend)>130 && Color.red(blend)<255);
		assertTrue(Color.green(blend)>0 && Color.green(blend)<130);
		Configuration.tola=250;
		// With Near above Far, 222 is under Near, so the square is fully replaced by red.
		Configuration.tolb=200;
		assertEquals(Color.RED,Host.show(activity,Host.frame()).getPixel(400,240));
	}

	@Test
	public void aStoreThatRefusesShowsInsertAnSdCard()
	{
		MainActivity activity=Host.start().get();
		// Opening photo 1's stream throws, so saving fails.
		Host.photoStore(activity,1,() -> {
			throw new UnsupportedOperationException();
		});
		Host.show(activity,Host.frame());
		Host.touch(activity,MotionEvent.ACTION_DOWN,760,40);
		Bitmap screen=Host.show(activity,Host.frame());
		// The failure text shows in rows 5 to 18, and rows 30 to 38 stay free of the saved-photo
		// text.
		assertTrue(Host.text(screen,5,18));
		assertFalse(Host.text(screen,30,38));
	}

	@Test
	public void fileChooserListsImagesAndFoldersBelowAParentRow() throws Exception
	{
		File folder=Files.createTempDirectory("chooser").toFile();
		for(String name:new String[] {"a.jpg","b.PNG","c.txt"})
			new File(folder,name).createNewFile();
		new File(folder,"sub").mkdir();
		MainActivity activity=Host.start().get();
		FileChooser chooser=new FileChooser(folder,activity.imgs,activity);
		ListView list=ReflectionHelpers.getField(chooser,"list");
		ListAdapter rows=list.getAdapter();
		// Only three rows: the parent, sub and a.jpg, since b.PNG and c.txt are not listed.
		assertEquals(3,rows.getCount());
		assertEquals(folder.getParentFile(),rows.getItem(0));
		// The order of sub and a.jpg is not fixed, so the folder's row is found first and the
		// image is in the other one.
		int sub=((File)rows.getItem(1)).isDirectory()?1:2;
		assertEquals("a.jpg",((File)rows.getItem(3-sub)).getName());
		list.performItemClick(null,sub,sub);
		// Entering the empty sub folder leaves only its parent row.
		assertEquals(1,rows.getCount());
		// At the root there is no parent row.
		chooser.enterDirectory(new File("/"));
		// At the root, the first row is a child of the root itself.
		assertEquals(new File("/"),((File)rows.getItem(0)).getParentFile());
		chooser.enterDirectory(new File(folder,"missing"));
		// A folder that does not exist lists no rows.
		assertEquals(0,rows.getCount());
	}

	@Test
	public void sliderClampsItsValueAndIsHitInsideItsEdgesOnly()
	{
		OnScreenSlider slider=new OnScreenSlider("Near Threshold:");
		slider.setX(10);
		slider.setY(20);
		slider.setWidth(100);
		slider.setHeight(10);
		// The slider spans x 10..110 and y 20..30; a point on any edge misses.
		assertTrue(slider.pickButton(60,25));
		assertFalse(slider.pickButton(10,25));
		assertFalse(slider.pickButton(110,25));
		assertFalse(slider.pickButton(60,20));
		assertFalse(slider.pickButton(60,30));
		slider.setValue(1.3F);
		// Values are clamped to 0..1.
		assertEquals(1F,slider.getValue(),0);
		slider.setValue(-0.2F);
		assertEquals(0F,slider.getValue(),0);
	}
}
