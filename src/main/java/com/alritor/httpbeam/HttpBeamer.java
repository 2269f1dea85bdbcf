/*
 * Serves the file URIs passed in the intent's "uris" extra over an HTTP server on port 9999 when a
 * network is connected, and shows the chosen server address as text, as a QR code and as a
 * clipboard copy. onCreate reads the URIs, creates the server, takes the first address it lists as
 * the preferred one, sizes the QR code and builds the sliding sidebar with the file list, then
 * hands the URIs to loadUrisToServer. The server, preferred address, address list and several
 * views are static, so every instance of this activity shares them. serverUriChanged must run
 * after preferedServerUri is set, since all three outputs read it. Sidebar buttons go through
 * onSideClick to stop the server, pick another address or launch a QR scanner.
 */
package com.alritor.httpbeam;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.WriterException;
import com.alritor.analytics.AmplitudeTracking;
import com.alritor.barcode.QRCodeEncoder;
import com.alritor.filebrowserlite.MainActivity;
import com.alritor.filebrowserlite.R;
import com.alritor.utils.ActiveActivitiesTracker;
import com.alritor.utils.FileUtils;
import com.markupartist.android.widget.ActionBar;
import com.slidingmenu.lib.SlidingMenu;

import java.io.File;
import java.util.ArrayList;

public class HttpBeamer extends Activity {

    /**
     * Side length in pixels of the square QR bitmap, set in onCreate before loadUrisToServer so
     * generateBarcode has a value to use.
     */
    private int smallerDimension;
    private static ImageView barcodeView;
    private static TextView ipText;
    private static TextView wifistate;
    /**
     * While true, a Back press with the sidebar closed opens the sidebar instead of leaving;
     * cleared after that first press so the next Back finishes the activity.
     */
    private boolean mUseBackKey = true;
    private String cachedir = Environment.getExternalStorageDirectory()+"/.UltraExplorer/";   // variable for cache path
    private SlidingMenu menu;

    private static QRCodeEncoder QRencoder;
    /**
     * Holds the last bitmap that encoded without error; if encoding throws, the earlier bitmap
     * stays on screen.
     */
    private static Bitmap qrBmp;

    private static ListView beamlist; 

    private CustomAdapter adapter;
    /**
     * Path of each served URI, in the same order as the URIs; the adapter reads it by position.
     */
    private ArrayList<String> filelist;

    private static ActionBar actionBar;

    /**
     * Called from onCreate only when a network is connected, after preferedServerUri has been set
     * there. It gives the server its files, refreshes the address outputs, rebuilds the sidebar
     * list and shows the network name.
     */
    void loadUrisToServer(ArrayList<Uri> myUris)
    {
        MyHttpServer.SetFiles(myUris);
        serverUriChanged();

        filelist = new ArrayList<String>();
        for(int i = 0; i < myUris.size() ; i++)
        {
            File file = new File(myUris.get(i).getPath());

            filelist.add(file.getPath());

            }

        adapter = new CustomAdapter();
        beamlist.setAdapter(adapter);

        WifiManager wifiMgr = (WifiManager) getSystemService(WIFI_SERVICE);
        wifiMgr.getWifiState();
        WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
        String name = (wifiInfo !=null) ? wifiInfo.getSSID() : null;
        // isNetworkAvailable accepts any connected network, so the name from WifiManager is shown
        // whenever some connection is up.
        boolean wifiIsUp = isNetworkAvailable();
        wifistate.setText(wifiIsUp ? name : getString(R.string.no_wifi));


    }
    
    /**
     * Runs whenever preferedServerUri changes: once from loadUrisToServer and again from the
     * address picker dialog.
     */
    void serverUriChanged()
    {
        // Copy the preferred server URL to the clipboard and show it as text and QR code
        sendLinkToClipBoard(preferedServerUri);
        generateBarcode(preferedServerUri);
        formatHyperlinks();
        return;
    }
    
    void formatHyperlinks() {
        ipText.setText(preferedServerUri);
    }
    
    /**
     * Encodes the address into a square bitmap whose side is smallerDimension.
     */
    void generateBarcode(String result) {
        QRencoder = new QRCodeEncoder(result, smallerDimension);
        try {
            qrBmp = QRencoder.encodeAsBitmap();
        } catch (WriterException e) {
            e.printStackTrace();
        }
        barcodeView.setImageBitmap(qrBmp);
    }
    
    /**
     * The static reference is cleared before stopping, so isServerRunning reports false from here
     * on. A second call skips stopServer but still relabels the address text and shows the toast.
     */
    void stop_server() {
        MyHttpServer theServer = theHttpServer;
        theHttpServer = null;
        if (theServer != null) {
            theServer.stopServer();
        }
        ipText.setText("Server Down");
        
        showMessage("Server was stopped");        
        return;
    }
    
    /**
     * True only while the static server reference is set: from onCreate, when a network was
     * connected, until stop_server.
     */
    boolean isServerRunning() {
        return theHttpServer != null;
    }
    
    private void showMessage(final CharSequence msg)
    {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }    

	@Override
	protected void onStart() {
		super.onStart();
		ActiveActivitiesTracker.activityStarted(getBaseContext());
	}

	@Override
	public void onStop() {
		super.onStop();
		ActiveActivitiesTracker.activityStopped(getBaseContext());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
    {        
        super.onCreate(savedInstanceState);
		AmplitudeTracking.trackScreenView(this,"HTTP Beamer");
        // Set before MyHttpServer is constructed further down.
        Util.theContext = getApplicationContext();
        setContentView(R.layout.httpbeamer);
        
        barcodeView = (ImageView)this.findViewById(R.id.ivbarcode);
        ipText = (TextView)this.findViewById(R.id.ip_url);
        wifistate = (TextView)this.findViewById(R.id.wifi_state);

        actionBar = (ActionBar) findViewById(R.id.actionbar);
        actionBar.setTitle("HTTP Beamer");
        actionBar.setHomeAction(new SidebarAction());
        
        ArrayList<Uri> myUris = getFileUris();
        // With a missing or empty list the activity ends before any server is created.
        if ( (myUris == null) || (myUris.size() == 0) )
        {
            finish();
            return;
        }
        	
        if(isNetworkAvailable())
        {
        	theHttpServer = new MyHttpServer(9999);
            listOfServerUris = theHttpServer.ListOfIpAddresses();
            // The first address from the server's list is the default; the Change Address dialog
            // can replace it.
            preferedServerUri = listOfServerUris[0].toString();
        }
    
        WindowManager manager = (WindowManager) getSystemService(WINDOW_SERVICE);
        Display display = manager.getDefaultDisplay();
        int width = display.getWidth();
        int height = display.getHeight();
        // Shorter side times 7/8, multiplied before the integer divide: a 480x800 display gives
        // 480*7/8 = 420 pixels.
        smallerDimension = width<height ? width : height;
        smallerDimension = smallerDimension * 7/8;


        // Inflated before loadUrisToServer runs, because that method sets the adapter on beamlist.
        View sidebar = getLayoutInflater().inflate(R.layout.httpbeamer_sidebar, null);  
        beamlist = (ListView) sidebar.findViewById(R.id.fileList);
        beamlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // Tapping a file in the sidebar has no effect.
            public void onItemClick(AdapterView<?> av, View v, int position, long id) { }
        });        
                
        menu = new SlidingMenu(this);
        menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
        menu.setShadowWidthRes(R.dimen.shadow_width);
        menu.setShadowDrawable(R.drawable.shadow);
        menu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
        menu.setFadeDegree(0.7f);
        menu.attachToActivity(this, SlidingMenu.SLIDING_WINDOW);
        menu.setMenu(sidebar);       
                
        if(isNetworkAvailable())
        {
        	loadUrisToServer(myUris);
        }
        else
        {
            // Without a connection no server exists, so placeholders replace the QR code and
            // address.
            barcodeView.setImageResource(R.drawable.nowifi);
            ipText.setText("No Connection");
            wifistate.setText("Wifi Disabled");     	
        	
        }

    }
    
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Stops the shared server when this activity is destroyed, if it is still set.
        if (isServerRunning()) {
            stop_server();
        }
        return;
    }
    
    @Override
    protected void onPause() {
    	super.onPause();
    }
    @Override
    protected void onResume() {
    	super.onResume();
    }
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    	super.onSaveInstanceState(outState);
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back with the sidebar open closes it. The first Back with it closed opens it and clears
        // mUseBackKey. Any later Back with it closed finishes the activity. Menu opens the sidebar
        // when closed. Example: two Back presses open and then close the sidebar, and a third one
        // exits.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && menu.isMenuShowing())
        {
        	menu.toggle(true);
            return true;
        }
        else if ((keyCode == KeyEvent.KEYCODE_BACK) && mUseBackKey && !menu.isMenuShowing())
        {
    		menu.toggle(true);
            mUseBackKey = false;
            return true;
        }
        else if ((keyCode == KeyEvent.KEYCODE_BACK) && !mUseBackKey)
        {
            this.finish();
            return false;
        }
        else if ((keyCode == KeyEvent.KEYCODE_MENU) && !menu.isMenuShowing())
        {
        	menu.toggle();
            return false;
        }
        
        return super.onKeyDown(keyCode, event);
    }
    
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager 
              = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }    

    /**
     * Caches a row's child views for reuse, sets the default font and hides the checkbox and
     * colour blob, which this list does not use.
     */
    class ViewHolder
    {
        public TextView name = null;
        public TextView path = null;
        public TextView md5 = null;
        public CheckBox select = null;
        public ImageView image = null;
        public ImageView colorBlob = null;

        ViewHolder(View row) 
        {
            name = (TextView)row.findViewById(R.id.filelist_itemName);
            select = (CheckBox)row.findViewById(R.id.filelist_checkBox);
            select.setVisibility(View.GONE);
            name.setTypeface(MainActivity.Fonts.DEFAULT);

            md5 = (TextView)row.findViewById(R.id.fileitem_MD5Sum);
            md5.setTypeface(MainActivity.Fonts.DEFAULT);
            
            path = (TextView)row.findViewById(R.id.fileitem_Path);
            path.setTypeface(MainActivity.Fonts.DEFAULT);

            image = (ImageView)row.findViewById(R.id.filelist_image);
            colorBlob = (ImageView)row.findViewById(R.id.fileitem_ColorBlob);
            colorBlob.setVisibility(View.GONE);
        }
    }    	

    /**
     * Backed directly by filelist. Rows are reused through convertView, with the holder kept in
     * the view tag.
     */
    public class CustomAdapter extends ArrayAdapter<String>
    {
  
        public CustomAdapter() 
        {
            super(HttpBeamer.this, R.layout.filelist_item, filelist);
        }
  
        @Override
        public View getView(int position, View convertView, ViewGroup parent) 
        {
        	View row = convertView;  
            ViewHolder holder = null;

            if (row == null) 
            {  
            	LayoutInflater inflater = getLayoutInflater();  
            	row = inflater.inflate(R.layout.filelist_item, null);
            	holder = new ViewHolder(row);
                row.setTag(holder);
            } 
            else 
            {
            	holder = (ViewHolder) row.getTag();
            } 
  		  
            // Shows the file name and the full path, e.g. a.txt above /sdcard/a.txt.
            holder.name.setText(new File(filelist.get(position)).getName());
            holder.path.setText(filelist.get(position));

            // A FileUtils is created for every row that is bound, to look up the icon for that
            // path.
            FileUtils fileUtils = new FileUtils(HttpBeamer.this);
            
            Drawable resolvedImage = fileUtils.getIcon(filelist.get(position), true);
            holder.image.setImageDrawable(resolvedImage);

            return row; 
        }    	
    }

    /**
     * Dispatches the sidebar buttons by view id, closing the sidebar for each one.
     */
    public void onSideClick(View v)
    {
        switch(v.getId())
        {
            case R.id.b_stopServer:
                menu.toggle();
                stop_server();
                break;
            case R.id.b_changeUrl:
                menu.toggle();
                
                AlertDialog.Builder builder=new AlertDialog.Builder(this);
                builder.setTitle("Change Address");
                // Index 0 is always preselected, whatever address is currently preferred. A choice
                // updates preferedServerUri and refreshes the text, QR code and clipboard, without
                // restarting the server.
                builder.setSingleChoiceItems(listOfServerUris, 0, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int whichButton)
                    {
                        preferedServerUri = listOfServerUris[whichButton].toString();
                        serverUriChanged();
                        dialog.dismiss();
                    }
                    });
 
                AlertDialog theAlertDialog = builder.create(); 
                theAlertDialog.show();
                
                break;
            case  R.id.b_QRScan:
            	// The scan intent targets the ZXing package explicitly, asks for QR mode only and
            	// is started with request code 0.
            	Intent scan = new Intent("com.google.zxing.client.android.SCAN");
            	scan.setPackage("com.google.zxing.client.android");
            	scan.putExtra("com.google.zxing.client.android.SCAN.SCAN_MODE", "QR_CODE_MODE");
            	if(scan!=null) 
            	{
                    startActivityForResult(scan, 0);
            	}
                menu.toggle();
                break;
        }
    }      

    /**
     * Home action on the action bar; it toggles the sliding sidebar with animation.
     */
    private class SidebarAction extends ActionBar.AbstractAction {

        public SidebarAction() {
            super(R.drawable.sliding_menu);
        }

        @Override
        public void performAction(View view) {
    		menu.toggle(true);
        }
    }

    /**
     * Reads the parcelable URI list stored under "uris" in the launching intent's extras.
     */
    private ArrayList<Uri> getFileUris() {
    	Intent intent=getIntent();
    	Bundle bundle = intent.getExtras();
    	return bundle.getParcelableArrayList("uris");
    }

    private void sendLinkToClipBoard(String theText) {
        // Uses ClipData from API 11 on, with the text also as its label, and the older text
        // clipboard below that; every call shows a toast.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE); 
            android.content.ClipData clip = android.content.ClipData.newPlainText(theText, theText);
            clipboard.setPrimaryClip(clip);
        } else {
            android.text.ClipboardManager clipboard = (android.text.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setText(theText);
        }
        showMessage("URL has been copied to the clipboard.");
        
        return;
    } 
    
    /**
     * Static, so the server stays referenced across activity instances until stop_server clears
     * it.
     */
    private static MyHttpServer theHttpServer = null;
    private static String preferedServerUri;
    /**
     * Address choices from the server, shown in the Change Address dialog; the dialog's chosen
     * index maps back into this array.
     */
    private static CharSequence[] listOfServerUris = null;
}
