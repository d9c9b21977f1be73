/*
 * Shows the camera feed with a colour-keyed background replacement, plus on-screen controls for
 * capturing, picking the key colour and tuning two tolerances. acquireCamera opens the camera,
 * sizes an off-screen buffer to the preview size and installs a preview callback. Each frame goes
 * through the native toRGB into the shot array, is drawn over the scaled background into the
 * buffer, and is then scaled onto this view's surface with the controls for the current mode.
 * Touches switch among the three modes, and doPhoto copies the buffer into the media store as
 * JPEG. Key colour and tolerances are static fields of Configuration, so acquireCamera must have
 * run before a picking tap reads the buffer.
 */
package org.drarador.greenskreen;

import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.hardware.Camera;
import android.hardware.Camera.PreviewCallback;
import android.hardware.Camera.Size;
import android.net.Uri;
import android.provider.MediaStore.Images;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;
import java.io.OutputStream;

import org.drarador.greenskreen.OnScreenSlider.OnValueChangedListener;

/**
 * This class manages the real part of the application.
 * It displays the Camera preview with the Green Screen effect and the buttons that manage
 * the effect.
 */
public class CameraView extends SurfaceView
{

	private static final int TEXT_SIZE = 20;
	/**
	 * Ratios of canvas size to buffer size, set on each drawn frame; onTouchEvent divides touch
	 * coordinates by them to find the buffer pixel under a tap. Both stay 0 until the first frame
	 * is drawn.
	 */
	static float sx;
	static float sy;
	/**
	 * The green screen mode: normal (effect enabled, shooter button enabled)
	 */
	public static final int MODE_NORMAL = 0;
	/**
	 * The picker to pick the color to filter
	 */
	public static final int MODE_PICKING = 1;
	/**
	 * the phase to preview the taken photo
	 */
	public static final int MODE_PREVIEW = 2;

	/**
	 * the Activity that uses this SurfaceView
	 */
	private MainActivity context;
	/**
	 * the camera of the phone
	 */
	private Camera myCamera;
	/**the camera preview size */
	private Size size;
	/**
	 * Used to manage the green screen algorithm we are not interested in seeing the camera 
	 * preview, so we use this hidden view to give to the camera for the previews.
	 */
	private SurfaceView hiddenView;
	/**
	 * Selects what the preview callback draws and how onTouchEvent reacts.
	 */
	private int mode = MODE_NORMAL;
	/**
	 * Title of the latest capture and whether its write succeeded; the preview-mode overlay
	 * reports one or the other.
	 */
	private static String lastPhoto = "";
	private static boolean saved = false;
	private OnScreenSlider toleranceNear = new OnScreenSlider("Near Threshold:");
	private OnScreenSlider toleranceFar = new OnScreenSlider("Far Threshold:");

	private static Paint textPaint = new Paint();
	private static Paint semiredPaint = new Paint();
	private static Paint camerapaint = new Paint();
	static Canvas bufferCanvas;
	/**
	 * Composite frame at the preview size, rebuilt by each acquireCamera; the callback draws into
	 * it, doPhoto copies it and the colour picker reads pixels from it.
	 */
	private static Bitmap buffer;
	private static Bitmap photoTaken;
	/**
	 * Null when no background is chosen, which makes the callback fill black and pass zero
	 * reference colour and tolerances.
	 */
	private static Bitmap scaledbackground;

	/**
	 * Holds width*height pixels per frame, e.g. 307200 for a 640x480 preview.
	 */
	private static int[] shot;

	static {
		System.loadLibrary("torgb");
	}

	/**
	 * the native method to convert the raw preview of the camera into a RGBA preview.
	 */
	private native void toRGB(byte[] pixels,int width,int height,int[] rgb,int rRef,int gRef,int bRef,int ta,int tb);

	/**
	 * Sets up the paints and the two sliders. Each slider starts at its tolerance as a fraction of
	 * its maximum, and setValue runs before the listener is attached, so the initial value is not
	 * written back. Afterwards the listener scales the slider back, e.g. 0.5 with MAX_TOLA 255
	 * gives tola (int)127.5 = 127.
	 */
	public CameraView(MainActivity context)
	{
		super(context);
		this.context=context;

		hiddenView=new SurfaceView(context);

		// Semi-transparent red fill shared by all three buttons.
		semiredPaint.setColor(Color.argb(0x64,0xff,0x00,0x00));
		semiredPaint.setStyle(Style.FILL);

		textPaint.setTextSize(CameraView.TEXT_SIZE);
		textPaint.setColor(Color.WHITE);
		// A black shadow of radius 0.2*20 = 4 keeps the white text readable over any frame.
		textPaint.setShadowLayer(0.2f*CameraView.TEXT_SIZE,0,0,Color.BLACK);
		textPaint.setAntiAlias(true);

		// Filtering smooths the buffer when it is scaled up to the view size.
		camerapaint.setFilterBitmap(true);

		toleranceNear.setValue((float)Configuration.tola/Configuration.MAX_TOLA);
		toleranceNear.setOnValueChangedListener(new OnValueChangedListener() {

			@Override
			public void valueChanged(float newValue)
			{
				Configuration.tola=(int)(Configuration.MAX_TOLA*newValue);
			}
		});
		toleranceFar.setValue((float)Configuration.tolb/Configuration.MAX_TOLB);
		toleranceFar.setOnValueChangedListener(new OnValueChangedListener() {

			@Override
			public void valueChanged(float newValue)
			{
				Configuration.tolb=(int)(Configuration.MAX_TOLB*newValue);
			}
		});
	}

	/**
	 * This method acquire the camera and initialize all the parameters that need a Camera instance.
	 */
	public void acquireCamera()
	{
		// A camera still held from an earlier call is reused instead of reopened.
		if(myCamera==null)
			myCamera=Camera.open();
		// Parameters are read and a preview size chosen only when Configuration.params is null;
		// otherwise the cached params, with any change made to them meanwhile, are applied
		// unchanged.
		if(Configuration.params==null)
		{
			Configuration.params=myCamera.getParameters();		
			Configuration.supportedSizes=Configuration.params.getSupportedPreviewSizes();
			if(Configuration.supportedSizes!=null)
			{
				//remove all the resolutions that are too much high
				for(int i=Configuration.supportedSizes.size()-1;i>=0;i--)
				{
					// Walking backwards lets removal shift only entries already checked.
					if(Configuration.supportedSizes.get(i).width>640)
						Configuration.supportedSizes.remove(i);
				}
				// The first remaining size is used; if none is 640 wide or less, the camera's own
				// preview size stays.
				if(Configuration.supportedSizes.size()>0)
					Configuration.params.setPreviewSize(Configuration.supportedSizes.get(0).width,Configuration.supportedSizes.get(0).height);
			}
		}

		// The size is read back from params so the buffer, the shot array and the scaled
		// background all match the frames.
		size=Configuration.params.getPreviewSize();
		myCamera.setParameters(Configuration.params);

		buffer=Bitmap.createBitmap(size.width,size.height,Config.ARGB_8888);
		bufferCanvas=new Canvas(buffer);

		// Scaled on every acquire, so a background chosen while the menu was open applies on
		// return.
		if(Configuration.background!=null)
			scaledbackground=Bitmap.createScaledBitmap(Configuration.background,size.width,size.height,true);
		else
			scaledbackground=null;

		shot=new int[size.width*size.height];

		try
		{
			hiddenView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
			myCamera.setPreviewDisplay(hiddenView.getHolder());
		}
		catch (IOException e)
		{
			// On failure the trace is printed and setup goes on with the callback installed.
			e.printStackTrace();
		}
		myCamera.setPreviewCallback(new PreviewCallback() {

			@Override
			public void onPreviewFrame(byte[] data, Camera camera)
			{
				if(shot!=null && bufferCanvas!=null)
				{
					// In preview mode the camera frame is dropped, leaving the buffer as it was.
					if(mode!=MODE_PREVIEW)
					{
						if(scaledbackground!=null)
						{
							bufferCanvas.drawBitmap(scaledbackground,0,0,null);
							// Tolerances are passed squared, e.g. tola 40 becomes 1600.
							toRGB(data,size.width,size.height,shot,Configuration.rRef,Configuration.gRef,Configuration.bRef,Configuration.tola*Configuration.tola,Configuration.tolb*Configuration.tolb);							
						}
						else
						{
							bufferCanvas.drawColor(Color.BLACK);						
							toRGB(data,size.width,size.height,shot,0,0,0,0,0);
						}
						// Row stride equals the width, and hasAlpha true makes the alpha values in
						// shot count against what is already in the buffer.
						bufferCanvas.drawBitmap(shot,0,size.width,0,0,size.width,size.height,true,null);
					}
					// lockCanvas can return null while the surface is unavailable; the frame is
					// then skipped.
					Canvas canvas=getHolder().lockCanvas();
					if(canvas!=null)
					{
						// E.g. an 800x480 canvas over a 640x480 buffer gives sx 1.25 and sy 1.0.
						sx=1F*canvas.getWidth()/bufferCanvas.getWidth();
						sy=1F*canvas.getHeight()/bufferCanvas.getHeight();
						// save and restore confine the scaling to the image, so text and controls
						// are drawn in view pixels.
						canvas.save();
						canvas.scale(sx,sy);
						if(mode==MODE_PREVIEW)
							canvas.drawBitmap(photoTaken,0,0,camerapaint);
						else
							canvas.drawBitmap(buffer,0,0,camerapaint);
						canvas.restore();
						if(mode==MODE_PREVIEW)
						{
							if(saved)
							{
								canvas.drawText("Photo saved ("+lastPhoto+")",0,TEXT_SIZE,textPaint);
								canvas.drawText("Please, tap on the screen.",0,TEXT_SIZE*2,textPaint);
							}
							else
								canvas.drawText("Please insert an SD Card.",0,TEXT_SIZE,textPaint);
						}
						else if(mode==MODE_NORMAL)
						{
							shotButton.draw(canvas);
							menuButton.draw(canvas);
						}
						else if(mode==MODE_PICKING)
						{
							canvas.drawText("Pick a color on the screen",0,TEXT_SIZE,textPaint);
							// Each slider is a third of the width and a ninth of the height, the
							// near one in the bottom band at 8/9 and the far one at 6/9. The
							// layout is reset every frame, and onTouchEvent hit-tests against it.
							toleranceNear.setWidth(canvas.getWidth()/3F);
							toleranceNear.setHeight(canvas.getHeight()/9F);
							toleranceNear.setY(canvas.getHeight()*8F/9F);
							toleranceNear.setX(canvas.getHeight()/9F);
							toleranceNear.draw(canvas);
							toleranceFar.setWidth(canvas.getWidth()/3F);
							toleranceFar.setHeight(canvas.getHeight()/9F);
							toleranceFar.setY(canvas.getHeight()*6F/9F);
							toleranceFar.setX(canvas.getHeight()/9F);
							toleranceFar.draw(canvas);
							okButton.draw(canvas);
						}
						getHolder().unlockCanvasAndPost(canvas);
					}
				}
			}
		});
		myCamera.startPreview();
	}

	/**
	 * This method releases the camera.
	 */
	public void releaseCamera()
	{

		if(myCamera!=null)
		{
			// The callback is cleared before release so no frame reaches a released camera.
			myCamera.setPreviewCallback(null);
			myCamera.release();
			myCamera=null;
		}
	}

	/**
	 * Geometry is computed in draw and kept in the fields, so pickButton tests the last drawn
	 * position and matches nothing before the first draw. The hit area is the square around the
	 * circle: width 800 gives size 40, centre (760,40), and x strictly between 720 and 800, y
	 * between 0 and 80.
	 */
	private OnScreenButton shotButton=new OnScreenButton() {

		float buttSize=0;
		float buttX=0;
		float buttY=0;

		@Override
		public void draw(Canvas canvas)
		{
			float width=canvas.getWidth();
			buttSize=width/20F;
			buttX=width-buttSize;
			buttY=buttSize;
			canvas.drawCircle(buttX,buttY,buttSize,semiredPaint);
			canvas.drawCircle(buttX,buttY,buttSize/2F,semiredPaint);
		}

		@Override
		public boolean pickButton(float x, float y)
		{
			float top=buttY-buttSize;
			float bottom=top+buttSize*2F;
			float left=buttX-buttSize;
			float right=left+buttSize*2F;

			return x<right && x>left && y<bottom && y>top;
		}
	};

	/**
	 * Shares the capture button's top-right spot but is drawn only in picking mode.
	 */
	private OnScreenButton okButton=new OnScreenButton() {

		float buttSize=0;
		float buttX=0;
		float buttY=0;
		Paint paint=new Paint();
		@Override
		public void draw(Canvas canvas)
		{
			float width=canvas.getWidth();
			buttSize=width/20F;
			buttX=width-buttSize;
			buttY=buttSize;
			paint.setTextSize(width/20F);
			paint.setTextAlign(Paint.Align.CENTER);
			paint.setColor(Color.WHITE);
			canvas.drawCircle(buttX,buttY,buttSize,semiredPaint);
			// The label baseline sits a tenth of the radius below the centre.
			canvas.drawText("Ok",buttX,buttY+buttSize*0.1F,paint);
		}

		@Override
		public boolean pickButton(float x, float y)
		{
			float top=buttY-buttSize;
			float bottom=top+buttSize*2F;
			float left=buttX-buttSize;
			float right=left+buttSize*2F;

			return x<right && x>left && y<bottom && y>top;
		}
	};

	/**
	 * Drawn at the bottom-left corner in normal mode only.
	 */
	private OnScreenButton menuButton=new OnScreenButton() {

		float buttSize=0;
		float buttX=0;
		float buttY=0;
		Paint paint=new Paint();
		@Override
		public void draw(Canvas canvas)
		{
			float width=canvas.getWidth();
			float height=canvas.getHeight();
			buttSize=width/20F;
			buttX=buttSize;
			buttY=height-buttSize;
			paint.setTextSize(width/28F);
			paint.setTextAlign(Paint.Align.CENTER);
			paint.setColor(Color.WHITE);
			canvas.drawCircle(buttX,buttY,buttSize,semiredPaint);
			canvas.drawText("Menu",buttX,buttY+buttSize*0.1F,paint);
		}

		@Override
		public boolean pickButton(float x, float y)
		{
			float top=buttY-buttSize;
			float bottom=top+buttSize*2F;
			float left=buttX-buttSize;
			float right=left+buttSize*2F;

			return x<right && x>left && y<bottom && y>top;
		}
	};

	/**
	 * In picking mode a move drags the slider under the finger: value = (x - sliderX)/width, e.g.
	 * x 150 on a slider at 53.3 and 266.7 wide gives about 0.36, clamped by setValue. Only
	 * ACTION_DOWN returns true; moves return false.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if(mode==MODE_PICKING && (event.getAction()&MotionEvent.ACTION_MASK) == MotionEvent.ACTION_MOVE)
		{
			if(toleranceNear.pickButton(event.getX(), event.getY()))
				toleranceNear.setValue((event.getX()-toleranceNear.getX())/toleranceNear.getWidth());
			else if(toleranceFar.pickButton(event.getX(), event.getY()))
				toleranceFar.setValue((event.getX()-toleranceFar.getX())/toleranceFar.getWidth());
		}
		else if((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN)
		{
			if(mode==MODE_NORMAL)
			{
				if(shotButton.pickButton(event.getX(),event.getY()))
					doPhoto();
				else if(menuButton.pickButton(event.getX(),event.getY()))
					context.openMenu();
			}
			else if(mode==MODE_PREVIEW)
				mode=MODE_NORMAL;
			else if(mode==MODE_PICKING)
			{
				// The OK button and sliders are tested first, so tapping a control never changes
				// the key colour.
				if(okButton.pickButton(event.getX(),event.getY()))
					mode=MODE_NORMAL;
				else if(toleranceNear.pickButton(event.getX(), event.getY()))
					toleranceNear.setValue((event.getX()-toleranceNear.getX())/toleranceNear.getWidth());
				else if(toleranceFar.pickButton(event.getX(), event.getY()))
					toleranceFar.setValue((event.getX()-toleranceFar.getX())/toleranceFar.getWidth());
				else
				{
					// E.g. with sx 1.25 a tap at x 500 maps to buffer column 400.
					int x=(int)(event.getX()/sx);
					int y=(int)(event.getY()/sy);
					// Taps mapping past the buffer's right or bottom edge are ignored.
					if(x<buffer.getWidth() && y<buffer.getHeight())
					{
						int pixel=buffer.getPixel(x, y);
						// Channels are stored as signed bytes, so 200 becomes -56, and that
						// widened value is what reaches toRGB.
						Configuration.rRef=(byte)Color.red(pixel);
						Configuration.gRef=(byte)Color.green(pixel);
						Configuration.bRef=(byte)Color.blue(pixel);
					}
				}
			}
			return true;
		}
		return false;
	}

	/**
	 * This methods takes the photo of the current condition and saves the picture
	 * to the media store.
	 */
	private void doPhoto()
	{
		mode=MODE_PREVIEW;
		// The copy keeps the shown and saved photo fixed while later frames change the buffer.
		photoTaken=Bitmap.createBitmap(buffer);
		lastPhoto="GreenScreen"+System.currentTimeMillis();
		ContentValues values = new ContentValues();
		values.put(Images.Media.TITLE,lastPhoto);
		values.put(Images.Media.DATE_ADDED, System.currentTimeMillis());
		values.put(Images.Media.MIME_TYPE, "image/jpeg");
		OutputStream ost=null;
		try
		{
			Uri url=context.getContentResolver().insert(Images.Media.EXTERNAL_CONTENT_URI,values);
			ost=context.getContentResolver().openOutputStream(url);
			// JPEG at quality 90.
			photoTaken.compress(CompressFormat.JPEG,90,ost);
			ost.flush();
			ost.close();
			saved=true;
		}
		catch(UnsupportedOperationException e)
		{
			// Both failure paths clear saved, which makes the preview overlay ask for an SD card.
			saved=false;
		}
		catch (IOException e)
		{				
			saved=false;
			e.printStackTrace();
			if(ost!=null)
				try { ost.close(); } catch(IOException closeFailure) {}
		}
	}

	/**
	 * This method enable the "color pick" mode.
	 */
	public void pickMode()
	{
		// The sliders and OK button appear on the next drawn frame.
		mode=MODE_PICKING;
	}
}
