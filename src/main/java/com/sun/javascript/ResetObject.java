/*
 * Backs a script Reset button over a button proxy, with value mapped to the button's label.
 * Assigning onclick registers mouse listening, after which real mouse clicks fire onclick. click()
 * raises a flag and dispatches a synthetic mouse click that mouseClicked swallows, then dispatches
 * an action event carrying the button's action command so the action listeners run as for a real
 * press.
 */
package com.sun.javascript;

import org.mozilla.javascript.JavaScriptException;

import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;

import sunw.hotjava.doc.DocItem;
import sunw.hotjava.doc.DocumentFormatter;
import sunw.hotjava.doc.Formatter;

public class ResetObject extends InputObject {
  private static final boolean debug = false;

  private boolean ignoreNextClick = false;

  public ResetObject(DocumentFormatter docFormatter, Formatter formatter,
		     DocItem tagItem, ObjectType parent) {
    super(docFormatter, formatter, tagItem, parent, FormComponentProxy.BUTTON);
  }

  public void init(ObjectType thisObject) {
    super.init(thisObject);
    if (!thisObject._initialized_) {
	return;
    }
    thisObject._classname_ = "Reset";

    thisObject.declareHostMethod("click");

    defineEventHandler("onclick");
  }

  protected ValueType getType() {
    return new StringType("reset");
  }

  protected ValueType getValue() {
    // The button's label serves as its value.
    return Translator.translate(compProxy.getLabel());
  }

  public ValueType put(ObjectType thisObject, String propName, ValueType value)
      throws JavaScriptException {
    if (propName.equals("onclick")) {
      registerMouse();
    } else {
      value = super.put(thisObject, propName, value);
    }
    return value;
  }

  protected ValueType putValue(ValueType value) {
    // Writing value relabels the button.
    compProxy.setLabel(value.toString());
    return null;
  }

  /**
   * All mouse clicks result in clicks in JavaScript.
   */
  public void mouseClicked(MouseEvent evt) {
    // A raised flag swallows exactly one click and is cleared by mouseClicked itself.
    if (!ignoreNextClick) {
      thisObject.fireEvent(new EventObject(thisObject, "click"), "onclick");
    } else {
	ignoreNextClick = false;
    }
  }

  public ValueType click(ScriptContext cx, ListType args) {
    // Set before dispatching so the synthetic click below does not fire onclick a second time.
    ignoreNextClick = true;
    MouseEvent e = new MouseEvent(compProxy.getComponent(),
				MouseEvent.MOUSE_CLICKED,
				System.currentTimeMillis(),
				0 /* modifiers */,
				0, 0,
			        1 /* clicks */,
				false /* popuptrigger */);
    compProxy.dispatchEvent(e);
    // forcibly reset it
    {
	// Only the action event, not the mouse event, runs the action listeners, which the comment
	// above relies on to force the reset.
	ActionEvent ae = new ActionEvent(compProxy.getComponent(),
				       ActionEvent.ACTION_PERFORMED,
				       compProxy.getActionCommand(),
				       0);
	compProxy.dispatchEvent(ae);
    }
    return UndefinedType.undefinedValue;
  }
}
