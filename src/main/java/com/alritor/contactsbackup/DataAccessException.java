/*
 * A checked exception with no added state, declared by Appender.writeLogMessage.
 */
package com.alritor.contactsbackup;

public class DataAccessException extends Exception {

}
