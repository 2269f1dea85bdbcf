/*
 * Shows a PDF in a PDFView: the file named by the launching intent's data URI, or the bundled
 * about.pdf asset when there is none. A left sliding menu lists recent PDF paths taken from the
 * intent's "list" extra. Its storage entries open a dialog that browses folders and shows only PDF
 * files. PDFView reports each page change to onPageChanged, which stores currentPage and keeps the
 * page label and seek bar in step; the next, back and goto controls and the slider all move
 * through pdfView.jumpTo. Views sit in fields filled by onCreate, so the handlers depend on
 * onCreate having run first.
 */
package com.alritor.filebrowserlite;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.joanzapata.pdfview.PDFView;
import com.joanzapata.pdfview.listener.OnPageChangeListener;
import com.valdaza.apps.dialogs.EasyDialog;
import com.alritor.ui.widgets.SystemBarTintManager;
import com.alritor.utils.FileUtils;
import com.alritor.utils.Utils;
import com.slidingmenu.lib.SlidingMenu;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PdfViewer extends Activity implements OnPageChangeListener {

	/**
	 * Set in onCreate; onResume passes it to the pro-version dialog.
	 */
	private static Activity mActivity;
	private static File mFile;
	private static SystemBarTintManager mTintManager;
	/**
	 * True until the first back press with the menu closed, which opens the menu instead of
	 * leaving; see onKeyDown.
	 */
	private boolean mUseBackKey = true;
	private String sdcard = Environment.getExternalStorageDirectory().getAbsolutePath();
	private String slash = File.pathSeparator;
	/**
	 * Start page used by display; display resets it to 1 when asked to jump to the first page.
	 */
	Integer pageNumber = 1;
	String pdfName = "about.pdf";
	private static TextView pdf_page, pdf_name;
	private static SharedPreferences prefs;
	private static SeekBar page_slider;
	private static ImageButton pdf_back, pdf_next, pdf_goto;
	private static PDFView pdfView;
	/**
	 * Last page and page count reported by onPageChanged; next, back and the goto dialog start
	 * from currentPage.
	 */
	private int currentPage, totalPage;
	/**
	 * Kept so onResume creates the pro-version dialog at most once per activity instance, not on
	 * every resume.
	 */
	private EasyDialog showProdialog = null;

	/**
	 * Rebuilt on each getPathFiles call; folders and PDF files are gathered apart so that folders
	 * can be listed first.
	 */
	private ArrayList<EasyDialog.ListItem> FolderItems, FileItems;

	@Override
	protected void onResume() {
		super.onResume();
		if (!Utils.isProVersionEnabled(PdfViewer.this)) {
			if (showProdialog == null) {
				showProdialog = Utils.showProVersionDialog(mActivity);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = this;
		setContentView(R.layout.pdfview);
		prefs = PreferenceManager.getDefaultSharedPreferences(PdfViewer.this);
		pdf_page = (TextView) findViewById(R.id.page);
		pdf_name = (TextView) findViewById(R.id.pdfName);
		pdf_next = (ImageButton) findViewById(R.id.next_button);
		pdf_back = (ImageButton) findViewById(R.id.back_button);
		pdf_goto = (ImageButton) findViewById(R.id.goto_button);
		page_slider = (SeekBar) findViewById(R.id.page_Slider);
		pdfView = (PDFView) findViewById(R.id.pdfView1);
		// Created before handleIntent, which may add the opened path to it or replace it with the
		// intent's extra list.
		recentPdfs = new ArrayList<String>();
        if (Utils.hasKitkat()) {
			setTheme(R.style.AppThemeLight);
			setTranslucentStatus(true);
			setStatusBarColor();
		}
		handleIntent();
		View v = getLayoutInflater().inflate(R.layout.pdf_sidebar_order, null);
		pdfLv = (ListView) v.findViewById(R.id.recentpdfLV);
		// Built after handleIntent so the adapter wraps the final recentPdfs list; ArrayAdapter
		// keeps the list it was given, so reassigning recentPdfs later would not reach it.
		adapter = new CustomAdapter();
		pdfLv.setAdapter(adapter);
		pdfLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// Position indexes recentPdfs, the same list the adapter shows; menu is assigned
				// further down, but a click can only arrive after onCreate has finished.
				File file = new File(recentPdfs.get(position));
				LoadPdf(file);
				menu.toggle();
			}
		});
		// The intro opens on the first run only; setRunned stores false under pdfIntro so that
		// later launches skip it.
		if (getFirstRun()) {
			Intent i = new Intent(this, PDFIntro.class);
			startActivity(i);
			setRunned();
		}
		menu = new SlidingMenu(this);
		menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		menu.setShadowWidthRes(R.dimen.shadow_width);
		menu.setShadowDrawable(R.drawable.shadow);
		menu.setBehindOffsetRes(R.dimen.slideoffset);
		menu.setFadeDegree(0.70f);
		menu.attachToActivity(this, SlidingMenu.LEFT);
		menu.setMenu(v);
		menu.setChildId(R.id.pdfView1);
		page_slider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// The jump happens only when the finger lifts; dragging just updates the label.
				// The target is pageCount * progress / max, and onPageChanged sets max to
				// pageCount, so for a 120-page file progress 30 gives 120*30/120 = 30.
				int dest = page_slider.getProgress();
				int sbMax = page_slider.getMax();
				pdfView.jumpTo(pdfView.getPageCount() * dest / sbMax);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progressValue, boolean fromUser) {
				int dest = page_slider.getProgress();
				int sbMax = page_slider.getMax();
				// Same mapping as on release, shown as page/total while dragging; integer division
				// rounds down.
				int pageNo = pdfView.getPageCount() * dest / sbMax;
				pdf_page.setText(pageNo + "/" + pdfView.getPageCount());
			}
		});
	}

	public boolean getFirstRun() {
		// Defaults to true when the key has never been written.
		return prefs.getBoolean("pdfIntro", true);
	}

	public void setRunned() {
		SharedPreferences.Editor edit = prefs.edit();
		edit.putBoolean("pdfIntro", false);
		// commit writes synchronously and returns once the value is stored.
		edit.commit();
	}

	public void handleIntent() {
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		try {
			// With no data URI, getData() returns null and the resulting exception is caught here;
			// the null check below then sends control to the bundled asset.
			mFile = new File(intent.getData().getPath());
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (intent.getData() != null) {
			if (intent.getExtras() != null) {
				// A non-empty list extra becomes the recent list as it is; the opened file is
				// added only when the list is still empty.
				ArrayList<String> list = bundle.getStringArrayList("list");
				if (list != null) {
					recentPdfs = list;
				}
			}
			if (recentPdfs.size() < 1) {
				// The decoded path, the same one used to open the file.
				recentPdfs.add(intent.getData().getPath());
			}

			LoadPdf(mFile);
		} else {
			display("about.pdf", true);
		}
	}

	private void display(String assetFileName, boolean jumpToFirstPage) {

		// With jumpToFirstPage false the previous pageNumber is kept, so the asset reopens on that
		// page.
		if (jumpToFirstPage)
			pageNumber = 1;

		this.pdfName = assetFileName;
		setTitle(assetFileName);
		pdfView.fromAsset(assetFileName).defaultPage(pageNumber).onPageChange(this).load();

		// For the asset, the name label shows a fixed title instead of a file name.
		pdf_name.setText("Ultra Explorer");
	}

	public void LoadPdf(File file) {

		// Releases the document already loaded before opening the next one; every file opens at
		// page 1 and reports page changes to this activity.
		pdfView.recycle();
		pdfView.fromFile(file.getAbsoluteFile()).defaultPage(1).onPageChange(this).load();

		pdf_name.setText(file.getName());
	}

	/**
	 * Dispatches by view id for the open, next, back and goto controls; next and back step one
	 * page from the last page reported to onPageChanged.
	 */
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.button_open_pdf:
			menu.toggle(true);
			break;
		case R.id.next_button:

			pdfView.jumpTo(currentPage + 1);

			break;
		case R.id.back_button:

			pdfView.jumpTo(currentPage - 1);

			break;
		case R.id.goto_button:
			GoToDialog();
			break;
		default:
			break;
		}
	}

	/**
	 * Each storage entry closes the sliding menu first, then opens the picker on a matching folder
	 * or shows a toast when none exists.
	 */
	public void onPdfSideClick(View v) {
		switch (v.getId()) {
		case R.id.sdcard_storage:
			menu.toggle();
			showPDFDialog(sdcard);
			break;
		case R.id.ext_storage:
			menu.toggle();
			// The downloads path wins when both exist.
			String ext_bluetooth = sdcard + "/bluetooth";
			String int_bluetooth = sdcard + "/downloads/bluetooth";
			File in = new File(int_bluetooth);
			File ext = new File(ext_bluetooth);
			if (in.exists() && ext.exists()) {
				showPDFDialog(int_bluetooth);
			} else if (ext.exists() && !in.exists()) {
				showPDFDialog(ext_bluetooth);
			} else if (in.exists() && !ext.exists()) {
				showPDFDialog(int_bluetooth);

			} else {
				showMessage("Doesn't Exist");
			}
			break;
		case R.id.root_dir:
			menu.toggle();
			// Lower-case download is tried before Download.
			String downdir = sdcard + "/download";
			String downdir2 = sdcard + "/Download";
			File dir = new File(downdir);
			File alt_dir = new File(downdir2);
			if (dir.exists()) {
				showPDFDialog(downdir);
			} else if (!dir.exists() && alt_dir.exists()) {
				showPDFDialog(downdir2);
			} else {
				showMessage("Doesn't Exist");
			}
			break;
		default:
			break;
		}

	}

	private void showMessage(String string) {
		Toast.makeText(this, string, Toast.LENGTH_SHORT).show();
	}

	public void GoToDialog() {

		final Dialog dialog = new Dialog(this);
		// FEATURE_LEFT_ICON has to be requested before setContentView; its drawable is set at the
		// end, after show.
		dialog.requestWindowFeature(Window.FEATURE_LEFT_ICON);
		dialog.setTitle("Goto");
		dialog.setContentView(R.layout.dialog);
		dialog.setCancelable(true);
		final EditText gotoPage = (EditText) dialog.findViewById(R.id.editText1);
		// Prefilled with the current page; select-all on focus lets typed digits replace it.
		gotoPage.setText(String.valueOf(currentPage));
		Button gotoButton = (Button) dialog.findViewById(R.id.ok);
		gotoPage.setSelectAllOnFocus(true);
		gotoButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Empty or non-numeric text leaves the page as it is.
				try {
					pdfView.jumpTo(Integer.valueOf(gotoPage.getText().toString()));
				} catch (NumberFormatException e) {
				}
				dialog.dismiss();
			}
		});
		Button cancelButton = (Button) dialog.findViewById(R.id.cancel);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
		dialog.setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.ic_dialog_gotopage_32);
	}

	@Override
	public void onPageChanged(int page, int pageCount) {
		// Stores the page state that next, back and goto start from.
		this.currentPage = page;
		this.totalPage = pageCount;

		pdf_page.setText(page + "/" + pageCount);
		// Max equals the page count, so slider progress maps one to one onto page numbers;
		// setProgress also fires onProgressChanged, which writes the same page/total text again.
		page_slider.setMax(pageCount);
		page_slider.setProgress(page);
	}

	private List<EasyDialog.ListItem> getPathFiles(String path) {
		List<EasyDialog.ListItem> list = new ArrayList<EasyDialog.ListItem>();
		Drawable drawable = getResources().getDrawable(R.drawable.folder_item_icon);
		FolderItems = new ArrayList<EasyDialog.ListItem>();
		FileItems = new ArrayList<EasyDialog.ListItem>();
		// Every folder except the root gets a .. entry whose data is the parent folder; a path
		// with no parent falls back to /.
		if (!path.equals("/")) {
			EasyDialog.ListItem item = new EasyDialog.ListItem(drawable, "..", "Parent Folder");
			File parentDir = new File(path).getParentFile();
			String parentPath = parentDir == null ? "/" : parentDir.getPath();
			item.data = new File(parentPath);
			list.add(item);
		}
		// listFiles returns null for a path that is not a readable directory, which leaves only
		// the .. entry.
		File[] files = new File(path).listFiles();
		if (files != null) {
			SimpleDateFormat formatter = new SimpleDateFormat("dd MMMMMMM, yyyy HH:mm:ss");
			for (File f : files) {
				String dateMod = formatter.format(f.lastModified());
				String e = FileUtils.getFileExtension(f.getAbsolutePath());
				// Names starting with a dot are skipped; only files whose extension matches .pdf
				// in any case are listed, each with its icon from FileUtils.
				if (f.isDirectory() && !f.getName().startsWith(".")) {
					EasyDialog.ListItem item = new EasyDialog.ListItem(drawable, f.getName(), dateMod);
					item.data = f;
					FolderItems.add(item);
					Collections.sort(FolderItems, EasyDialog.LIST_ITEM_COMPARATOR);
				} else if (f.isFile() && !f.getName().startsWith(".")) {
					if (e.equalsIgnoreCase(".pdf")) {
						Drawable icon = new FileUtils(PdfViewer.this).getIcon(f.getAbsolutePath(), true);
						EasyDialog.ListItem item = new EasyDialog.ListItem(icon, f.getName(), dateMod);
						item.data = f;
						FileItems.add(item);
						Collections.sort(FileItems, EasyDialog.LIST_ITEM_COMPARATOR);
					}
				}
			}
			// Folders come before files, and each group is ordered by
			// EasyDialog.LIST_ITEM_COMPARATOR.
			list.addAll(FolderItems);
			list.addAll(FileItems);
		}
		return list;
	}

	public void showPDFDialog(String path) {
		// One dialog serves the whole browse: picking a folder, including .., lists it into the
		// same dialog with its path as subtitle, and picking a PDF loads it and closes the dialog.
		List<EasyDialog.ListItem> items = getPathFiles(path);
		final EasyDialog filePicker = new EasyDialog.Builder(this).setIcon(R.drawable.file_entry_root).setTitle("File list")
				.setSubtitle(path).setFastScrollEnabled(true)
				.setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface iface, int position) {
						EasyDialog dialog = (EasyDialog) iface;
						EasyDialog.ListItem item = dialog.getListItem(position);

						File file = (File) item.data;
						if (file.isDirectory()) {
							List<EasyDialog.ListItem> items = getPathFiles(file.getPath());
							dialog.setListItems(items);
							dialog.setSubtitle(file.getPath());
						} else {
							// Any casing of pdf matches, as in the listing.
							if (file.getName().toLowerCase().endsWith("pdf")) {
								LoadPdf(file);
								iface.dismiss();
							}
						}
					}
				}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create();
		// Makes the list view fill the dialog's height by editing its layout params before show.
		View v = filePicker.getListView();
		ViewGroup.LayoutParams lp = v.getLayoutParams();
		lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
		filePicker.show();
	}

	// Side Bar-------------------------------------------------------------

	private SlidingMenu menu;

	/**
	 * Caches one row's views; the checkbox and colour blob of the shared row layout are hidden in
	 * the recent list.
	 */
	class ViewHolder {
		public TextView name = null;
		public TextView path = null;
		public TextView md5 = null;
		public CheckBox select = null;
		public ImageView image = null;
		public ImageView colorBlob = null;

		ViewHolder(View row) {
			name = (TextView) row.findViewById(R.id.fb_list_name);
			select = (CheckBox) row.findViewById(R.id.fb_list_checkbox);
			select.setVisibility(View.GONE);
			name.setTypeface(MainActivity.Fonts.DEFAULT);
			md5 = (TextView) row.findViewById(R.id.fb_list_md5);
			md5.setTypeface(MainActivity.Fonts.DEFAULT);
			path = (TextView) row.findViewById(R.id.fb_list_path);
			path.setTypeface(MainActivity.Fonts.DEFAULT);
			image = (ImageView) row.findViewById(R.id.fb_list_icon);
			colorBlob = (ImageView) row.findViewById(R.id.fb_list_orderBlob);
			colorBlob.setVisibility(View.GONE);
		}
	}

	/**
	 * Lists recentPdfs, showing each file's name, its full path and a fixed PDF icon.
	 */
	public class CustomAdapter extends ArrayAdapter<String> {

		public CustomAdapter() {
			super(PdfViewer.this, R.layout.fb_list_order_item, recentPdfs);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = convertView;
			ViewHolder holder = null;

			// A recycled row brings its ViewHolder in the tag; only new rows are inflated.
			if (row == null) {
				LayoutInflater inflater = getLayoutInflater();
				row = inflater.inflate(R.layout.fb_list_order_item, null);
				holder = new ViewHolder(row);
				row.setTag(holder);
			} else {
				holder = (ViewHolder) row.getTag();
			}
			File temp = new File(recentPdfs.get(position));
			holder.name.setText(temp.getName());
			holder.path.setText(recentPdfs.get(position));

			holder.image.setImageResource(R.drawable.icon_mime_pdf);

			return row;
		}
	}

	private ListView pdfLv;
	private ArrayList<String> recentPdfs;
	private CustomAdapter adapter;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Frees the loaded document when the activity is destroyed.
		pdfView.recycle();
	}

	@Override
	protected void onPause() {
		SharedPreferences.Editor editor = getPreferences(MODE_PRIVATE).edit();
		editor.commit();
		super.onPause();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back with the menu open closes it. The first back with the menu closed opens it and
		// clears mUseBackKey, and any later back with it closed finishes. So from a closed menu,
		// the first press opens it, the second closes it and the third leaves. Search opens the
		// goto dialog, and the menu key opens the sliding menu when it is closed.
		boolean handled = true;
		if (keyCode == KeyEvent.KEYCODE_BACK && menu.isMenuShowing()) {
			menu.toggle(true);
		} else if (keyCode == KeyEvent.KEYCODE_BACK && mUseBackKey && !menu.isMenuShowing()) {
			menu.toggle(true);
			mUseBackKey = false;
		} else if (keyCode == KeyEvent.KEYCODE_BACK && !mUseBackKey) {
			finish();
			handled = false;
		} else if (keyCode == KeyEvent.KEYCODE_SEARCH) {
			GoToDialog();
			handled = false;
		} else if (keyCode == KeyEvent.KEYCODE_MENU && !menu.isMenuShowing()) {
			menu.toggle();
			handled = false;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}
	
	// for status bar
	@TargetApi(Build.VERSION_CODES.KITKAT)
	private void setTranslucentStatus(boolean on) {
		// Sets or clears the translucent status flag in the window attributes, then applies them.
		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		if (on) {
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
	}

	public void setStatusBarColor() {
		// Tints both the status and navigation bars with holo_blue_light; onCreate calls it only
		// when Utils.hasKitkat() is true.
		mTintManager = new SystemBarTintManager(this);
		mTintManager.setStatusBarTintEnabled(true);
		mTintManager.setNavigationBarTintEnabled(true);
		mTintManager.setTintColor(getResources().getColor(R.color.holo_blue_light));
	}
}
