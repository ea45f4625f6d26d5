/*
 * Base for primitive script values: each value is its own value and its own primitive with or
 * without a hint, string conversion wraps toString, and calling one always throws. Subclasses
 * supply the boolean conversion and translate.
 */
package com.sun.javascript;

import org.mozilla.javascript.JavaScriptException;

public abstract class PrimitiveType implements ValueType {

  /** Set to true to get debugging messages. */
  private static boolean debug = false;

  public ValueType getValue() {
    return this;
  }

  public PrimitiveType toPrimitiveType()
      throws Exception {
    return this;
  }

  public PrimitiveType toPrimitiveType(String hint)
      throws Exception {
    return this;
  }

  abstract public BooleanType toBooleanType()
      throws JavaScriptException;

  public NumberType toNumberType()
      throws JavaScriptException {
    // The default numeric conversion yields null, so subclasses that do not override it give
    // callers null.
    return null;
  }

  public StringType toStringType()
      throws JavaScriptException {
    if (debug) Debugger.trace("converting PrimitiveType to " + this);
    return new StringType(toString());
  }

  public ValueType call(ScriptContext cx, ListType args)
      throws JavaScriptException {
    throw new JavaScriptException("Call not implemented by primitive values.");
  }

  abstract public Object translate();

}
