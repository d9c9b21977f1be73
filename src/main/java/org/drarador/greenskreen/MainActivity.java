/*
 * Shows either the camera view or the settings menu in one root layout and moves the camera
 * between them. onResume and closeMenu acquire the camera; onPause and openMenu release it. onStop
 * clears the background, file name and cached camera parameters in Configuration and then
 * finishes, so the next start chooses a preview size again. The background-chooser, credits and
 * instructions dialogs are each built on first request and then reused.
 */
package org.drarador.greenskreen;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;

import com.admob.android.ads.AdManager;

import java.io.File;

import org.drarador.greenskreen.view.FileChooser;
import org.drarador.greenskreen.view.SettingsMenu;

public class MainActivity extends Activity
{
	CameraView preview;
	SettingsMenu settingsMenu;
	LinearLayout root;
	/**
	 * Extensions passed to the file chooser as its filter.
	 */
	String[] imgs={".jpeg",".jpg",".bmp",".png"};
	FileChooser backgroundChooser;
	public static final int FILE_CHOOSER_DIALOG=1;
	public static final int CREDITS_DIALOG=2;
	public static final int INSTRUCTIONS_DIALOG=3;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		root=new LinearLayout(this);
		root.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT));
		AdManager.setTestDevices(new String[] {
				"emulator",
		});

		preview=new CameraView(this);
		preview.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT));

		// The title must be removed before setContentView runs.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Built up front but shown only by openMenu.
		settingsMenu=new SettingsMenu(this);
		settingsMenu.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT));
		setContentView(root);
		// The camera is acquired later, in onResume.
		root.addView(preview);

	}

	@Override
	public void onPause()
	{
		super.onPause();
		preview.releaseCamera();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		preview.acquireCamera();
	}

	@Override
	public void onStop()
	{
		super.onStop();
		Configuration.background=null;
		Configuration.choosenFile="";
		Configuration.params=null;
		// Finishing on every stop makes a return to the app start a fresh instance with the
		// cleared state.
		finish();
	}

	@Override 
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean retval;
		switch(keyCode)
		{
		// The menu key opens the settings menu; other keys get the default handling.
		case KeyEvent.KEYCODE_MENU:
			openMenu();
			retval=true;
			break;
		default:
			retval=super.onKeyDown(keyCode,event);
		}
		return retval;
	}

	public void openMenu()
	{
		// The camera is released before the preview leaves the layout, so it is not held while the
		// menu shows.
		preview.releaseCamera();
		root.removeAllViews();
		root.addView(settingsMenu);
		settingsMenu.refresh();
		root.invalidate();
	}

	public void closeMenu()
	{
		root.removeAllViews();
		root.addView(preview);
		// Acquiring after re-adding also rescales any background chosen while the menu was open.
		preview.acquireCamera();
		root.invalidate();
	}

	public void pickMode()
	{
		preview.pickMode();
	}

	public void chooseBackground()
	{
		showDialog(FILE_CHOOSER_DIALOG);
	}

	AlertDialog instructionsDialog;
	AlertDialog creditsDialog;

	@Override
	protected Dialog onCreateDialog(int id)
	{
		if(id==FILE_CHOOSER_DIALOG)
		{
			// Built once, starting at the system root directory. Each selection decodes the file
			// into Configuration.background, which takes effect at the next acquireCamera.
			if(backgroundChooser==null)
			{
				backgroundChooser=new FileChooser(Environment.getRootDirectory(),imgs,this);
				backgroundChooser.setOnFileSelectedListener(new FileChooser.OnFileSelectedListener() {
					@Override
					public void onFileSelected(File file)
					{
						Configuration.background=BitmapFactory.decodeFile(file.getAbsolutePath());
						Configuration.choosenFile=file.getName();
						settingsMenu.refreshChoosenFile();
					}
				});
			}
			return backgroundChooser;
		}
		else if(id==CREDITS_DIALOG)
		{
			if(creditsDialog==null)
			{
				AlertDialog.Builder builder=new AlertDialog.Builder(this);
				// Not cancelable, so only the OK button closes it.
				builder.setMessage("Developed by:\nAlex Sample\n\nwww.devstudio.example")
				.setCancelable(false)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id)
					{
						dismissDialog(CREDITS_DIALOG);
					}
				});
				creditsDialog=builder.create();
			}
			return creditsDialog;
		}
		else if(id==INSTRUCTIONS_DIALOG)
		{
			if(instructionsDialog==null)
			{
				AlertDialog.Builder builder=new AlertDialog.Builder(this);
				builder.setMessage(getString(R.string.instructions))
				.setCancelable(false)
				.setTitle(R.string.instructionstitle)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id)
					{
						dismissDialog(INSTRUCTIONS_DIALOG);
					}
				});
				instructionsDialog=builder.create();
			}
			return instructionsDialog;
		}
		// Unknown ids get no dialog.
		return null;
	}

}
