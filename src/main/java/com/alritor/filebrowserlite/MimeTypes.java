package com.alritor.filebrowserlite;

import android.webkit.MimeTypeMap;

import com.alritor.utils.FileUtils;

import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;

public class MimeTypes {
	private static Map<String, String> mMimeTypes = new HashMap<String, String>();

	public static String getMimeType(String filename) {
		String extension = getExtension(filename);
		String mimeType = null;
		String webkitMimeType;

		// getExtension keeps the dot, so photo.jpg gives .jpg and the dot is cut for MimeTypeMap;
		// the three branches cover every case, so code after this block runs only when there is no
		// dot.
		if (extension.length() > 0) {
			webkitMimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
					extension.substring(1));
			mimeType = URLConnection.guessContentTypeFromName(filename);

			if (webkitMimeType != null)
				return webkitMimeType;
			else if (webkitMimeType == null && mimeType != null)
				return mimeType;
			else if (webkitMimeType == null && mimeType == null)
				return FileUtils.getMimeType(filename);
		}

		extension = extension.toLowerCase();

		mimeType = mMimeTypes.get(extension);

		return mimeType == null ? "*/*" : mimeType;
	}

	public static String getExtension(String uri) {
		if (uri == null) {
			return null;
		}

		int dot = uri.lastIndexOf(".");
		return dot >= 0 ? uri.substring(dot) : "";
	}

}
