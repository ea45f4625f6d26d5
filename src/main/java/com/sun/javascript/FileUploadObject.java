/*
 * Exposes a file-upload input to script as a "FileUpload" object that reads and selects the text
 * of its component proxy. A script write to value is dropped. Setting onchange or onselect first
 * registers a focus listener, which records the current text as the baseline. When focus is lost
 * for good and the text differs from that baseline, the baseline moves to the new text and an
 * onchange event fires.
 */
package com.sun.javascript;

import org.mozilla.javascript.JavaScriptException;

import java.awt.event.FocusEvent;

import sunw.hotjava.doc.DocItem;
import sunw.hotjava.doc.DocumentFormatter;
import sunw.hotjava.doc.Formatter;

/**
 * Bridge object for a file upload form element.
 *
 */

public class FileUploadObject extends InputObject implements Init, Get, Put {

  private final static boolean debug = false;
  private String lastValue;

  public FileUploadObject(DocumentFormatter formatter, Formatter panelFormatter, DocItem item, ObjectType parent) {
    super(formatter, panelFormatter, item, parent, FormComponentProxy.TEXTCOMPONENT);
  }

  public void init(ObjectType thisObject) {
    super.init(thisObject);

    // If the superclass left the object uninitialized, none of the file-upload specifics are
    // added.
    if (!thisObject._initialized_) {
      return;
    }

    thisObject._classname_ = "FileUpload";

    thisObject.declareHostMethod("select");

    defineEventHandler("onchange");
  }

  protected ValueType getType() {
    return new StringType("file");
  }

  protected ValueType getValue() {
    String value = compProxy.getText();
    return Translator.translate(value);
  }

  public ValueType put(ObjectType thisObject, String property, ValueType val) throws JavaScriptException {
    // Assigning either handler only makes sure the focus listener is registered; the handler value
    // itself is returned for storage.
    if (property.equals("onchange")) {
      registerFocus();
    } else if (property.equals("onselect")) {
      registerFocus();
    } else if (property.equals("value")) {
      val = null;
    } else {
      val = super.put(thisObject, property, val);
    }
    return val;
  }

  protected ValueType putValue(ValueType val) {
    compProxy.setText(val.toString());
    return null;
  }

  protected void registerFocus() {
    // The guard keeps a second handler assignment from resetting the baseline text.
    if (focusRegistered) {
      return;
    }
    super.registerFocus();
    // Record the initial value for onChange handler
    lastValue = compProxy.getText();
  }

  protected void unregisterFocus() {
    super.unregisterFocus();
  }

  public void focusLost(FocusEvent e) {
    if (!e.isTemporary()) {
      // The loss of focus was not temporary
      String value = compProxy.getText();
      if (!value.equals(lastValue)) {
        // The baseline moves to the new text before firing, so a later focus loss with the same
        // text fires no second change.
        lastValue = value;
        thisObject.fireEvent(new EventObject(thisObject, "change"), "onchange");
      }
    }

    // Let super deregister as focus listener and do other cleanup stuff
    super.focusLost(e);
  }

  /**
   * Selects the whole text of the element.
   */
  public ValueType select(ScriptContext context, ListType args) {
    compProxy.selectAll();
    return UndefinedType.undefinedValue;
  }
}
