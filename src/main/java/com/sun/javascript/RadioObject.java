/*
 * Backs a script Radio input over a checkbox proxy. checked is read live from the proxy state, and
 * value comes from the tag's value attribute, or else "on" or "off" from the state. Assigning
 * onclick registers mouse and item listening, after which every selection fires onclick. click()
 * sets the state while a flag swallows the resulting item event, then dispatches a synthetic mouse
 * click. blur transfers focus unless the nearest enclosing window has a different focus owner.
 */
package com.sun.javascript;

import org.mozilla.javascript.JavaScriptException;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;

import sunw.hotjava.doc.DocItem;
import sunw.hotjava.doc.DocumentFormatter;
import sunw.hotjava.doc.Formatter;

public class RadioObject extends InputObject implements Init, Get, Put,
							ItemListener {
  private static final boolean debug = false;

  private boolean ignoreNextClick = false;

  public RadioObject(DocumentFormatter docFormatter, Formatter formatter,
		     DocItem tagItem, ObjectType parent) {
    super(docFormatter, formatter, tagItem, parent, FormComponentProxy.CHECKBOX);
  }

  public void init(ObjectType thisObject) {
    super.init(thisObject);
    if (!thisObject._initialized_) {
	return;
    }
    thisObject._classname_ = "Radio";

    thisObject.declareHostMethod("click");

    try {
      thisObject.declare("checked", getChecked());
      // defaultChecked is fixed from the proxy state at init time.
      thisObject.declare("defaultChecked", getChecked());
    } catch (JavaScriptException ex) {
      throw new RuntimeException(ex.toString());
    }

    defineEventHandler("onclick");
  }

  public ValueType get(ObjectType thisObject, String propName)
      throws JavaScriptException {
    ValueType value = UndefinedType.undefinedReference;

    if (propName.equals("checked"))
      value = getChecked();
    else
      value = super.get(thisObject, propName);

    return value;
  }

  protected ValueType getType() {
    return new StringType("radio");
  }

  protected ValueType getValue() {
    String value = null;

    if (atts != null)
      value = atts.get("value");
    // With no value attribute, a checked button gives "on" and an unchecked one "off".
    if (value == null)
      value = compProxy.getState() ? "on" : "off";
    return Translator.translate(value);
  }

  private ValueType getChecked() {
    if (compProxy.getState())
      return BooleanType.trueValue;
    return BooleanType.falseValue;
  }

  public ValueType put(ObjectType thisObject, String propName, ValueType value)
      throws JavaScriptException {
    if (propName.equals("checked"))
      value = putChecked(value);
    else if (propName.equals("onclick")) {
      registerMouse();
    } else
      value = super.put(thisObject, propName, value);

    return value;
  }

  protected ValueType putValue(ValueType value) throws JavaScriptException {
    // Without an attribute set the write is dropped, and null is returned either way.
    if (atts != null)
      atts.put("value", value.toStringType().toString());

    return null;
  }

  private ValueType putChecked(ValueType value) throws JavaScriptException {

    // Unchecking a checked button clears the selection of the whole group; every other case sets
    // the state directly.
    if (compProxy.getState() && !value.toBooleanType().booleanValue()) {
      compProxy.getCheckboxGroup().setSelectedCheckbox(null);
    } else
      compProxy.setState(value.toBooleanType().booleanValue());

    return null;
  }

  protected void registerMouse() {
    if (mouseRegistered) return;
    super.registerMouse();
    // The item listener is what turns selections into onclick events.
    compProxy.addItemListener(this);
  }

  protected void unregisterMouse() {
    // The item listener is removed before the superclass drops mouse listening.
    compProxy.removeItemListener(this);
    super.unregisterMouse();
  }

  /**
   * Selecting the radio button results in a click in JavaScript, unless
   * the selection was made by click().
   */
  public void itemStateChanged(ItemEvent evt) {
    if (!ignoreNextClick) {
      // Only SELECTED changes fire onclick, so a button losing selection stays silent.
      if (evt.getStateChange() == ItemEvent.SELECTED) {
	thisObject.fireEvent(new EventObject(thisObject, "click"), "onclick");
      }
    } else {
	// One swallowed event consumes the flag.
	ignoreNextClick = false;
    }
  }

  public ValueType blur(ScriptContext cx, ListType args) {
    boolean hasFocus = true;
    // Walks the parent chain up to the nearest Window; if none is found, hasFocus stays true and
    // focus is transferred anyway.
    Component window = compProxy.getParent();
    while (window!=null) {
      if (window instanceof Window) {
	if (((Window)window).getFocusOwner() != compProxy.getComponent()) {
	  hasFocus = false;
	}
	break;
      }
      window = window.getParent();
    }
    if (hasFocus) {
      compProxy.transferFocus();
    }
    return UndefinedType.undefinedValue;
  }

  public ValueType click(ScriptContext cx, ListType args) {
    // The flag is set before setState so that an item event it causes is swallowed. A synthetic
    // single click at (0, 0) then follows; as neither need raise one, the flag is cleared after.
    ignoreNextClick = true;
    compProxy.setState(true);
    MouseEvent e = new MouseEvent(compProxy.getComponent(),
				MouseEvent.MOUSE_CLICKED,
				System.currentTimeMillis(),
				0 /* modifiers */,
				0, 0,
			        1 /* clicks */,
				false /* popuptrigger */);
    compProxy.dispatchEvent(e);
    ignoreNextClick = false;
    return UndefinedType.undefinedValue;
  }
}
