/*
 * Contract for handling property writes on a script object; the implementations shown return null
 * after handling a known property.
 */
package com.sun.javascript;

import org.mozilla.javascript.JavaScriptException;

public interface Put {
  ValueType put(ObjectType thisObject, String name, ValueType value)
    throws JavaScriptException;
}
