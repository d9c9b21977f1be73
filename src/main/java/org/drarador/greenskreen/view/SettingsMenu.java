/*
 * Builds the settings panel: an ad banner on top and, below it, a scrolling column of buttons and
 * four spinners for resolution, scene mode, color effect and white balance. The buttons hand their
 * actions to MainActivity, or clear the background fields in Configuration and update the file
 * label. Each spinner adapter reads its choices from Configuration.params or
 * Configuration.supportedSizes, and shows no rows while those are null. On selection, each adapter
 * writes the chosen value back into Configuration.params and requests a new ad. refresh makes
 * every spinner re-read those shared values after they change.
 */
package org.drarador.greenskreen.view;

import android.content.Context;
import android.graphics.Color;
import android.hardware.Camera;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.admob.android.ads.AdView;

import org.drarador.greenskreen.Configuration;
import org.drarador.greenskreen.MainActivity;
import org.drarador.greenskreen.R;

public class SettingsMenu extends LinearLayout {

	/**
	 * This field is set by the adapter constructors, not by the menu's own constructor. All four
	 * adapters store the same activity, and their getView methods build rows with it.
	 */
	private Context mContext;
	private MainActivity mainActivity;
	private LinearLayout settings;
	private ScrollView scroll;
	private AdView adView;
	private Button pickButton;
	private Button setBackground;
	private TextView 	backFile; 
	private TextView 	setResolutionText;
	private Spinner  	setResolution;
	private ResolutionsAdapter resolutionsAdapter;
	
	private TextView 	setEffectText;
	private Spinner  	setEffect;
	private EffectAdapter effectAdapter;
	
	private TextView 	sceneModeText;
	private Spinner  	setSceneMode;
	private SceneModeAdapter sceneModeAdapter;
	
	private TextView 	whiteBalanceText;
	private Spinner  	whiteBalanceMode;
	private WhiteBalanceAdapter whiteBalanceAdapter;
	
	private Button okButton;
	private Button clearFile;
	private Button credits;
	private Button instructions;
	
	/**
	 * View.setSelected only changes the selected view state of each spinner. The chosen item and
	 * the values in Configuration.params stay as they are.
	 */
	public void cleanSelection(){
		setResolution.setSelected(false);
		setEffect.setSelected(false);
		setSceneMode.setSelected(false);
		whiteBalanceMode.setSelected(false);
	}
	
	/**
	 * The suppression also covers the deprecated calls inside the anonymous listeners, such as
	 * FILL_PARENT and Activity.showDialog.
	 */
	@SuppressWarnings("deprecation")
	public SettingsMenu(final MainActivity activity) {
		super(activity);
		mainActivity=activity;
		
		settings=new LinearLayout(activity);
		settings.setBackgroundColor(Color.DKGRAY);
		
		scroll=new ScrollView(activity);
		
		this.setOrientation(VERTICAL);
		this.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL);
		
		// The banner has a fixed size of 320 by 48 pixels. This same view is asked for a new ad in
		// refresh and after every spinner selection.
		adView = new AdView(activity); 
		adView.setKeywords("green screen chroma key blue photo");
		adView.setEnabled(true);
		adView.setLayoutParams(new LinearLayout.LayoutParams(320, 48));
		
		
		settings.setOrientation(VERTICAL);
		settings.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL);
		settings.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT));
		
		pickButton=new Button(activity);
		pickButton.setText("Pick key color");
		pickButton.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
		pickButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Switches MainActivity to key-color picking and then hides the menu, both in the
				// same tap.
				mainActivity.pickMode();
				mainActivity.closeMenu();
			}
		});
		
		setBackground=new Button(activity);
		setBackground.setText("Set background");
		setBackground.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
		setBackground.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// This handler only asks MainActivity to start choosing a background. It does not
				// touch the file label itself.
				mainActivity.chooseBackground();
			}
		});
		
		backFile=new TextView(activity);
		// At first the label shows the raw stored path. refreshChoosenFile later rewrites it with
		// a "Background file: " prefix.
		backFile.setText(Configuration.choosenFile);
		backFile.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
		
		setResolutionText=new TextView(activity);
		setResolutionText.setText("Resolution:");
		setResolutionText.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
		
		setResolution= new Spinner(activity);
		resolutionsAdapter=new ResolutionsAdapter(activity);
		setResolution.setAdapter(resolutionsAdapter);
		setResolution.setClickable(true);
		setResolution.setOnItemSelectedListener(resolutionsAdapter);
		setResolution.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
		
		setEffectText=new TextView(activity);
		setEffectText.setText("Color effect:");
		setEffectText.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
		
		setEffect= new Spinner(activity);
		effectAdapter=new EffectAdapter(activity);
		setEffect.setAdapter(effectAdapter);
		setEffect.setClickable(true);
		setEffect.setOnItemSelectedListener(effectAdapter);
		setEffect.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
		
		sceneModeText=new TextView(activity);
		sceneModeText.setText("Scene Mode:");
		sceneModeText.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
		
		setSceneMode= new Spinner(activity);
		sceneModeAdapter=new SceneModeAdapter(activity);
		setSceneMode.setAdapter(sceneModeAdapter);
		setSceneMode.setClickable(true);
		setSceneMode.setOnItemSelectedListener(sceneModeAdapter);
		setSceneMode.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
		
		whiteBalanceText=new TextView(activity);
		whiteBalanceText.setText("White balance:");
		whiteBalanceText.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
		
		whiteBalanceMode= new Spinner(activity);
		whiteBalanceAdapter=new WhiteBalanceAdapter(activity);
		whiteBalanceMode.setAdapter(whiteBalanceAdapter);
		whiteBalanceMode.setClickable(true);
		whiteBalanceMode.setOnItemSelectedListener(whiteBalanceAdapter);
		whiteBalanceMode.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
		
		okButton=new Button(activity);
		okButton.setText("Done");
		// Done, Clear, Credits and Instructions get a fixed width of 100 pixels, while the pick
		// and background buttons wrap their text.
		okButton.setLayoutParams(new LinearLayout.LayoutParams(100,LayoutParams.WRAP_CONTENT));
		okButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mainActivity.closeMenu();
			}
		});
		
		clearFile=new Button(activity);
		clearFile.setText("Clear");
		clearFile.setLayoutParams(new LinearLayout.LayoutParams(100,LayoutParams.WRAP_CONTENT));
		clearFile.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Clears both the stored path and the loaded background before rewriting the
				// label, which then reads "Background file: " with nothing after it.
				Configuration.choosenFile="";
				Configuration.background = null;
				refreshChoosenFile();
			}
		});
		
		credits=new Button(activity);
		credits.setText("Credits");
		credits.setLayoutParams(new LinearLayout.LayoutParams(100,LayoutParams.WRAP_CONTENT));
		credits.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// showDialog makes the activity create the dialog for this id through its dialog
				// callbacks, so the dialog content lives in MainActivity.
				activity.showDialog(MainActivity.CREDITS_DIALOG);
			}
		});
		
		
		instructions=new Button(activity);
		instructions.setText("Instructions");
		instructions.setLayoutParams(new LinearLayout.LayoutParams(100,LayoutParams.WRAP_CONTENT));
		instructions.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				activity.showDialog(MainActivity.INSTRUCTIONS_DIALOG);
			}
		});
		
		ImageView title =new ImageView(activity);
		title.setImageResource(R.drawable.title);
		title.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
		
		ImageView divider1=new ImageView(activity);
		ImageView divider2=new ImageView(activity);
		ImageView divider3=new ImageView(activity);
		
		divider1.setImageResource(R.drawable.divider_horizontal_dark);
		divider2.setImageResource(R.drawable.divider_horizontal_dark);
		divider3.setImageResource(R.drawable.divider_horizontal_dark);
		
		divider1.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
		divider2.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
		divider3.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
		
		// Views are added in display order. The spinner rows appear as resolution, scene mode,
		// color effect and white balance, which differs from the order of the fields.
		settings.addView(title);
		settings.addView(instructions);
		settings.addView(divider1);
		settings.addView(pickButton);
		settings.addView(setBackground);
		settings.addView(backFile);
		settings.addView(clearFile);
		settings.addView(divider2);
		// Each label shares a LinearLayout with its spinner in the default horizontal orientation,
		// so the two sit on one line.
		LinearLayout resLayout=new LinearLayout(activity);
		resLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
		resLayout.addView(setResolutionText);
		resLayout.addView(setResolution);
		settings.addView(resLayout);
		
		LinearLayout modLayout=new LinearLayout(activity);
		modLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
		modLayout.addView(sceneModeText);
		modLayout.addView(setSceneMode);
		settings.addView(modLayout);
		
		LinearLayout effectLayout=new LinearLayout(activity);
		effectLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
		effectLayout.addView(setEffectText);
		effectLayout.addView(setEffect);
		settings.addView(effectLayout);
		
		
		LinearLayout balanceLayout=new LinearLayout(activity);
		balanceLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
		balanceLayout.addView(whiteBalanceText);
		balanceLayout.addView(whiteBalanceMode);
		settings.addView(balanceLayout);
		
		settings.addView(divider3);
		settings.addView(credits);
		settings.addView(okButton);
		
		// The ad goes into the outer layout, outside the ScrollView, so it stays put while the
		// settings column scrolls. settings is the ScrollView's single child, because ScrollView
		// accepts only one.
		this.addView(adView);
		scroll.addView(settings);
		this.addView(scroll);
	}
	
	/**
	 * Requests a new ad and makes all four spinners re-read Configuration. Lists that had no rows
	 * while params was null fill in once it is set and this method is called.
	 */
	public void refresh(){
		adView.requestFreshAd();
		adView.invalidate();
		resolutionsAdapter.notifyDataSetChanged();
		effectAdapter.notifyDataSetChanged();
		sceneModeAdapter.notifyDataSetChanged();
		whiteBalanceAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Lists the preview sizes from Configuration.supportedSizes and stores the chosen one in
	 * Configuration.params. It also serves as its own spinner's selection listener.
	 */
	public class ResolutionsAdapter extends BaseAdapter implements AdapterView.OnItemSelectedListener{

		public static final int CELL_TEXT_SIZE = 20;
		public static final int CELL_SIZE = 30;
		
		
		public ResolutionsAdapter(Context context){
			mContext=context;
		}
		
		@Override
		public int getCount() {
			// There are zero rows unless both params and supportedSizes are set. getItem, getView
			// and onItemSelected do no null checks, so they depend on this count being nonzero
			// before they are called.
			return Configuration.params !=null && Configuration.supportedSizes!=null?Configuration.supportedSizes.size():0;
		}

		@Override
		public Camera.Size getItem(int position) {
			return Configuration.supportedSizes.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView text = new TextView(mContext);
			text.setTextColor(Color.BLACK);
			text.setHeight(CELL_SIZE);
			text.setTextSize(CELL_TEXT_SIZE);
			// For example, a size with width 640 and height 480 shows as "640x480".
			text.setText(""+Configuration.supportedSizes.get(position).width+"x"+Configuration.supportedSizes.get(position).height);
			return text;
		}

		@Override
		public void onItemSelected(AdapterView<?> parent, View v, int position,long id) {
			// This changes only the Configuration.params object. Nothing in this class applies it
			// to a camera.
			Configuration.params.setPreviewSize(Configuration.supportedSizes.get(position).width, Configuration.supportedSizes.get(position).height);
			adView.requestFreshAd();
		}

		/**
		 * When nothing is selected, the previous value stays in Configuration.params.
		 */
		@Override
		public void onNothingSelected(AdapterView<?> parent) {
			
		}
		
	}
	
	
	/**
	 * Follows the same pattern as ResolutionsAdapter, but its list comes from
	 * params.getSupportedColorEffects, fetched again on every call instead of being kept.
	 */
	public class EffectAdapter extends BaseAdapter implements AdapterView.OnItemSelectedListener{

		public static final int CELL_TEXT_SIZE = 20;
		public static final int CELL_SIZE = 30;
		
		
		public EffectAdapter(Context context){
			mContext=context;
		}
		
		@Override
		public int getCount() {
			// Camera.Parameters returns null here when color effects are not supported, which
			// gives zero rows and keeps the other methods from being called.
			return Configuration.params !=null && Configuration.params.getSupportedColorEffects()!=null?Configuration.params.getSupportedColorEffects().size():0;
		}

		@Override
		public String getItem(int position) {
			return Configuration.params.getSupportedColorEffects().get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView text = new TextView(mContext);
			text.setTextColor(Color.BLACK);
			text.setHeight(CELL_SIZE);
			text.setTextSize(CELL_TEXT_SIZE);
			text.setText(""+Configuration.params.getSupportedColorEffects().get(position));
			return text;
		}

		@Override
		public void onItemSelected(AdapterView<?> parent, View v, int position,long id) {
			// The position indexes a freshly fetched list, so it matches the row drawn by getView
			// only while the supported list stays the same.
			Configuration.params.setColorEffect(Configuration.params.getSupportedColorEffects().get(position));
			adView.requestFreshAd();
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
			
		}
		
	}
	
	
	/**
	 * Does the same for scene modes, reading getSupportedSceneModes and writing setSceneMode on
	 * the shared params.
	 */
	public class SceneModeAdapter extends BaseAdapter implements AdapterView.OnItemSelectedListener{

		public static final int CELL_TEXT_SIZE = 20;
		public static final int CELL_SIZE = 30;
		
		
		public SceneModeAdapter(Context context){
			mContext=context;
		}
		
		@Override
		public int getCount() {
			// There are zero rows when params is null or the camera reports no scene modes, so the
			// unchecked calls below are not reached.
			return Configuration.params !=null && Configuration.params.getSupportedSceneModes()!=null?Configuration.params.getSupportedSceneModes().size():0;
		}

		@Override
		public String getItem(int position) {
			return Configuration.params.getSupportedSceneModes().get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView text = new TextView(mContext);
			text.setTextColor(Color.BLACK);
			text.setHeight(CELL_SIZE);
			text.setTextSize(CELL_TEXT_SIZE);
			text.setText(""+Configuration.params.getSupportedSceneModes().get(position));
			return text;
		}

		@Override
		public void onItemSelected(AdapterView<?> parent, View v, int position,long id) {
			// Stores the scene mode name at the tapped position and then requests a new ad, as
			// every spinner in this menu does.
			Configuration.params.setSceneMode(Configuration.params.getSupportedSceneModes().get(position));
			adView.requestFreshAd();
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
			
		}
		
	}
	
	
	/**
	 * Does the same for white balance, using getSupportedWhiteBalance for the rows and
	 * setWhiteBalance for the choice.
	 */
	public class WhiteBalanceAdapter extends BaseAdapter implements AdapterView.OnItemSelectedListener{

		public static final int CELL_TEXT_SIZE = 20;
		public static final int CELL_SIZE = 30;
		
		
		public WhiteBalanceAdapter(Context context){
			mContext=context;
		}
		
		@Override
		public int getCount() {
			// A null params object or a null white balance list gives an empty spinner.
			return Configuration.params !=null && Configuration.params.getSupportedWhiteBalance() !=null?Configuration.params.getSupportedWhiteBalance().size():0;
		}

		@Override
		public String getItem(int position) {
			return Configuration.params.getSupportedWhiteBalance().get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView text = new TextView(mContext);
			text.setTextColor(Color.BLACK);
			text.setHeight(CELL_SIZE);
			text.setTextSize(CELL_TEXT_SIZE);
			text.setText(""+Configuration.params.getSupportedWhiteBalance().get(position));
			return text;
		}

		@Override
		public void onItemSelected(AdapterView<?> parent, View v, int position,long id) {
			// Writes the chosen white balance name into Configuration.params and requests a new
			// ad.
			Configuration.params.setWhiteBalance(Configuration.params.getSupportedWhiteBalance().get(position));
			adView.requestFreshAd();
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
			
		}
		
	}
	/**
	 * The Clear button calls this method. Any caller that changes Configuration.choosenFile can
	 * call it so the label shows the new path after the prefix.
	 */
	public void refreshChoosenFile() {
		backFile.setText("Background file: "+Configuration.choosenFile);
	}
}
