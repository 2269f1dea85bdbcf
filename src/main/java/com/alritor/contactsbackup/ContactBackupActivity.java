/*
 * A screen that drives contact backup, restore, export, email and delete, running the slow ones in
 * the background through BUContacts. Each of these maps to an integer task code: 1 is backup to
 * CSV, 2 is restore from ContactsList.vcf, 3 is export and 5 is delete. The code selects the
 * progress message, the background work and the final toast, and 0 comes back when a CSV write or
 * a restore fails. Views, the context and the chosen export format sit in static fields set in
 * onCreate or by the dialogs and read later by the task. Restore parses the vCard file through
 * Contact, backed by a small SQLite table that pairs person ids with sync ids.
 */
package com.alritor.contactsbackup;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.valdaza.apps.dialogs.EasyDialog;
import com.alritor.analytics.AmplitudeTracking;
import com.alritor.filebrowserlite.MainActivity;
import com.alritor.utils.ActiveActivitiesTracker;
import com.alritor.utils.FileUtils;
import com.markupartist.android.widget.ActionBar;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

public class ContactBackupActivity extends Activity {

    /**
     * Created in onCreate. doImport takes a writable database from it for each restore and closes
     * that database when the restore ends.
     */
    private DatabaseHelper mOpenHelper;
   
    /**
     * Index of the item chosen in exportDialog: 0 for vCard, 1 for CSV, -1 until a choice is made.
     * The export task reads it on its background thread after the dialog closes.
     */
    private static int exportOption; //for export dialog
    /**
     * Set in onCreate. BUContacts shows its progress dialogs on this context, not on the task's
     * outer instance.
     */
    private static Context mContext;
    
    /**
     * The same folder BackUpContacts writes to. The last-backup label, the email attachments and
     * the restore file are all looked up here.
     */
    private static File exportDirectory = new File(Environment
            .getExternalStorageDirectory(), "//Contacts Backup//");

    private static TextView lastBackup;
    private static TextView totalContacts;

    private static Button backupContacts;
    private static Button restoreContacts;
    private static Button exportContacts;
    private static Button emailContacts;
    private static Button deleteContacts;

    private static ActionBar actionBar;

    private String TAG = "Contacts Backup";
    boolean isActive;

    
    @Override
    protected void onStart() {
        super.onStart();
        // Paired with activityStopped in onStop, so the tracker sees each start and stop of this
        // screen.
        ActiveActivitiesTracker.activityStarted(getBaseContext());
    }
    
    @Override
    public void onStop() {
        super.onStop();
        ActiveActivitiesTracker.activityStopped(getBaseContext());
    }

    /**
     * Called when the activity is first created.
     */
    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        //For Amplitude logging
        AmplitudeTracking.trackScreenView(this, TAG);
        
        setContentView(R.layout.main_contacts);

        mOpenHelper = new DatabaseHelper(getApplicationContext());

        mContext = ContactBackupActivity.this;
        
        // Setting up views

        backupContacts = (Button) findViewById(R.id.backup_contacts_button);
        restoreContacts = (Button) findViewById(R.id.restore_contacts_button);
        exportContacts = (Button) findViewById(R.id.export_contacts_button);
        emailContacts = (Button) findViewById(R.id.email_contacts_button);

        totalContacts = (TextView) findViewById(R.id.total_contacts_textview);
        // This count is refreshed in onPostExecute after a restore, a delete or any failure.
        totalContacts.setText("Total contacts : " + String.valueOf(getTotalContacts()));

        lastBackup = (TextView) findViewById(R.id.last_backup_textview);
        // Only the CSV file's modification time feeds the label, so after a vCard-only export it
        // still reads Never.
        File file = new File(exportDirectory, "ContactsList.csv"); // main file

        // Setting up last Backup

        if(!file.exists()){
          lastBackup.setText("last backup     : Never");
        } else{
          String date = FileUtils.formatDate(this, file.lastModified());
          lastBackup.setText("last backup    : " + date);
        }

        deleteContacts = (Button) findViewById(R.id.delete_contacts_button);

        actionBar = (ActionBar) findViewById(R.id.actionbar);
        actionBar.setTitle("Contacts Manager");
        actionBar.setHomeAction(new ActionBar.IntentAction(this, MainActivity.createIntent(this), R.drawable.ic_action_home));
        actionBar.setDisplayHomeAsUpEnabled(true);

        backupContacts.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Backup and restore start their task directly with codes 1 and 2. Export and
                // delete go through a dialog first.
                new BUContacts(1).execute();
            }
        });

        restoreContacts.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                new BUContacts(2).execute();
            }
        });

        exportContacts.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
            	exportDialog();
            }
        });

        emailContacts.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
               emailContacts();
            }
        });

        deleteContacts.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
               deleteContacts();
            }
        });

    }

    @Override
    protected void onPause() {
        isActive = false;
        super.onPause();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        isActive = true;
    }

    /**
     * Deletes contacts one by one through their lookup-key URIs. Each delete has its own try, so
     * one failing contact does not stop the rest.
     */
    public void deleteAllContacts() {
        ContentResolver cr = getContentResolver();
        Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
        while (cur.moveToNext()) {
            
            try{
            String lookupKey = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.LOOKUP_KEY));
            Uri uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_LOOKUP_URI, lookupKey);
            System.out.println("The uri is " + uri.toString());
            cr.delete(uri, null, null);
            }
            catch(Exception e)
            {
               System.out.println(e.getStackTrace());
            }

        }
        cur.close();
    }


    /**
     * Returns 1, or 0 when the CSV could not be written.
     */
    public int backupContacts(){
      return BackUpContacts.backup(this) ? 1 : 0;
    }

    public int exportContacts() {
        // Returns code 3 whatever BackUpVcard.backup does, so a vCard export is reported as a
        // success.
        BackUpVcard.backup(this);
        return 3;
    }

    public int getTotalContacts() {
        Cursor contacts = getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, null,
                null,
                null, null);

        int totalContact = contacts.getCount();
        contacts.close();
        
        return totalContact;
    }

    @SuppressWarnings("deprecation")
    public int exportDialog() {
    	exportOption = -1; //nothing chosen yet
    	
    	String [] items = {"vCard", "CSV"};
        // The OK button stays disabled until an item is picked, so the export task is not started
        // from this dialog while exportOption is still -1.
        new EasyDialog.Builder(this).setTitle("Export format").setPositiveButtonEnabledState(false)
        						.setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {
										
										public void onClick(DialogInterface dialog, int which) {
											((EasyDialog) dialog).setButtonEnabledState(DialogInterface.BUTTON_POSITIVE, true);
											// which is the item index: 0 selects the vCard branch
											// in doInBackground, and 1 selects the CSV branch.
											exportOption = which;
										}
									})
				.setNegativeButton(2131099767,
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						})
				.setPositiveButton(2131099772,
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int which) {
								// Export starts only here, after exportOption has been set by a
								// choice.
								new BUContacts(3).execute();
								dialog.dismiss();
								
							}
						}).show();
        return 3;
        
    }

    public int emailContacts() {

        ArrayList<Uri> uris = new ArrayList<Uri>();
        File file = new File(exportDirectory, "ContactsList.csv");
        Uri uri1 = Uri.fromFile(file.getAbsoluteFile());

        File file2 = new File(exportDirectory, "ContactsList.vcf");
        Uri uri2 = Uri.fromFile(file2.getAbsoluteFile());

        // At most one file is attached. The CSV is preferred, and the vCard is used only when no
        // CSV exists.
        if (file.exists()) {
            uris.add(uri1);
        } else if (file2.exists()) {
            uris.add(uri2);
        }
        else {
                   // With nothing to attach, no chooser opens.
                   Toast.makeText(this, "No Backup found. Create a Backup First", Toast.LENGTH_SHORT).show();
                   return 4;
        }

        final Intent email = new Intent(Intent.ACTION_SEND_MULTIPLE);
        email.putExtra(Intent.EXTRA_SUBJECT, "MyContacts");
        email.putExtra(Intent.EXTRA_TEXT, "Contacts Backup using Ultra Explorer");
        email.setType("message/rfc822");
        email.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);

        startActivity(Intent.createChooser(email, "Send mail"));

        return 4;

    }


    public int deleteContacts() {
    	new EasyDialog.Builder(this).setIcon(R.drawable.ic_warning_grey).setTitle("Delete Contacts").setMessage("This may delete all contacts from your phone..Are you sure ?")
    							.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
										
										public void onClick(DialogInterface dialog, int which) {
											// Contacts are deleted only after Yes, in the
											// background as task code 5.
											new BUContacts(5).execute();
											dialog.dismiss();
										}
									})
				.setNegativeButton("No", new DialogInterface.OnClickListener() {
									
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								}).show();

        
        return 5;
    }




    /**
     * This is the SQLite backend for our data.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {

        /**
         * Opens syncdata.db at version 1. onCreate builds the table the first time the database is
         * opened.
         */
        DatabaseHelper(Context context) {
            super(context, "syncdata.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Each person id appears once, and a sync id can belong to only one person. doImport
            // compiles lookups in both directions plus an insert and hands them to Contact.
            db.execSQL("CREATE TABLE sync (person INTEGER PRIMARY KEY,"
                       + "syncid TEXT UNIQUE);");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        }
    }

    CheckBox mReplaceOnImport = null;

    /**
     * Parses vCards from the file one at a time and adds each one to the contacts; false when the
     * file is missing or cannot be read to its end.
     */
    public boolean doImport(String vcfFile, boolean replace) {

        // The outer catch covers opening the file, so a missing file lands here and the method
        // returns false. It also covers failures when closing.
        try {
            BufferedReader vcfBuffer = new BufferedReader(new FileReader(vcfFile));
            SQLiteDatabase db = mOpenHelper.getWritableDatabase();
            SQLiteStatement querySyncId = db.compileStatement("SELECT syncid FROM sync WHERE person=?");
            SQLiteStatement queryPersonId = db.compileStatement("SELECT person FROM sync WHERE syncid=?");
            SQLiteStatement insertSyncId = db.compileStatement(
                    "INSERT INTO  sync (person,syncid) VALUES (?,?)");
            Contact parseContact = new Contact(querySyncId, queryPersonId, insertSyncId);
           
            try {
                long ret;
                // parseVCard's return drives the loop. Zero or more means a card was parsed and is
                // added; above zero continues the loop; below zero stops without adding anything.
                do {
                    ret = parseContact.parseVCard(vcfBuffer);
                    if (ret >= 0) {   
                        parseContact.addContact(getApplicationContext(), 0, replace);
                    }
                } while (ret > 0);
                return true;
            } catch (IOException ie) {
                // reported as a failed restore
            } finally {
                // The database and reader are closed whether parsing ends normally or with an
                // IOException.
                db.close();
                vcfBuffer.close();
            }
        } catch (IOException fe) {
            // reported as a failed restore
        }
        return false;
    }
    
    private static File Contacts_vcf_file = new File(exportDirectory, "ContactsList.vcf");
    /**
     * Restore reads this fixed path, ContactsList.vcf in the backup folder.
     */
    private static String vcf_path = Contacts_vcf_file.getAbsolutePath();  //store path of vcf file
    
    /**
     * A one-shot task. type picks the work, and on success it comes back as the result, so
     * onPostExecute switches on a single integer.
     */
    private class BUContacts extends AsyncTask<Integer, Void, Integer>{
    	private int type;
    	
    	private ProgressDialog pd;
    	
    	private BUContacts(int type){
    		this.type = type;
    	}
    	
    	@Override
		protected void onPreExecute() {
			super.onPreExecute();
		
			// Only codes 1, 2, 3 and 5 get a progress dialog. These are the only codes this screen
			// passes to BUContacts.
			switch(type){
			case 1: 
				pd = ProgressDialog.show(mContext, "Please wait", "Backing up contacts...", true, true);
				break;
				
			case 2: 
				pd = ProgressDialog.show(mContext, "Please wait", "Restoring contacts...", true, true);
				break;
				
			case 3:
				pd = ProgressDialog.show(mContext, "Please wait", "Exporting contacts...", true, true);
				break;
				
			case 5:
				pd = ProgressDialog.show(mContext, "Please wait", "Deleting contacts...", true, true);
				break;
			}
		}

		@Override
		protected Integer doInBackground(Integer... params) {
						
			switch(type){
				// 0 tells onPostExecute that the backup or restore failed.
				case 1: return backupContacts();
				// A missing or unreadable vcf file maps to 0, so the failure toast appears.
				case 2: return doImport(vcf_path, false) ? type : 0;
				// An exportOption of 0 writes the vCard and reaches the final return of 3. Any
				// other value writes the CSV and maps its failure to 0.
				case 3:  if(exportOption == 0){ exportContacts();}
						 else{ return backupContacts() == 0 ? 0 : type;}
						break;
				case 5: deleteAllContacts(); break;
			}
			
			return type;
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			
			switch(result){
				// A failed restore and a failed save both arrive as 0, so type chooses the
				// message.
				case 0: Toast.makeText(ContactBackupActivity.this, type == 2 ? "Contacts could not be restored" : "Contacts could not be saved", Toast.LENGTH_SHORT).show();
						// A restore that failed partway may already have added some contacts, so
						// the count is read again.
						totalContacts.setText("Total contacts : " + String.valueOf(getTotalContacts()));
						break;

				case 1: Toast.makeText(ContactBackupActivity.this, "Contacts are saved in //Contacts Backup//ContactList.csv", Toast.LENGTH_SHORT).show();
						break;
			
				case 2: Toast.makeText(ContactBackupActivity.this, "Contacts were successfully restored", Toast.LENGTH_SHORT).show();
						totalContacts.setText("Total contacts : " + String.valueOf(getTotalContacts()));
						break;
			
				case 3: Toast.makeText(ContactBackupActivity.this, "Contacts were successfully exported ", Toast.LENGTH_SHORT).show();
						break;
			
				case 5: Toast.makeText(ContactBackupActivity.this, "All contacts were deleted ", Toast.LENGTH_SHORT).show();
						totalContacts.setText("Total contacts : " + String.valueOf(getTotalContacts()));
					    break;
			}

			// pd is set here because each code this screen starts got a dialog in onPreExecute.
			pd.dismiss();
			
		}
    	
    }

}
