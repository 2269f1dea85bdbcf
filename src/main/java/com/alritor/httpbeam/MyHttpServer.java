package com.alritor.httpbeam;

import android.net.Uri;
import android.text.TextUtils;

import com.alritor.filebrowserlite.MimeTypes;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collections;

import fi.iki.elonen.NanoHTTPD;

/**
 * Serves the files given to SetFiles over HTTP from the moment it is made: "/" is an index page
 * linking every file, "/<n>/<name>" gives the n-th file's bytes with its type from MimeTypes.
 */
public class MyHttpServer extends NanoHTTPD {

	private static ArrayList<Uri> mFiles = new ArrayList<Uri>();
	private final int mPort;

	public MyHttpServer(int port) {
		super(port);
		mPort = port;
		try {
			start();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static void SetFiles(ArrayList<Uri> files) {
		mFiles = files;
	}

	/**
	 * "http://<address>:<port>/" for each IPv4 address of this device, loopback only when there is
	 * no other, so the list is never empty.
	 */
	public CharSequence[] ListOfIpAddresses() {
		ArrayList<CharSequence> list = new ArrayList<CharSequence>();
		try {
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress address : Collections.list(ni.getInetAddresses())) {
					if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
						list.add("http://" + address.getHostAddress() + ":" + mPort + "/");
					}
				}
			}
		} catch (SocketException e) {
			e.printStackTrace();
		}
		if (list.isEmpty()) {
			list.add("http://127.0.0.1:" + mPort + "/");
		}
		return list.toArray(new CharSequence[list.size()]);
	}

	public void stopServer() {
		stop();
	}

	@Override
	public Response serve(IHTTPSession session) {
		ArrayList<Uri> files = mFiles;
		String uri = session.getUri();
		if (uri.equals("/")) {
			StringBuilder html = new StringBuilder("<html><body><h1>Files</h1><ul>");
			for (int i = 0; i < files.size(); i++) {
				String name = new File(files.get(i).getPath()).getName();
				html.append("<li><a href=\"/").append(i).append("/").append(Uri.encode(name)).append("\">")
						.append(TextUtils.htmlEncode(name)).append("</a></li>");
			}
			html.append("</ul></body></html>");
			return newFixedLengthResponse(html.toString());
		}
		try {
			File file = new File(files.get(Integer.parseInt(uri.split("/")[1])).getPath());
			return newFixedLengthResponse(Response.Status.OK, MimeTypes.getMimeType(file.getName()),
					new FileInputStream(file), file.length());
		} catch (Exception e) {
			return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "Not found");
		}
	}
}
