/*
 * Runs each job of the app end to end through MainActivity. Host supplies the launch, camera
 * frames, taps and the 800x480 screen bitmap that ShadowDisplay draws into. Configuration's static
 * fields carry the key colour, tolerances, background and camera parameters between the activity,
 * its menu and the tests. They outlive a single test, so every test begins with Host.start, which
 * resets them. Screen points used throughout are 760,40 for the shutter, 40,440 for the menu
 * button, 400,240 for the centre of the grey square and 100,60 for a point in the green field.
 */
package org.drarador.greenskreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Looper;
import android.provider.MediaStore.Images;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Arrays;

import org.drarador.greenskreen.view.FileChooser;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * One test a job, each through MainActivity as Robolectric starts it.
 */
@RunWith(RobolectricTestRunner.class)
public class JobsTest
{
	/**
	 * GREEN equals the key colour Host.start sets; GREY is the colour the tests expect the frame's
	 * grey square, with Y, U and V all 128, to be drawn as.
	 */
	static final int GREEN=Color.rgb(0,255,0),GREY=Color.rgb(130,130,130),RED=Color.RED;

	/**
	 * A 32x24 bitmap of one colour, used as a background; the tests still read its colour at
	 * screen points far outside 32x24, such as 100,60.
	 */
	static Bitmap solid(int color)
	{
		Bitmap bitmap=Bitmap.createBitmap(32,24,Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		return bitmap;
	}

	@Test
	public void startOpensTheCameraFullScreenWithTheFirstPreviewSizeAtMost640Wide()
	{
		// The camera is opened and released before launch to add a 1280x720 size to the supported
		// list; the count of two sizes checked below shows the activity sees it.
		Camera camera=Camera.open();
		shadowOf(camera.getParameters()).addSupportedPreviewSize(1280,720);
		camera.release();
		MainActivity activity=Host.start().get();
		assertTrue((activity.getWindow().getAttributes().flags&WindowManager.LayoutParams.FLAG_FULLSCREEN)!=0);
		assertSame(activity.preview,activity.root.getChildAt(0));
		assertTrue(shadowOf(Host.camera(activity)).isPreviewing());
		assertEquals(2,Configuration.supportedSizes.size());
		// 1280 is wider than 640, so the width chosen is 320.
		assertEquals(320,Host.camera(activity).getParameters().getPreviewSize().width);
	}

	@Test
	public void frameIsKeyedOverTheBackgroundOrShownOnBlackWithTheButtons()
	{
		// The controller is kept so the activity can be paused and resumed after the background
		// changes.
		ActivityController<MainActivity> controller=Host.start();
		Bitmap screen=Host.show(controller.get(),Host.frame());
		// With no background, the green field is shown as it is.
		assertEquals(GREEN,screen.getPixel(100,60));
		assertEquals(GREY,screen.getPixel(400,240));
		// The shutter and menu buttons are drawn over the frame at these corners.
		assertNotEquals(GREEN,screen.getPixel(760,40));
		assertNotEquals(GREEN,screen.getPixel(40,440));

		Configuration.background=solid(RED);
		// The background is set while the activity runs, and the activity passes through pause and
		// resume before the next frame is checked.
		controller.pause().resume();
		screen=Host.show(controller.get(),Host.frame());
		assertEquals(RED,screen.getPixel(100,60));
		assertEquals(GREY,screen.getPixel(400,240));
	}

	@Test
	public void shutterSavesAJpegIntoTheMediaStoreAndATapGoesBackToLive()
	{
		MainActivity activity=Host.start().get();
		ByteArrayOutputStream jpeg=new ByteArrayOutputStream();
		// Photo 1 is the first insert into the store, so the JPEG bytes land in this buffer.
		ShadowContentResolver store=Host.photoStore(activity,1,() -> jpeg);
		// Every byte is 128, so this frame is grey everywhere, with no green left to key.
		byte[] greyFrame=new byte[Host.frame().length];
		Arrays.fill(greyFrame,(byte)128);
		Host.show(activity,Host.frame());
		Host.touch(activity,MotionEvent.ACTION_DOWN,760,40);
		ContentValues values=store.getInsertStatements().get(0).getContentValues();
		assertTrue(values.getAsString(Images.Media.TITLE).startsWith("GreenScreen"));
		assertEquals("image/jpeg",values.getAsString(Images.Media.MIME_TYPE));
		Bitmap photo=BitmapFactory.decodeByteArray(jpeg.toByteArray(),0,jpeg.size());
		// The photo is 320 wide, the preview width, not the 800-wide screen.
		assertEquals(320,photo.getWidth());
		assertTrue(Host.text(Host.show(activity,greyFrame),30,38));
		// Frozen: a new frame does not replace the photo.
		assertEquals(GREEN,Host.show(activity,greyFrame).getPixel(100,200));
		// A tap away from the buttons unfreezes the screen, so the grey frame now shows.
		Host.touch(activity,MotionEvent.ACTION_DOWN,400,240);
		assertEquals(GREY,Host.show(activity,greyFrame).getPixel(100,200));
		// A store that fails to write, after a photo was saved, shows no "Photo saved".
		Host.photoStore(activity,2,() -> new OutputStream() {
			public void write(int b) {}
			public void flush() throws IOException { throw new IOException("No space left"); }
		});
		Host.touch(activity,MotionEvent.ACTION_DOWN,760,40);
		// The earlier success text is not left on screen after this failure.
		assertFalse(Host.text(Host.show(activity,greyFrame),30,38));
	}

	@Test
	public void menuButtonAndMenuKeyReleaseTheCameraAndShowTheMenu()
	{
		MainActivity activity=Host.start().get();
		Camera camera=Host.camera(activity);
		Host.show(activity,Host.frame());
		// Opening the menu releases the camera and leaves the settings menu as the root's only
		// child.
		Host.touch(activity,MotionEvent.ACTION_DOWN,40,440);
		assertTrue(shadowOf(camera).isReleased());
		assertSame(activity.settingsMenu,activity.root.getChildAt(0));
		assertEquals(1,activity.root.getChildCount());
		Host.click(activity,"Done");
		// The MENU key opens the menu too, and the activity then holds no camera.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN,KeyEvent.KEYCODE_MENU));
		assertSame(activity.settingsMenu,activity.root.getChildAt(0));
		assertNull(Host.camera(activity));
		// Other keys go to Android: BACK leaves.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN,KeyEvent.KEYCODE_BACK));
		// The activity finishes only after BACK's key-up as well.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP,KeyEvent.KEYCODE_BACK));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void pickingTakesTheKeyColourFromTheImageAndTheSlidersSetTheTolerances()
	{
		MainActivity activity=Host.start().get();
		activity.openMenu();
		// Pick mode draws the Near and Far sliders over the next frame.
		Host.click(activity,"Pick key color");
		Bitmap screen=Host.show(activity,Host.frame());
		// The Near slider's line runs at y 453 from x 53 to 320, over the green field.
		assertNotEquals(GREEN,screen.getPixel(100,453));
		// In pick mode a tap samples the frame, and 400,240 lies in the grey square.
		Host.touch(activity,MotionEvent.ACTION_DOWN,400,240);
		// The reference components are stored as bytes, so each is masked to 0..255 before
		// comparing.
		assertEquals(GREY,Color.rgb(Configuration.rRef&0xff,Configuration.gRef&0xff,Configuration.bRef&0xff));
		// Halfway along Near (x 53..320, y 427..480), a quarter along Far (y 320..373).
		Host.touch(activity,MotionEvent.ACTION_DOWN,186.7F,450);
		// (186.7-53)/(320-53) is about 0.5008; times 255 gives 127.7, which is cut to 127.
		assertEquals(127,Configuration.tola);
		Host.touch(activity,MotionEvent.ACTION_MOVE,120,350);
		// A move with no down first still sets Far: (120-53)/267 is about 0.2509, times 255 gives
		// 63.98, cut to 63.
		assertEquals(63,Configuration.tolb);
		Host.touch(activity,MotionEvent.ACTION_DOWN,760,40);
		// After the shutter corner is tapped, the sliders are no longer drawn.
		assertEquals(GREEN,Host.show(activity,Host.frame()).getPixel(100,453));
		// Back in normal mode, a drag where the sliders were leaves the tolerances alone.
		Host.touch(activity,MotionEvent.ACTION_MOVE,120,450);
		assertEquals(127,Configuration.tola);
	}

	@Test
	public void choosingAnImageFileSetsTheBackgroundAndItsLabel() throws Exception
	{
		File folder=Files.createTempDirectory("backgrounds").toFile();
		try(FileOutputStream out=new FileOutputStream(new File(folder,"beach.png")))
		{
			solid(RED).compress(Bitmap.CompressFormat.PNG,100,out);
		}
		MainActivity activity=Host.start().get();
		activity.openMenu();
		Host.click(activity,"Set background");
		FileChooser chooser=(FileChooser)ShadowDialog.getLatestDialog();
		assertTrue(chooser.isShowing());
		// The chooser starts in the root directory, here the temporary folder's parent.
		ListView list=ReflectionHelpers.getField(chooser,"list");
		// The first choice opens the folder, and the second picks the image in it.
		Host.choose(list,folder);
		Host.choose(list,new File(folder,"beach.png"));
		// Only the file name is kept, not its path.
		assertEquals("beach.png",Configuration.choosenFile);
		assertEquals("Background file: beach.png",((TextView)ReflectionHelpers.getField(activity.settingsMenu,"backFile")).getText().toString());
		assertFalse(chooser.isShowing());
		Host.click(activity,"Done");
		assertEquals(RED,Host.show(activity,Host.frame()).getPixel(100,60));
	}

	@Test
	public void clearDropsTheBackground()
	{
		MainActivity activity=Host.start().get();
		// A background and a file name are set directly, as if chosen earlier.
		Configuration.background=solid(RED);
		Configuration.choosenFile="beach.png";
		activity.openMenu();
		Host.click(activity,"Clear");
		assertNull(Configuration.background);
		assertEquals("",Configuration.choosenFile);
		Host.click(activity,"Done");
		assertEquals(GREEN,Host.show(activity,Host.frame()).getPixel(100,60));
	}

	@Test
	public void cameraSettingsChosenInTheMenuReachTheCameraAfterDone()
	{
		Camera camera=Camera.open();
		// The value lists are set before launch so the effect, scene and white-balance spinners
		// each get a second entry to choose.
		camera.getParameters().set("effect-values","none,mono");
		camera.getParameters().set("scene-mode-values","auto,night");
		camera.getParameters().set("whitebalance-values","auto,daylight");
		camera.release();
		MainActivity activity=Host.start().get();
		activity.openMenu();
		for(String spinner:new String[] {"setResolution","setEffect","setSceneMode","whiteBalanceMode"})
			((Spinner)ReflectionHelpers.getField(activity.settingsMenu,spinner)).setSelection(1);
		// Running the main looper delivers the spinners' selection events before Done.
		shadowOf(Looper.getMainLooper()).idle();
		Host.click(activity,"Done");
		Camera.Parameters params=Host.camera(activity).getParameters();
		assertEquals(640,params.getPreviewSize().width);
		assertEquals("mono",params.getColorEffect());
		assertEquals("night",params.getSceneMode());
		assertEquals("daylight",params.getWhiteBalance());
		// Host.frame sizes itself to the new preview size, so the 640-wide frame still shows its
		// grey square in the middle.
		assertEquals(GREY,Host.show(activity,Host.frame()).getPixel(400,240));
	}

	/** Opens a dialog with a menu button: it shows this message, and its OK closes it. */
	static void dialogShows(String button,String message)
	{
		MainActivity activity=Host.start().get();
		activity.openMenu();
		Host.click(activity,button);
		AlertDialog dialog=(AlertDialog)ShadowDialog.getLatestDialog();
		assertTrue(shadowOf(dialog).getMessage().toString().startsWith(message));
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The dialog's dismissal runs on the main looper, so the looper is idled before checking.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void instructionsShowInADialog()
	{
		dialogShows("Instructions",RuntimeEnvironment.getApplication().getString(R.string.instructions));
	}

	@Test
	public void creditsShowInADialog()
	{
		dialogShows("Credits","Developed by:");
	}

	@Test
	public void doneGoesBackToTheCamera()
	{
		MainActivity activity=Host.start().get();
		activity.openMenu();
		Host.click(activity,"Done");
		assertSame(activity.preview,activity.root.getChildAt(0));
		assertEquals(GREY,Host.show(activity,Host.frame()).getPixel(400,240));
	}

	@Test
	public void pauseReleasesTheCameraResumeReopensItStopClearsAndFinishes()
	{
		ActivityController<MainActivity> controller=Host.start();
		Camera camera=Host.camera(controller.get());
		controller.pause();
		// Pausing releases the camera the activity held.
		assertTrue(shadowOf(camera).isReleased());
		controller.resume();
		// Resuming opens a new camera and starts its preview.
		assertTrue(shadowOf(Host.camera(controller.get())).isPreviewing());
		Configuration.background=solid(RED);
		Configuration.choosenFile="beach.png";
		controller.pause().stop();
		// Stopping drops the background, the file name and the camera parameters, and finishes the
		// activity.
		assertNull(Configuration.background);
		assertEquals("",Configuration.choosenFile);
		assertNull(Configuration.params);
		assertTrue(controller.get().isFinishing());
	}
}
