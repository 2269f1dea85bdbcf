/*
 * Starts the HttpBeamer activity with file URIs in its "uris" extra and checks the HTTP server it
 * runs on port 9999. It checks the URL label, the clipboard and QR code that carry the same URL,
 * the index page and the exact bytes served, and the port closing on stop. Without files the
 * activity finishes, and without a network no server starts. start keeps the controller so
 * tearDown destroys each test's activity, which means every test must call start.
 */
package com.alritor.httpbeam;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alritor.filebrowserlite.R;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.Socket;
import java.net.URL;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class HttpBeamerTest {

	private ActivityController<HttpBeamer> controller;

	@After
	public void tearDown() {
		controller.destroy();
	}

	private HttpBeamer start(ArrayList<Uri> uris) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), HttpBeamer.class);
		intent.putParcelableArrayListExtra("uris", uris);
		controller = Robolectric.buildActivity(HttpBeamer.class, intent).setup();
		return controller.get();
	}

	private static File write(String name, byte[] data) throws Exception {
		File file = new File(Environment.getExternalStorageDirectory(), name);
		FileOutputStream out = new FileOutputStream(file);
		out.write(data);
		out.close();
		return file;
	}

	/**
	 * Reads until read returns -1 and gathers every chunk, so files larger than the 4096-byte
	 * buffer come back whole.
	 */
	private static byte[] fetch(String url) throws Exception {
		InputStream in = new URL(url).openStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0; ) {
			out.write(buffer, 0, n);
		}
		in.close();
		return out.toByteArray();
	}

	@Test
	public void servesTwoFilesShowsUrlQrAndClipboardThenStops() throws Exception {
		// i * 7 kept to its low 8 bits steps through all 256 byte values, as 7 is odd; for example
		// i = 37 gives 259, stored as 3. 5000 bytes also take more than one read in fetch.
		byte[] binary = new byte[5000];
		for (int i = 0; i < binary.length; i++) {
			binary[i] = (byte) (i * 7);
		}
		// The space in the name checks that the served link still reaches the file.
		File text = write("notes one.txt", "hello over http\n".getBytes("UTF-8"));
		File bin = write("data.bin", binary);
		ArrayList<Uri> uris = new ArrayList<Uri>();
		uris.add(Uri.fromFile(text));
		uris.add(Uri.fromFile(bin));
		HttpBeamer activity = start(uris);

		String url = ((TextView) activity.findViewById(R.id.ip_url)).getText().toString();
		// An IPv4 address, the fixed port and a trailing slash.
		assertTrue(url, url.matches("http://\\d+\\.\\d+\\.\\d+\\.\\d+:9999/"));
		ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(url, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		// The QR bitmap's pixels are decoded with ZXing, and the decoded text must be the URL
		// itself.
		Bitmap qr = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.ivbarcode)).getDrawable()).getBitmap();
		int[] pixels = new int[qr.getWidth() * qr.getHeight()];
		qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
		BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)));
		assertEquals(url, new QRCodeReader().decode(image).getText());
		assertEquals(2, ((ListView) activity.findViewById(R.id.fileList)).getAdapter().getCount());

		// Only loopback is fetched from; the index page links each file.
		String index = new String(fetch("http://127.0.0.1:9999/"), "UTF-8");
		// Group 1 is the href, a path appended to the loopback root, and group 2 the link text;
		// matches come in page order, which follows the order of the URIs.
		Matcher links = Pattern.compile("href=\"([^\"]+)\"[^>]*>([^<]+)<").matcher(index);
		assertTrue(index, links.find());
		assertEquals("notes one.txt", links.group(2));
		assertArrayEquals("hello over http\n".getBytes("UTF-8"), fetch("http://127.0.0.1:9999" + links.group(1)));
		assertTrue(index, links.find());
		assertEquals("data.bin", links.group(2));
		assertArrayEquals(binary, fetch("http://127.0.0.1:9999" + links.group(1)));

		// After stop the label reads Server Down and a connection to the port must be refused.
		activity.findViewById(R.id.b_stopServer).performClick();
		assertEquals("Server Down", ((TextView) activity.findViewById(R.id.ip_url)).getText().toString());
		try {
			new Socket("127.0.0.1", 9999).close();
			fail("port 9999 still open");
		} catch (ConnectException expected) {
		}
	}

	@Test
	public void noFilesFinishes() {
		assertTrue(start(new ArrayList<Uri>()).isFinishing());
	}

	@Test
	public void noNetworkShowsNoWifiAndStartsNoServer() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// No active network info is what the activity takes as Wi-Fi being off.
		shadowOf(cm).setActiveNetworkInfo(null);
		ArrayList<Uri> uris = new ArrayList<Uri>();
		uris.add(Uri.fromFile(write("a.txt", new byte[] {1})));
		HttpBeamer activity = start(uris);

		assertEquals("No Connection", ((TextView) activity.findViewById(R.id.ip_url)).getText().toString());
		assertEquals("Wifi Disabled", ((TextView) activity.findViewById(R.id.wifi_state)).getText().toString());
		ImageView barcode = (ImageView) activity.findViewById(R.id.ivbarcode);
		// Robolectric records which resource made the drawable, here the nowifi image.
		assertEquals(R.drawable.nowifi, shadowOf(barcode.getDrawable()).getCreatedFromResId());
		try {
			new Socket("127.0.0.1", 9999).close();
			fail("a server is listening");
		} catch (ConnectException expected) {
		}
	}
}
