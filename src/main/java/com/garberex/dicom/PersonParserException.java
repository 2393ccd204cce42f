package com.garberex.dicom;

/**
 * A <code>PersonParserException</code> is thrown if a given String
 * cannot be parsed correctly and thus, a <code>Person</code> cannot be
 * created from the given String.
 * 
 * @see Person
 * 
 */
class PersonParserException extends Exception {
	/**
	 * Constructs a <code>PersonParserException</code> with the specified
	 * detail message. A detail message is a String that describes this
	 * particular exception.
	 * 
	 * @param message
	 *            the detail message
	 */
	public PersonParserException(String message) {
		// Passes the message unchanged to Exception. This is a checked exception, so methods
		// throwing it must declare it.
		super(message);
	}
}
