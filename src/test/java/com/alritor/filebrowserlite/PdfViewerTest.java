/*
 * Drives the PdfViewer activity under Robolectric, started with a file URI or with none. It checks
 * the name and page labels, moving by Next, the go-to dialog and the slider, the recent list and
 * the folder dialogs behind the storage buttons. writePdf makes small well-formed PDFs of blank
 * pages on external storage, so the viewer reads real page counts, and open starts the activity on
 * one. Opening the same file twice in one test starts no intro the second time, so a first run
 * leaves state behind that the second open sees.
 */
package com.alritor.filebrowserlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alritor.Views;
import com.valdaza.apps.dialogs.EasyDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class PdfViewerTest {

	private final File sdcard = Environment.getExternalStorageDirectory();

	/** Writes a PDF of blank pages, with its cross-reference table. */
	static File writePdf(File file, int pages) throws Exception {
		file.getParentFile().mkdirs();
		StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
		// Entries number pages + 3: the free entry 0, the catalog 1, the page tree 2 and one per
		// page from 3 up; for 3 pages the header reads "0 6".
		StringBuilder xref = new StringBuilder("xref\n0 " + (pages + 3) + "\n0000000000 65535 f \n");
		StringBuilder kids = new StringBuilder();
		// Page objects are numbered from 3, so 3 pages give "3 0 R 4 0 R 5 0 R ".
		for (int i = 0; i < pages; i++) {
			kids.append(i + 3).append(" 0 R ");
		}
		for (int i = 1; i <= pages + 2; i++) {
			// Records where object i starts, which is the text length before it is appended, as a
			// 10-digit offset; each entry with its trailing space and newline is 20 bytes. These
			// offsets equal byte positions only because the ISO-8859-1 write below gives one byte
			// per character.
			xref.append(String.format("%010d 00000 n \n", pdf.length()));
			// Object 1 is the catalog naming the tree, object 2 the tree with its kids and count,
			// and each later object a 200 by 200 page whose parent is 2.
			pdf.append(i).append(" 0 obj\n").append(i == 1 ? "<< /Type /Catalog /Pages 2 0 R >>"
					: i == 2 ? "<< /Type /Pages /Kids [" + kids + "] /Count " + pages + " >>"
					: "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 200 200] >>").append("\nendobj\n");
		}
		// Offset of the xref keyword, which startxref must name for a reader to find the table.
		int start = pdf.length();
		pdf.append(xref).append("trailer\n<< /Size ").append(pages + 3).append(" /Root 1 0 R >>\nstartxref\n")
				.append(start).append("\n%%EOF\n");
		FileOutputStream out = new FileOutputStream(file);
		out.write(pdf.toString().getBytes("ISO-8859-1"));
		out.close();
		return file;
	}

	/**
	 * A null file leaves the intent without data, and the viewer then shows its own four-page
	 * document.
	 */
	private PdfViewer open(File pdf) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PdfViewer.class);
		if (pdf != null) {
			intent.setData(Uri.fromFile(pdf));
		}
		return Robolectric.buildActivity(PdfViewer.class, intent).setup().get();
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}


	private static String title(EasyDialog dialog, int position) {
		return dialog.getListItem(position).title;
	}

	@Test
	public void opensPdfMovesPagesListsItAndBuyProOkayCloses() throws Exception {
		File pdf = writePdf(new File(sdcard, "docs/three.pdf"), 3);
		PdfViewer activity = open(pdf);
		Dialog proDialog = ShadowDialog.getLatestDialog();
		assertTrue(proDialog.isShowing());
		assertEquals(PDFIntro.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		assertEquals("three.pdf", text(activity.getWindow().getDecorView(), R.id.pdfName));
		assertEquals("1/3", text(activity.getWindow().getDecorView(), R.id.page));
		activity.findViewById(R.id.next_button).performClick();
		assertEquals("2/3", text(activity.getWindow().getDecorView(), R.id.page));
		activity.findViewById(R.id.goto_button).performClick();
		Dialog gotoDialog = ShadowDialog.getLatestDialog();
		((EditText) gotoDialog.findViewById(R.id.editText1)).setText("3");
		gotoDialog.findViewById(R.id.ok).performClick();
		assertEquals("3/3", text(activity.getWindow().getDecorView(), R.id.page));
		SeekBar slider = (SeekBar) activity.findViewById(R.id.page_Slider);
		// Setting the progress moves nothing by itself; the page is taken when tracking stops, so
		// that listener is called as a lifted finger would. Progress 1 then Next gives 2/3, so
		// progress 1 lands on the first page.
		slider.setProgress(1);
		shadowOf(slider).getOnSeekBarChangeListener().onStopTrackingTouch(slider);
		activity.findViewById(R.id.next_button).performClick();
		assertEquals("2/3", text(activity.getWindow().getDecorView(), R.id.page));

		// The file is listed once even after several page moves; its row is built through the
		// adapter to read the name.
		ListView recent = (ListView) activity.findViewById(R.id.recentpdfLV);
		assertEquals(1, recent.getAdapter().getCount());
		assertEquals("three.pdf", text(recent.getAdapter().getView(0, null, recent), R.id.fb_list_name));

		// The first-run dialog's Okay finishes the activity once the main looper runs what the
		// click posted.
		Views.find(proDialog.getWindow().getDecorView(), Button.class, "Okay").performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());

		// PDFIntro is shown on the first run only.
		assertNull(shadowOf(open(pdf)).getNextStartedActivity());
	}

	@Test
	public void noFileShowsBundledAbout() {
		PdfViewer activity = open(null);
		assertEquals("1/4", text(activity.getWindow().getDecorView(), R.id.page));
	}

	@Test
	public void recentEntryOfPathWithSpaceReopensIt() throws Exception {
		// The space becomes %20 in the file URI; the recent entry must still lead back to the same
		// file.
		PdfViewer activity = open(writePdf(new File(sdcard, "docs/my file.pdf"), 2));
		activity.findViewById(R.id.next_button).performClick();
		ListView recent = (ListView) activity.findViewById(R.id.recentpdfLV);
		// Reopening from the recent list starts again at page 1, not at the page 2 that Next left.
		recent.performItemClick(null, 0, 0);
		assertEquals("my file.pdf", text(activity.getWindow().getDecorView(), R.id.pdfName));
		assertEquals("1/2", text(activity.getWindow().getDecorView(), R.id.page));
	}

	@Test
	public void gotoWithEmptyOrNonNumericTextKeepsThePage() {
		PdfViewer activity = open(null);
		// A fresh go-to dialog each time; neither an empty field nor a non-number moves off page
		// 1.
		for (String entry : new String[]{"", "x"}) {
			activity.findViewById(R.id.goto_button).performClick();
			Dialog gotoDialog = ShadowDialog.getLatestDialog();
			((EditText) gotoDialog.findViewById(R.id.editText1)).setText(entry);
			gotoDialog.findViewById(R.id.ok).performClick();
			assertEquals("1/4", text(activity.getWindow().getDecorView(), R.id.page));
		}
	}

	@Test
	public void folderDialogListsFoldersThenPdfsAndOpensOne() throws Exception {
		File dir = new File(sdcard, "pdfs");
		new File(dir, "b_dir").mkdirs();
		new File(dir, "A_dir").mkdirs();
		new File(dir, ".hidden").mkdirs();
		writePdf(new File(dir, "z.pdf"), 2);
		writePdf(new File(dir, "b.PDF"), 1);
		writePdf(new File(dir, ".h.pdf"), 1);
		new FileOutputStream(new File(dir, "note.txt")).close();
		PdfViewer activity = open(null);

		activity.findViewById(R.id.sdcard_storage).performClick();
		EasyDialog dialog = (EasyDialog) ShadowDialog.getLatestDialog();
		assertEquals("..", title(dialog, 0));
		assertEquals("pdfs", title(dialog, 1));
		// Inside pdfs: "..", the two visible folders, then the two PDFs, 5 entries in all; the
		// hidden entries and note.txt are left out, and .PDF counts as a PDF.
		dialog.getListView().performItemClick(null, 1, 1);
		assertEquals(5, dialog.getListView().getAdapter().getCount());
		assertEquals("..", title(dialog, 0));
		// The ".." entry carries its parent folder as data, here the storage directory itself.
		assertEquals(sdcard, dialog.getListItem(0).data);
		assertEquals("A_dir", title(dialog, 1));
		assertEquals("b_dir", title(dialog, 2));
		assertEquals("b.PDF", title(dialog, 3));
		assertEquals("z.pdf", title(dialog, 4));
		dialog.getListView().performItemClick(null, 4, 4);
		assertEquals("z.pdf", text(activity.getWindow().getDecorView(), R.id.pdfName));
		assertEquals("1/2", text(activity.getWindow().getDecorView(), R.id.page));

		// The file system root has no ".." entry.
		activity.showPDFDialog("/");
		assertNotEquals("..", title((EasyDialog) ShadowDialog.getLatestDialog(), 0));
	}

	@Test
	public void bluetoothAndDownloadFolderChoices() throws Exception {
		PdfViewer activity = open(null);
		// With neither sdcard/bluetooth nor sdcard/downloads/bluetooth present, this button only
		// toasts.
		activity.findViewById(R.id.ext_storage).performClick();
		assertEquals("Doesn't Exist", ShadowToast.getTextOfLatestToast());
		writePdf(new File(sdcard, "bluetooth/bt.pdf"), 1);
		activity.findViewById(R.id.ext_storage).performClick();
		// Position 0 is "..", so the first file sits at 1.
		assertEquals("bt.pdf", title((EasyDialog) ShadowDialog.getLatestDialog(), 1));
		writePdf(new File(sdcard, "downloads/bluetooth/dl.pdf"), 1);
		activity.findViewById(R.id.ext_storage).performClick();
		// With both folders present, downloads/bluetooth is the one opened.
		assertEquals("dl.pdf", title((EasyDialog) ShadowDialog.getLatestDialog(), 1));

		// Clears the toast left from above, so the next check can only pass on a toast from the
		// root_dir button.
		ShadowToast.reset();
		activity.findViewById(R.id.root_dir).performClick();
		assertEquals("Doesn't Exist", ShadowToast.getTextOfLatestToast());
		writePdf(new File(sdcard, "Download/upper.pdf"), 1);
		activity.findViewById(R.id.root_dir).performClick();
		assertEquals("upper.pdf", title((EasyDialog) ShadowDialog.getLatestDialog(), 1));
		writePdf(new File(sdcard, "download/lower.pdf"), 1);
		activity.findViewById(R.id.root_dir).performClick();
		// With Download and download both present, the lowercase one is opened.
		assertEquals("lower.pdf", title((EasyDialog) ShadowDialog.getLatestDialog(), 1));
	}
}
