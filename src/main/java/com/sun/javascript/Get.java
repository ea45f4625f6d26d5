/*
 * Hook through which an object answers property reads by key.
 */
package com.sun.javascript;

import org.mozilla.javascript.JavaScriptException;

public interface Get {
  public ValueType get(ObjectType objectType, String key) throws JavaScriptException;
}
