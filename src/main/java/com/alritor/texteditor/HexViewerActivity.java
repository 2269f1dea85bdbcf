/*
 * Opens the file named by the launching intent's data URI and renders its first bytes as a hex
 * dump in a disabled, monospace EditText. ReadHexFile reads one buffer, and fillViewer turns it
 * into rows of green hex and yellow printable characters, calling hexIt and chrIt per byte. The
 * action bar offers back, save and a font and size menu. Save writes the view's text to a .hex.txt
 * file beside the original, or hands it to RootUtils.SaveRootFile when the original is not
 * writable. A changed flag kept in the default SharedPreferences, toggled by the TextWatcher
 * callbacks, decides whether the back key shows the save dialog.
 */
package com.alritor.texteditor;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.Html;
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

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;

/**
 * Shows the first headSize bytes of a file as a hex column plus a printable-character column, and
 * can write the view's text to a dump file beside it (the file's name plus ".hex.txt").
 */
public class HexViewerActivity extends Activity implements TextWatcher {

    /**
     * These static fields are set in onCreate and shared by every instance of this activity, and
     * each new onCreate overwrites them.
     */
    private static File file;
    private static Uri path;
    private static ActionBar actionBar;
    private static EditText mText;
    private static ScrollView scroller;
    /**
     * Passed to AmplitudeTracking as the screen name.
     */
    private String TAG = "Text Editor";
    /**
     * Starts empty and is only carried through onSaveInstanceState and restoreState.
     */
    String filename = "";
    private static ProgressBar progress;
    private static SharedPreferences prefs;
    /**
     * Upper bound on the bytes shown: ReadHexFile allocates and reads at most this many, so a file
     * larger than 2048 bytes shows only its head.
     */
    private int headSize = 2048;
    /**
     * Bytes per dump row; with 8, each full row is 24 hex characters, two spaces and 8 display
     * characters.
     */
    private int bytesPerLine = 8;

    /**
     * Begin activity tracking.
     */
    @Override
    protected void onStart() {
            super.onStart();

            ActiveActivitiesTracker.activityStarted(getBaseContext());
    }

    /**
     * End activity tracking.
     */
    public void onStop() {
            super.onStop();

        // Detaches the watcher so later text changes stop touching the shared changed flag;
        // onPause does the same.
        mText.removeTextChangedListener(this);

            ActiveActivitiesTracker.activityStopped(getBaseContext());
    }

    /**
     * Called when the activity starts. This is where most initialization should
     * go: calling setContentView(int) to inflate the activity's UI, using
     * findViewById(int) to programmatically interact with widgets in the UI,
     * calling managedQuery(android.net.Uri, String[], String, String[],
     * String) to retrieve cursors for data being displayed, etc.
     * <p>
     * You can call finish() from within this function, in which case onDestroy()
     * will be immediately called without any of the rest of the activity
     * lifecycle (onStart(), onResume(), onPause(), etc) executing.
     * <p>
     * <em>Derived classes must call through to the super class's
     * implementation of this method. If they do not, an exception will be
     * thrown.</em>
     * </p>
     *
     * @param savedInstanceState If the activity is being re-initialized after
     *            previously being shut down then this Bundle contains the data
     *            it most recently supplied in onSaveInstanceState(Bundle).
     *            Note: Otherwise it is null.
     * @see android.app.Activity#onStart()
     * @see #onSaveInstanceState(Bundle)
     * @see #onRestoreInstanceState(Bundle)
     * @see android.app.Activity#onPostCreate(Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hex_viewer);
        AmplitudeTracking.trackScreenView(this, TAG);

        mText = (EditText) findViewById(R.id.text2);
        // Disabled so the user cannot type into the dump; its text changes only through code.
        mText.setEnabled(false);

        scroller = (ScrollView) findViewById(R.id.scrollView1);
        scroller.setSmoothScrollingEnabled(true);
        scroller.smoothScrollTo(0, mText.getBottom());

        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        // Setting up action bars
        actionBar = (ActionBar) findViewById(R.id.actionbar);
        actionBar.setHomeAction(new BackAction());
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.addAction(new SaveAction());
        actionBar.addAction(new OptionAction());


        // Adding show/hide progress
        progress = (ProgressBar) findViewById(R.id.progress_spinner);
        progress.setVisibility(View.GONE);


        Intent i = getIntent();
        // The path comes from the intent's data URI, and save later builds the dump file name from
        // path and file.
        path = i.getData();
        file = new File(path.getPath());

        actionBar.setTitle(file.getName());

        // On recreation the saved plain text is put back instead of rereading the file.
        if (savedInstanceState != null) {
            restoreState(savedInstanceState);
            Log.w("w", "restored state!");


        } else {

             // Runs before the watcher is attached, so appending the dump does not set the changed
             // flag.
             ReadHexFile(file);

        }

        mText.addTextChangedListener(this);
        mText.setSelection(mText.getText().length()); // Set the cursor at the last character by default
        // Clears the flag, which persists in preferences between runs, so the back key closes
        // without prompting until the text changes.
        setTextChanged(false);
        // A fixed-width font keeps the hex and character columns aligned.
        mText.setTypeface(Typeface.MONOSPACE);
        mText.setTextSize(15);
    }

    /**
     * Stores Bytes to Screen
     *
     * @param buffer byte array holding Data
     * @param size Buffer size of that particular Data
     */
    private void fillViewer(byte[] buffer, int size) {
        // The capacities match one row: three characters per byte for hex and one per byte for the
        // character column.
        StringBuilder hexPart = new StringBuilder(bytesPerLine * 3);
        StringBuilder chrPart = new StringBuilder(bytesPerLine * 1);

        String hex_to_mText = new String();
        String chr_to_mText = new String();

        int i = 0;
        for (i = 0; i < size; i++) {

            hexPart.append(hexIt(buffer[i]));
            chrPart.append(chrIt(buffer[i]));

            // Both coloured strings are rebuilt after every byte but only used when a row
            // completes.
            hex_to_mText = "<font color=\"#00FF00\">" + hexPart
                    + "</font>";
            // escapeHtml keeps bytes such as < or & from being parsed as markup by Html.fromHtml.
            chr_to_mText = "<font color=\"#FFFF00\">" + Html.escapeHtml(chrPart)
                    + "</font>";

            // A row is flushed at i = 7, 15, 23 and so on: green hex, two spaces, yellow
            // characters, then the platform line separator.
            if ((i % bytesPerLine) == bytesPerLine - 1) {
                mText.append(Html.fromHtml(hex_to_mText));
                mText.append("  ");
                mText.append(Html.fromHtml(chr_to_mText));
                mText.append(System.getProperty("line.separator"));

                // Clearing the builders starts the next row empty; after the loop they hold only
                // the leftover bytes, whose count is i % bytesPerLine, since i then equals size.
                hexPart.setLength(0);
                chrPart.setLength(0);

            }
        }

        // Pads the short last line with three spaces per missing byte, then the two-space gap of a
        // full line, so the character column lines up. For size 2045, 5 bytes remain, so 3 pads are
        // added. This line carries no colour markup.
        if (i % bytesPerLine > 0) {

            mText.append(hexPart.toString());

            for (int j = 0; j < bytesPerLine - i % bytesPerLine; j++)
                mText.append("   ");

            mText.append("  ");
            mText.append(chrPart.toString());
        }
    }

    /**
     * Transform character Data to readable ASCII Characters
     * @param b Scanned byte Data
     * @return tranformed data readable by user
     */
    private char chrIt(byte b) {

        // Bytes are signed, so every value from 0x80 up is negative and fails the first test;
        // control bytes and those high bytes all show as a dot, while 0x20 through 0x7E print as
        // themselves, e.g. 0x41 stays A and 0x0A becomes a dot.
        return b >= 0x20 && b < 0x7F ? (char) b : (char) 0x2E;
    }

    /**
     * Transform byte array to Hex Data
     * @param b Scanned byte Data
     * @return Hex Data readable by user
     */
    private String hexIt(byte b) {
        // Masking with 0xFF turns the signed byte into 0 to 255, so byte -1 gives "ff" rather than
        // a sign-extended "ffffffff".
        String hex = Integer.toHexString(0xFF & b);

        // Single digits get a leading zero, so every byte takes exactly three characters: 0x0A
        // gives "0a ".
        return (hex.length() == 1 ? "0" + hex + " " : hex + " ");
    }

    /**
     * Reads File given from provided path and Output that file in Hex Form
     *
     * @param file Path of file that is to be scanned of Hex data
     */
    public void ReadHexFile(File file) {
        try {
            FileInputStream fis = new FileInputStream(file);
            byte[] buffer = new byte[headSize];

            // One read call fills at most headSize bytes and may return fewer; size is passed on
            // as the number of valid bytes in buffer.
            int size = fis.read(buffer);

            fillViewer(buffer, size);

            // Puts the view back at the top after all the appends.
            mText.scrollTo(0, 0);

            fis.close();
        } catch (Exception e) {
            // On any failure the exception message replaces the view's text, and that text is what
            // a later save would write.
            mText.setText(e.getMessage());
        }
    }

    public boolean getTextChanged(){
        // The flag is stored in the default SharedPreferences under "changed", so it persists
        // across activity instances and is shared by any code using that key.
        return prefs.getBoolean("changed", false);
    }

    public void setTextChanged(boolean change){
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean("changed", change);
        // commit writes synchronously, so the next getTextChanged sees the new value.
        edit.commit();
    }

    /**
     * Writes the view's text, meaning the dump lines, in the platform default charset, to the
     * dump file beside the viewed file, which stays as it is. Returns true only when no exception
     * occurred.
     */
    public boolean SaveFile(){
        boolean saved = false;
        try{

            File myFile = new File(path.getPath() + ".hex.txt");
            // createNewFile does nothing if the dump already exists; the FileOutputStream then
            // truncates it, so an older dump is replaced.
            myFile.createNewFile();
            FileOutputStream fOut = new FileOutputStream(myFile);
            OutputStreamWriter myOutWriter =
                    new OutputStreamWriter(fOut);
            myOutWriter.write(mText.getText().toString());
            // Closing the writer flushes its buffered characters into fOut before the stream is
            // closed.
            myOutWriter.close();
            fOut.close();
                Toast.makeText(getBaseContext(), myFile.getName()+" was saved !", Toast.LENGTH_SHORT).show();
                saved = true;
            }catch(Exception e){
                // A failure is reported only as a toast, and saved stays false.
                Toast.makeText(getBaseContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
         }

        return saved;
    }


    private class SaveAction extends ActionBar.AbstractAction {

        public SaveAction() {
            super(R.drawable.ic_action_save);
        }

        @Override
        public void performAction(View view) {
            // A writable file's dump is saved directly. Otherwise the text goes through RootUtils.
            if(file.canWrite()){
                HexViewerActivity.this.SaveFile();
            }else{

                // Only the viewed file's writability is checked, not the dump path's; RootUtils
                // gets the same .hex.txt name and text that SaveFile would write.
                RootUtils.SaveRootFile(file.getAbsolutePath() + ".hex.txt", mText.getText().toString());
            }
        }
    }

    void restoreState(Bundle state) {
        // The saved text is plain, so after recreation the dump has lost its green and yellow
        // colouring.
        mText.setText(state.getString("text"));
        filename = state.getString("filename");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saving the whole text lets onCreate skip rereading the file after recreation.
        outState.putString("text", mText.getText().toString());
        outState.putString("filename", filename);
    }

    @Override
    protected void onPause() {

        // Stops the watcher before pausing, as onStop also does.
        mText.removeTextChangedListener(this);
        super.onPause();
    }

    private class OptionAction extends ActionBar.AbstractAction {

        public OptionAction() {
            super(R.drawable.ic_action_overflow);
        }

        @Override
        public void performAction(View view) {


            QuickAction quickAction = new QuickAction(HexViewerActivity.this, 1);

            // Item ids 0 and 1 are the actionId values switched on below.
            ActionItem font = new ActionItem(0, "Font", getResources()
                    .getDrawable(R.drawable.ic_action_font));
            ActionItem fontSize = new ActionItem(1, "Size", getResources()
                    .getDrawable(R.drawable.ic_action_unittext));

            quickAction.addActionItem(font);
            quickAction.addActionItem(fontSize);

            quickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
                @Override
                public void onItemClick(QuickAction source, int pos, int actionId) {
                    switch (actionId) {
                        case 0:

                            final String[] items1 = {"Sans-seriff", "Monospace",
                                    "Seriff"};
                            EasyDialog.Builder dialog = new EasyDialog.Builder(
                                    HexViewerActivity.this);
                            // OK starts disabled and is enabled on the first choice; the chosen
                            // typeface applies immediately, and Cancel only dismisses, so it does
                            // not undo the change.
                            dialog.setPositiveButtonEnabledState(false)
                                    .setSingleChoiceItems(items1, -1,
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog,
                                                                    int which) {
                                                    ((EasyDialog) dialog)
                                                            .setButtonEnabledState(
                                                                    DialogInterface.BUTTON_POSITIVE,
                                                                    true);
                                                    // Indexes follow items1: 0 sans serif, 1 monospace,
                                                    // 2 serif; a proportional face no longer keeps the
                                                    // dump columns aligned.
                                                    switch (which) {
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
                                    .setNegativeButton(R.string.cancel,
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog,
                                                                    int which) {
                                                    dialog.dismiss();
                                                }
                                            })
                                    .setPositiveButton(R.string.ok,
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog,
                                                                    int which) {
                                                    dialog.dismiss();
                                                }
                                            }).show();

                            break;

                        case 1:
                            final String[] items = {"9", "12",
                                    "15", "18", "21"};
                            EasyDialog.Builder sizeDialog = new EasyDialog.Builder(
                                    HexViewerActivity.this);
                            // Same pattern as the font dialog: OK is enabled on the first choice,
                            // the size applies at once, and both buttons only dismiss.
                            sizeDialog.setPositiveButtonEnabledState(false)
                                    .setSingleChoiceItems(items, -1,
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog,
                                                                    int which) {
                                                    ((EasyDialog) dialog)
                                                            .setButtonEnabledState(
                                                                    DialogInterface.BUTTON_POSITIVE,
                                                                    true);
                                                    // which indexes items, so the size in scaled pixels
                                                    // is 9 + 3 * which; which = 2 gives 15, the size
                                                    // onCreate sets.
                                                    switch (which) {
                                                        case 0:
                                                            mText
                                                                    .setTextSize(9);
                                                            break;
                                                        case 1:
                                                            mText
                                                                    .setTextSize(12);
                                                            break;
                                                        case 2:
                                                            mText
                                                                    .setTextSize(15);
                                                            break;
                                                        case 3:
                                                            mText
                                                                    .setTextSize(18);
                                                            break;
                                                        case 4:
                                                            mText
                                                                    .setTextSize(21);
                                                            break;
                                                    }
                                                }
                                            })
                                    .setNegativeButton(R.string.cancel,
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog,
                                                                    int which) {
                                                    dialog.dismiss();
                                                }
                                            })
                                    .setPositiveButton(R.string.ok,
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog,
                                                                    int which) {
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

    private class BackAction extends ActionBar.AbstractAction {

        public BackAction() {
            super(R.drawable.ic_action_back);
        }

        @Override
        public void performAction(View view) {
            // Closes at once without consulting the changed flag, unlike the back key in
            // onKeyDown.
            HexViewerActivity.this.finish();
        }
    }


    /**
     * Save writes the dump file, clears the flag and closes the activity. No closes without saving.
     * Cancel keeps the activity open with the flag still set.
     */
    private void showSaveDialog() {
        new EasyDialog.Builder(this)
                .setIcon(R.drawable.ic_action_save_blue)
                .setTitle("Save Changes")
                .setMessage("The file has been changed .Save the changes ? ")
                .setPositiveButton("Save", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Same branch as SaveAction: a direct write if the viewed file is
                        // writable, otherwise RootUtils.
                        if(file.canWrite()){
                            HexViewerActivity.this.SaveFile();
                        }else{

                            RootUtils.SaveRootFile(file.getAbsolutePath() + ".hex.txt", mText.getText().toString());
                        }
                        // The flag is cleared and the activity finishes after either save path.
                        setTextChanged(false);
                        dialog.dismiss();
                        finish();
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                })
                .setNeutralButton("cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Sets the flag again so the next back press shows this dialog again.
                        setTextChanged(true);
                    }
                })
                .show();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Starts true so that a back press which opens the dialog is consumed.
        boolean handled = true;
        if ((keyCode == KeyEvent.KEYCODE_BACK) && getTextChanged()) {
            showSaveDialog();
        }else if (keyCode == KeyEvent.KEYCODE_BACK) {
            // With no pending change the activity finishes and false is returned, so the key is
            // reported as not handled.
            finish();
            handled = false;
        } else {
            // Every other key gets the default Activity handling.
            handled = super.onKeyDown(keyCode, event);
        }

        return handled;
    }



    @Override
    public void afterTextChanged(Editable s) {
        // Works with beforeTextChanged: while the watcher is attached, each edit clears and then
        // sets the flag, leaving it true after any change.
        setTextChanged(true);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Cleared here only to be set again by afterTextChanged for the same edit.
        setTextChanged(false);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }
}
