/*
 * Single-method hook that receives a script context and argument list and returns a value.
 */
package com.sun.javascript;

import org.mozilla.javascript.JavaScriptException;

public interface Call {
    public ValueType call(ScriptContext sc, ListType args) throws JavaScriptException;
}
