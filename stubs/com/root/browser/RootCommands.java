// Stand-in for com.root.browser.RootCommands, the root file-listing helper the app calls: lists a
// folder through this machine's `su`.
package com.root.browser;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class RootCommands {

	/** The full paths of the entries in path, listed in a root shell; hidden ones when showHidden. */
	public static ArrayList<String> listFiles(String path, boolean showHidden) {
		ArrayList<String> files = new ArrayList<>();
		String dir = path.endsWith("/") ? path : path + "/";
		try {
			Process process = Runtime.getRuntime().exec("su");
			DataOutputStream os = new DataOutputStream(process.getOutputStream());
			os.writeBytes("ls -1" + (showHidden ? "A " : " ") + "'" + path.replace("'", "'\\''") + "'\nexit\n");
			os.flush();
			os.close();
			BufferedReader br = new BufferedReader(new InputStreamReader(process.getInputStream()));
			String line;
			while ((line = br.readLine()) != null) files.add(dir + line);
			br.close();
			process.waitFor();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return files;
	}
}
