package com.alritor.filebrowserlite;

import java.io.DataOutputStream;

/**
 * Runs shell commands; su runs them in a root shell.
 */
public class CMDProcessor {

	public final SH su = new SH("su");

	public static class SH {
		private final String shell;

		public SH(String shell) {
			this.shell = shell;
		}

		/**
		 * Runs command in a new shell and waits for it to end. Returns true when it exits with 0.
		 */
		public boolean runWaitFor(String command) {
			try {
				Process process = Runtime.getRuntime().exec(shell);
				DataOutputStream os = new DataOutputStream(process.getOutputStream());
				os.writeBytes(command + "\n");
				os.writeBytes("exit\n");
				os.flush();
				os.close();
				return process.waitFor() == 0;
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}
	}
}
