/*
 * Provides a static PluginArray script object with a read-only length of zero and a refresh method
 * that does nothing.
 */
package com.sun.javascript;

import org.mozilla.javascript.JavaScriptException;

class PluginArrayObject implements Init {

  public PluginArrayObject() {}

  public void init(ObjectType thisObject) {
    thisObject._initialized_ = true;
    thisObject._static_ = true;
    thisObject._init_ = this;
    thisObject._classname_ = "PluginArray";

    try {

      thisObject.declareHostMethod("refresh");

      // a PluginArray is always empty
      double length = 0;

      // Declared read-only, so scripts cannot change the length.
      thisObject.declare("length", new NumberType(length),
			 PropertyAttributes.ReadOnly);

    } catch (JavaScriptException ex) {

      // Declaration failures are rethrown unchecked, since init cannot throw the checked
      // exception.
      throw new RuntimeException(ex.getMessage());

    }
  }

  public void destroy(ObjectType thisObject) { }

  /**
   * Does nothing, as there are no plugins to reload.
   */
  public ValueType refresh(ScriptContext cx, ListType args) {

    // do nothing

    return UndefinedType.undefinedValue;
  }
}
