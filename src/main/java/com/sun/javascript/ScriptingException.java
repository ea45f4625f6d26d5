package com.sun.javascript;

/** 
 * This class represents any scripting engine exception.
 */

public class ScriptingException extends Exception {

	/**
	 * Constructs a new ScriptingException
	 *
	 * @param s		String with additional information
	 */
	public ScriptingException(String s) {
		// Passes the detail message to Exception unchanged.
		super(s);
	}

}
