/*
 * Shows a dialog that lists one directory at a time: its readable subdirectories and any readable
 * files whose names end with one of the given extensions. The constructor builds the list, its
 * click handler and the filter, and then calls enterDirectory. enterDirectory sets the shared
 * currentDir, files and isRoot fields, and FileAdapter reads those fields to count and draw the
 * rows. Tapping a directory or the ".." row enters that directory. Tapping a file passes it to the
 * listener, if one is set, and closes the dialog.
 */
package org.drarador.greenskreen.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileFilter;

public class FileChooser extends Dialog {

	
	@Override
	protected void onStart() {
		super.onStart();
	}

	private File currentDir;
	/**
	 * Holds the filtered listing of currentDir. It is null when listFiles fails or the path is not
	 * a directory, and then the list shows no rows at all, not even "..".
	 */
	private File[] files;
	public static final int CELL_TEXT_SIZE = 30;
	public static final int CELL_SIZE = 40;
	private ListView list;
	private FileAdapter currentAdapter;
	private OnFileSelectedListener onFileSelectedListener; 
	private FileFilter filter;
	private String[] supportedExt;
	/**
	 * True when currentDir has no parent. In that case no ".." row is shown, and FileAdapter's row
	 * indexes map straight onto files.
	 */
	private boolean isRoot;
	
	public FileChooser(File startingDirectory,String[]supportedExt,Context context) {
		super(context);
		this.supportedExt=supportedExt;
		list=new ListView(context);
		list.setVerticalScrollBarEnabled(true);
		list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		currentAdapter=new FileAdapter(context);
		list.setAdapter(currentAdapter);
		list.setClickable(true);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
				// Shows the content of a directory or calls the callback with the selected file
				File selectedFile=currentAdapter.getItem(pos);
				if(selectedFile.isDirectory()){
					enterDirectory(selectedFile);
				}else{
					if(onFileSelectedListener!=null){
						onFileSelectedListener.onFileSelected(selectedFile);
					}
					FileChooser.this.dismiss();
				}
			}
		});

		this.setTitle("File Browser");
		
		// This must be assigned before the enterDirectory call below, because listFiles receives
		// this field and a null filter would list every entry.
		filter=new FileFilter() {
			
			@Override
			public boolean accept(File file) {
				return file.canRead() && (file.isDirectory() || file.isFile() && isSupportedFile(file.getName()));
			}
			
			private boolean isSupportedFile(String filename){
				// A null extension array accepts every file. Matching is a case-sensitive suffix
				// test, so ".jpg" matches "a.jpg" but not "a.JPG".
				if(supportedExt!=null)
				for(int i=0;i<supportedExt.length;i++){
					if(filename.endsWith(supportedExt[i]))
						return true;
				}
				else
					return true;
				return false;
			}
		};
		enterDirectory(startingDirectory);
		this.setContentView(list, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT));
	}
	
	public void enterDirectory(File dir){
		currentDir=dir;
		// The listing and the root flag are replaced together before the adapter is notified, so
		// the redraw takes its counts and indexes from the new directory.
		files=currentDir.listFiles(filter);
		isRoot=currentDir.getParentFile()==null;
		
		currentAdapter.notifyDataSetChanged();
	}
	
	
	public void setOnFileSelectedListener(OnFileSelectedListener onFileSelectedListener){
		this.onFileSelectedListener=onFileSelectedListener;
	}
	
	public OnFileSelectedListener getOnFileSelectedListener(){
		return this.onFileSelectedListener;
	}

	public interface OnFileSelectedListener{
		public void onFileSelected(File selectedFile);
	}
	
	public class FileAdapter extends BaseAdapter{

		private Context mContext;
		
		public FileAdapter(Context context){
			mContext=context;
		}
		
		
		@Override
		public int getCount() {
			// Adds one row for ".." below the root. For example, 3 listed entries outside the root
			// give a count of 4.
			return files!=null?files.length+(isRoot?0:1):0;
		}

		@Override
		public File getItem(int index) {
			// Outside the root, row 0 is the parent directory and the other rows shift down by
			// one, so row 2 returns files[1].
			return !isRoot && index==0?currentDir.getParentFile():files[index-(isRoot?0:1)];
		}

		@Override
		public long getItemId(int index) {
			return index;
		}

		@Override
		public View getView(int index, View convertView, ViewGroup parent) {
			TextView text = new TextView(mContext);
			// The height is in pixels, and the single-argument setTextSize uses scaled pixels.
			text.setHeight(CELL_SIZE);
			text.setTextSize(CELL_TEXT_SIZE);
			
			if(!isRoot){
				if(index==0){
					text.setText("..");
					return text;
				}
			}
			File f = files[index-(isRoot?0:1)];
			text.setText(f.getName()+(f.isDirectory()?"/":""));
			return text;
		}
		
	}
	
	
	
}
