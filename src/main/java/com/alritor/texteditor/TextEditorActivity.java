/*
 * Loads the file named by the launching intent's data URI into an editable text field, lets the
 * user change its font and size, and writes the text back. On first creation an AsyncTask reads
 * the file off the UI thread, using RootUtils when the file cannot be read directly. When the read
 * finishes, it fills the field and records the loaded text in file_text. A recreated activity
 * instead takes its text from the saved-state bundle. Saving uses SaveFile when the file is
 * writable and RootUtils otherwise, and the Back key compares the buffer with file_text to decide
 * whether to prompt before leaving.
 */
package com.alritor.texteditor;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Toast;

import com.valdaza.apps.dialogs.EasyDialog;
import com.alritor.analytics.AmplitudeTracking;
import com.alritor.quickaction3D.ActionItem;
import com.alritor.quickaction3D.QuickAction;
import com.alritor.utils.ActiveActivitiesTracker;
import com.alritor.utils.RootUtils;
import com.markupartist.android.widget.ActionBar;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;

public class TextEditorActivity extends Activity implements TextWatcher
{
	/**
	 * Static, so one value is shared by every instance. It is set in onCreate from the intent's
	 * path and read by the loader, the save action and the save dialog to choose plain or root
	 * I/O.
	 */
	private static File file;
	private static EditText mText;
	private static ScrollView scroller;
	private static ActionBar actionBar;
	private static ProgressBar progress;
	private  static Uri path;
	/**
	 * Holds the text as loaded, and is written only in onPostExecute. isTextChanged compares the
	 * buffer against it, and being static it keeps its value across activity recreation within the
	 * same process.
	 */
	private static String file_text;
	/**
	 * Written on the worker thread by doInBackground and returned from it, so onPostExecute
	 * receives the same value as its argument.
	 */
	private static String fileContents;
	/**
	 * Assigned only in applyPreferences, always to "Default"; choosing a font in the options popup
	 * does not change it.
	 */
	private  String mFont;
	
	private String TAG = "Text Editor";
	
	/**
	 * Round-trips through the instance-state bundle under the key "filename"; no other code in the
	 * class assigns it beyond this initializer.
	 */
	String filename="";	

	private final String PREF_FONT = "font";
	private final String PREF_FONT_SIZE = "fontSize";
	

	protected void onStart()
	{
		super.onStart();
		// Paired with activityStopped in onStop, both passing the base context.
		ActiveActivitiesTracker.activityStarted(getBaseContext());
	}
	

	public void onStop()
	{
		super.onStop();
		mText.removeTextChangedListener(this);
		ActiveActivitiesTracker.activityStopped(getBaseContext());
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		AmplitudeTracking.trackScreenView(this, TAG);
		setContentView(R.layout.activity_text_editor);
		
		mText = (EditText)findViewById(R.id.edit_text);		
		scroller= (ScrollView)findViewById(R.id.text_scroller);
		
		scroller.setSmoothScrollingEnabled(true);
		scroller.smoothScrollTo(0, mText.getBottom());
		
		
		actionBar = (ActionBar) findViewById(R.id.actionbar);
		actionBar.setHomeAction(new BackAction());
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.addAction(new SaveAction()); 
		
		actionBar.addAction(new OptionAction()); 
	
		progress = (ProgressBar)findViewById(R.id.progress_bar);
		progress.setVisibility(View.GONE);
	
		// The launching intent must carry a data URI, since path.getPath() is called next. Its
		// path names the file for both reading and saving, and the file's name becomes the action
		// bar title.
		path = getIntent().getData();


		 file = new File(path.getPath());	
		
		 actionBar.setTitle(file.getName());

		 // With a saved bundle the text comes from the bundle rather than a fresh read, so unsaved
		 // edits survive recreation; file_text is not reset on this path.
		 if (savedInstanceState != null)
		 {
			 restoreState(savedInstanceState);
			 Log.w("w","restored state!");
		 }
		 else
		 {
			 // doInBackground runs on a worker thread, while onPreExecute and onPostExecute run on
			 // the UI thread. This is why the view and progress updates are kept out of
			 // doInBackground.
			 new AsyncTask<String[], Long, String>() 
			 {
					@Override
					protected String doInBackground(String[]... params)
					{
						// Files without read permission are read through root
						if( file.canRead())
						{
							// ReadFile returns null for a file that does not exist, and that null
							// flows on to setText and to file_text.
							fileContents = ReadFile(file);
						}
						else		
						{			
							fileContents = RootUtils.ReadRootFile(file.getAbsolutePath());
						}	
						
						return fileContents;
					}
					
					protected void onPreExecute()
					{
						progress.setVisibility(View.VISIBLE);
						actionBar.setProgressBarVisibility(View.VISIBLE);	
					}
					
					public void onProgressUpdate(Long... value)
					{
							
					}
					protected void onPostExecute(String result)
					{
						mText.setText(result);
						// Becomes the baseline for isTextChanged; a null result is treated there
						// as empty.
						file_text = result;
						progress.setVisibility(View.GONE);
						actionBar.setProgressBarVisibility(View.GONE);						
					}
			
				}.execute();
		 }		 
		
		mText.addTextChangedListener(this);
	
			
		// On first creation the background read has not filled the field yet, so the cursor lands
		// at 0. After a restore it lands at the end of the restored text.
		mText.setSelection(mText.getText().length());
		applyPreferences();	
				
	}
	
	
	/**
	 * Reads with readLine and appends '\n' after every line. Line endings therefore become '\n'
	 * and a trailing newline is always present: "a\r\nb" becomes "a\nb\n". It returns null when
	 * the file does not exist, and an I/O error partway through returns the lines read so far.
	 */
	public String ReadFile(File file)
	{
		String filetext = null;
		if(file.exists())
		{
			StringBuilder myData = new StringBuilder();
			try
			{
				BufferedReader br = new BufferedReader(new FileReader(file));
				String line;
				try
				{
					while ((line = br.readLine()) != null)
					{
					    myData.append(line);
					    myData.append('\n');
					}
					br.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
			catch(FileNotFoundException e)
			{
				e.printStackTrace();
			}

			filetext = myData.toString();
		}	
		
		return filetext;
	}
	
	/**
	 * Writes the whole buffer to the intent's path through an OutputStreamWriter with the platform
	 * default charset, replacing any existing content. createNewFile creates the file if it is
	 * missing. Any exception is shown as a toast and gives false; file_text is left unchanged
	 * either way.
	 */
	public boolean SaveFile() 
	{
		 boolean saved = false;
		 try
		 {
			 File myFile = new File(path.getPath());
			 myFile.createNewFile();
			 FileOutputStream fOut = new FileOutputStream(myFile);
			 OutputStreamWriter myOutWriter = new OutputStreamWriter(fOut);
			 myOutWriter.write(mText.getText().toString());
			 myOutWriter.close();
			 fOut.close();
			 Toast.makeText(getBaseContext(), myFile.getName() + " was saved !", Toast.LENGTH_SHORT).show();
			 saved = true;
		 }
		 catch (Exception e)
		 {
			 Toast.makeText(getBaseContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
		 }
		 
		 return saved;
  } 
  	

	
	/**
	 * Reads the same keys that onSaveInstanceState writes.
	 */
	void restoreState(Bundle inState)
	{
		mText.setText(inState.getString("text"));
	    filename = inState.getString("filename");		
	}
	
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		outState.putString("text",mText.getText().toString() );
		outState.putString("filename",filename);
	}
	
	@Override
	protected void onPause()
	{
		mText.removeTextChangedListener(this);
		super.onPause();
	}
	

	
  /**
   * Offers three choices. Save writes the text and then finishes, No finishes without writing, and
   * cancel only dismisses the prompt, leaving the editor open.
   */
  private void showSaveDialog()
  {       			   
	  	new EasyDialog.Builder(this)
		.setIcon(R.drawable.image)
		.setTitle("Save Changes")
		.setMessage("The file has been changed .Save the changes ? ")
		.setPositiveButton("Save", new DialogInterface.OnClickListener() 
		{
		 @Override
		 public void onClick(DialogInterface dialog, int which) 
		 {
			 // Saving happens before finish(), so the file is written while the activity still
			 // exists. A failed save keeps the editor open with its edits.
			 if( file.canWrite())
			 {
				if( !SaveFile()) return;
			 }
			 else
			 {
				 // On the root branch no result is consulted, so the dialog dismisses and the
				 // activity finishes whatever the outcome.
				 RootUtils.SaveRootFile(file.getAbsolutePath(), mText.getText().toString());
			 }
			 
			 dialog.dismiss();
			 finish();
		 }
		})
		.setNegativeButton("No", new DialogInterface.OnClickListener() 
		{
		 @Override
		 public void onClick(DialogInterface dialog, int which) 
		 {
			dialog.dismiss();
			finish();
		 }
		})
		.setNeutralButton("cancel", new DialogInterface.OnClickListener() 
		{
		 @Override
		 public void onClick(DialogInterface dialog, int which) 
		 {
			dialog.dismiss();
		 }
		})
		.show();
	}
  
  
	
	/**
	 * Called at the end of onCreate, so each new instance starts with the default typeface at size
	 * 14 (in sp, the setTextSize default). A font or size picked from the options popup therefore
	 * lasts only until the activity is recreated.
	 */
	void applyPreferences()
	{
		// Multi-line plain text without suggestions or autocorrect
		mText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
				| InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		mText.setTypeface(Typeface.DEFAULT);
		mFont = "Default";
		mText.setTextSize(14);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean retVal = false;
	
        // The key code is tested first, so the buffer is compared only when Back is pressed.
        // Back is consumed only when the save prompt is shown; other keys get the default handling.
        if( keyCode == KeyEvent.KEYCODE_BACK && isTextChanged(mText.getText().toString()))        
        {
            showSaveDialog();
            retVal = true;
        }
        else if( keyCode == KeyEvent.KEYCODE_BACK)
        	finish();
        else
        	retVal = super.onKeyDown(keyCode, event);
        
       
        
        return retVal;
        	
    }
    /**
     * Example: if the file loaded as "a\n" and the user deletes the final newline, the buffer "a"
     * differs from file_text and counts as changed.
     */
    public boolean isTextChanged(String text)
    {
        // file_text is the text as loaded, set only when the background read finishes; until then,
        // or in a new process, it is null and taken as empty. Any edit that makes the buffer
        // differ from it counts as a change.
        return ! text.equals(file_text == null ? "" : file_text);
    }
	
	/**
	 * Uses the same writable-or-root choice as the save dialog but never finishes the activity.
	 * The SaveFile result is ignored here, so its toast is the only report.
	 */
	private class SaveAction extends ActionBar.AbstractAction
	{
		public SaveAction()
		{
			super(R.drawable.save);
			
		}
		
		@Override
		public void performAction(View view)
		{
			if( file.canWrite())
			{
				SaveFile(); 
			}
			else
			{		
				RootUtils.SaveRootFile(file.getAbsolutePath(), mText.getText().toString());
			}
			
		}
	}
	
	/**
	 * Builds a popup with two items whose ids, 0 for Font and 1 for Size, select the branch in the
	 * click listener's switch.
	 */
	private class OptionAction extends ActionBar.AbstractAction
	{
		public OptionAction()
		{
			super(R.drawable.enter);
			
		}
		
		@Override
		public void performAction(View view)
		{
			final QuickAction quickAction = new QuickAction(TextEditorActivity.this, 1);
		    ActionItem font = new ActionItem(0, "Font",getResources().getDrawable(R.drawable.ic_action_search));
		    
		    ActionItem size = new ActionItem(1, "Size",getResources().getDrawable(R.drawable.someback_action));
		    
		    quickAction.addActionItem(font);
		    quickAction.addActionItem(size);
			
			quickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
				public void onItemClick(QuickAction source, int pos, int actionId) 
				{
					 switch(actionId)
					 {
					 	case 0:
					 		
					 		// The array index is the which value in the switch below: 0 gives
					 		// sans-serif, 1 monospace and 2 serif.
					 		final String[] items = {"Sans-seriff", "Monospace",
					                    "Seriff"};
					 		
					 			// The OK button starts disabled and is enabled on the first pick.
					 			// Each pick applies its typeface immediately, and both OK and
					 			// Cancel only dismiss, so Cancel does not undo a pick.
					 			new EasyDialog.Builder(TextEditorActivity.this)
								.setPositiveButtonEnabledState(false)
								.setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() 
								{
									
								 @Override
								 public void onClick(DialogInterface dialog, int which)
								 {
									((EasyDialog) dialog).setButtonEnabledState(
		    	                                    DialogInterface.BUTTON_POSITIVE, true);
									
									switch (which)
									{
										case 0:
											mText.setTypeface(Typeface.SANS_SERIF);
											break;
											
										case 1:
											mText.setTypeface(Typeface.MONOSPACE);
											break;
											
										case 2:
											mText.setTypeface(Typeface.SERIF);
											break;
									}
									
								 } 
								})
								.setNegativeButton(R.string.dialog_cancel,
							            new DialogInterface.OnClickListener() {
							                public void onClick(DialogInterface dialog,
							                        int which) {
							                    dialog.dismiss();
							                }
							            })
		                 .setPositiveButton(R.string.dialog_ok,
							            new DialogInterface.OnClickListener() {
							                public void onClick(DialogInterface dialog,
							                        int which)
							                {
							                    dialog.dismiss();
							                }
							            }).show();
					 		
					 		
					 		
					 		break;
					 		
					 	case 1:
					 		
					 		// Each index sets the size shown at that position; for example,
					 		// picking "15" at index 2 calls setTextSize(15). As with fonts, the
					 		// size applies on selection and both buttons only dismiss.
					 		final String[] size_array = {"9", "12","15","18","21"};
					 		
					 			new EasyDialog.Builder(TextEditorActivity.this)
								.setPositiveButtonEnabledState(false)
								.setSingleChoiceItems(size_array, -1, new DialogInterface.OnClickListener() 
								{
									
								 @Override
								 public void onClick(DialogInterface dialog, int which)
								 {
									((EasyDialog) dialog).setButtonEnabledState(
		    	                                    DialogInterface.BUTTON_POSITIVE, true);
									
									switch (which)
									{
										case 0:
											mText.setTextSize(9);
											break;
											
										case 1:
											mText.setTextSize(12);
											break;
											
										case 2:
											mText.setTextSize(15);
											break;
										case 3:
											mText.setTextSize(18);
											break;
										case 4:
											mText.setTextSize(21);
											break;
									}
									
								 } 
								})
								.setNegativeButton(R.string.dialog_cancel,
							            new DialogInterface.OnClickListener() {
							                public void onClick(DialogInterface dialog,
							                        int which) {
							                    dialog.dismiss();
							                }
							            })
		                 .setPositiveButton(R.string.dialog_ok,
							            new DialogInterface.OnClickListener() {
							                public void onClick(DialogInterface dialog,
							                        int which)
							                {
							                    dialog.dismiss();
							                }
							            }).show();
					 		
					 		break;
					 }
					
				}
			});		
			quickAction.setOnDismissListener(new QuickAction.OnDismissListener() {			
				@Override
				public void onDismiss() {
				
				}
			});
				
			quickAction.setAnimStyle(5);
			quickAction.show(view);
			
		}
	}
	
	/**
	 * The home action finishes at once, without the unsaved-change check that the hardware Back
	 * key performs in onKeyDown.
	 */
	private class BackAction extends ActionBar.AbstractAction
	{
		public BackAction()
		{
			super(R.drawable.cast_menu_back);
		}
		
		@Override
		public void performAction(View view)
		{
			finish();
		}
	}


	/**
	 * All three TextWatcher callbacks are empty; changes are detected only by the text comparison
	 * made when Back is pressed.
	 */
	@Override
	public void afterTextChanged(Editable s) 
	{
	}


	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}


	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
	}

}
