/*
 * Runs a command line in a shell process and returns its output, and separately backslash-escapes
 * a path for use in such a command. execute and executeRoot differ only in the program they start
 * (sh or su). Each writes the command and then exit to the process's stdin, buffers all of stdout
 * through readAll, reads one stderr line and waits for the exit code. The buffered output is
 * returned when the exit code is 0 and that stderr line is empty or absent, and also when the wait
 * is interrupted; otherwise the result is null.
 */
package com.alritor.filebrowserlite;

import android.util.Log;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;

public class LinuxShell {
	/**
	 * Keeps letters, digits (Character.isLetterOrDigit, so non-ASCII letters too) and /._-+,:@% as
	 * they are and puts a backslash before anything else, so My File(1).pdf becomes My\
	 * File\(1\).pdf.
	 */
	public static String getCmdPath(String path) {
		StringBuilder sb = new StringBuilder(path.length() * 2);
		for (int i = 0; i < path.length(); i++) {
			char c = path.charAt(i);
			if (Character.isLetterOrDigit(c) || "/._-+,:@%".indexOf(c) >= 0) {
				sb.append(c);
			} else if (c == '\n') {
				// A backslash before a newline is a line continuation in the shell and would drop
				// the character, so the newline is wrapped in single quotes to keep it literal.
				sb.append("'\n'");
			} else {
				sb.append('\\').append(c);
			}
		}
		return sb.toString();
	}

	public static BufferedReader execute(String cmd) {
		Process process = null;
		BufferedReader errorReader = null;
		BufferedReader successReader = null;
		DataOutputStream DOS = null;

		try {

			process = Runtime.getRuntime().exec(
					new String[] { "sh", "-c", "system/bin/sh" });
			DOS = new DataOutputStream(process.getOutputStream());
			DOS.writeBytes(cmd + "\n");
			// Without exit the shell keeps waiting on stdin and its stdout never reaches end of
			// stream, so readAll would block.
			DOS.writeBytes("exit\n");
			DOS.flush();

			successReader = readAll(new BufferedReader(new InputStreamReader(
					process.getInputStream())));

			try {
				errorReader = new BufferedReader(new InputStreamReader(
						process.getErrorStream()));
				// Only the first stderr line is read; any text in it counts as failure below.
				String line = errorReader.readLine();

				DOS.flush();
				DOS.close();

				if (process.waitFor() == 0 && ("".equals(line) || line == null)) {
					return successReader;
				} else {
					process.destroy();
					Log.e("Ultra Explorer", line);
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
				return successReader;
			}

		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		return null;
	}

	public static BufferedReader executeRoot(String cmd) {
		Process process = null;
		BufferedReader errorReader = null;
		BufferedReader successReader = null;
		DataOutputStream DOS = null;

		try {
			process = Runtime.getRuntime().exec(
					new String[] { "su", "-c", "system/bin/sh" });
			DOS = new DataOutputStream(process.getOutputStream());
			DOS.writeBytes(cmd + "\n");

			DOS.writeBytes("exit\n");
			DOS.flush();
			successReader = readAll(new BufferedReader(new InputStreamReader(
					process.getInputStream())));

			try {
				errorReader = new BufferedReader(new InputStreamReader(
						process.getErrorStream()));
				String line = errorReader.readLine();

				DOS.flush();
				DOS.close();

				if (process.waitFor() == 0 && ("".equals(line) || line == null)) {
					return successReader;
				} else {
					process.destroy();
					Log.e("Ultra Explorer", line);
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
				return successReader;
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		return null;
	}

	/**
	 * Reads stdout to its end, before stderr and waitFor: a child blocked on a full stdout pipe
	 * would otherwise never exit. The lines come back in a reader of their own.
	 */
	private static BufferedReader readAll(BufferedReader reader) throws IOException {
		StringBuilder out = new StringBuilder();
		String line;
		while ((line = reader.readLine()) != null) {
			out.append(line).append('\n');
		}
		return new BufferedReader(new StringReader(out.toString()));
	}
}
