/*
 * Backs a script Password input over a text component proxy, with value reading and writing the
 * proxy's text. lastValue holds the text seen when focus listening was registered or last written
 * by script, so a permanent focus loss fires onchange only when the text differs. Assigning
 * onchange or onselect registers focus listening instead of going through the superclass's put. On
 * focus loss onselect fires first when text is selected, then onchange, and the superclass handler
 * always runs last.
 */
package com.sun.javascript;

import org.mozilla.javascript.JavaScriptException;

import java.awt.event.FocusEvent;

import sunw.hotjava.doc.DocItem;
import sunw.hotjava.doc.DocumentFormatter;
import sunw.hotjava.doc.Formatter;

public class PasswordObject extends InputObject implements Init, Get, Put {
  private static final boolean debug = false;

  private String	lastValue;

  public PasswordObject(DocumentFormatter docFormatter, Formatter formatter,
			DocItem tagItem, ObjectType parent) {
    super(docFormatter, formatter, tagItem, parent, FormComponentProxy.TEXTCOMPONENT);
  }

  public void init(ObjectType thisObject) {
    super.init(thisObject);
    // Stops when the superclass left the object uninitialized.
    if (!thisObject._initialized_) {
	return;
    }
    thisObject._classname_ = "Password";

    thisObject.declareHostMethod("select");

    try {
      thisObject.declare("defaultValue", null);
    } catch (JavaScriptException ex) {
      throw new RuntimeException(ex.toString());
    }

    defineEventHandler("onchange");
    defineEventHandler("onselect");
  }

  protected ValueType getType() {
    return new StringType("password");
  }

  protected ValueType getValue() {
    return Translator.translate(compProxy.getText());
  }

  public ValueType put(ObjectType thisObject, String propName, ValueType value)
	throws JavaScriptException {
    // Handler assignments bypass super.put and return the value as given.
    if (propName.equals("onchange") || propName.equals("onselect")) {
      registerFocus();
    } else {
      value = super.put(thisObject, propName, value);
    }
    return value;
  }

  protected ValueType putValue(ValueType value) {
    compProxy.setText(value.toString());
    // Recording script writes here keeps them from firing onchange at the next focus loss.
    lastValue = value.toString();
    return null;
  }

  protected void registerFocus() {
    // The guard makes sure lastValue is captured only on the first registration.
    if (focusRegistered) return;
    super.registerFocus();
    lastValue = compProxy.getText();
  }

  public void focusLost(FocusEvent evt) {
    // Temporary focus losses fire neither event.
    if (!evt.isTemporary()) {
      String value = compProxy.getText();
      if (compProxy.getSelectedText().length() != 0) {
	thisObject.fireEvent(new EventObject(thisObject, "selection"), "onselect");
      }
      if (!value.equals(lastValue)) {
	lastValue = value;
	thisObject.fireEvent(new EventObject(thisObject, "change"), "onchange");
      }
    }
    super.focusLost(evt);
    return;
  }

  /**
   * select everything in the input field.
   */
  public ValueType select(ScriptContext cx, ListType args) {
    compProxy.selectAll();
    return UndefinedType.undefinedValue;
  }
}
