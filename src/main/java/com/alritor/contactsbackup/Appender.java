/*
 * Contract for writing a tagged log message, which may fail with DataAccessException.
 */
package com.alritor.contactsbackup;

public interface Appender {

	public void writeLogMessage(String message, String tag)
			throws DataAccessException;

}
