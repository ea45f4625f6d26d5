package com.sun.javascript;

import org.mozilla.javascript.JavaScriptException;

/**
 * Interface for internal objects that wish to allow themselves to be 
 * used as constructors.
 */
interface Construct {
    /**
     * Create a new object, using this object as its constructor. 
     * @return newly created object
     * @exception JavaScriptException if internal error occurs
     */
    public abstract ObjectType construct(
	ScriptContext  pSc, ListType pArgs
    ) throws JavaScriptException;
}
