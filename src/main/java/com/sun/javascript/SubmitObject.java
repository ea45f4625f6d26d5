package com.sun.javascript;

import org.mozilla.javascript.JavaScriptException;

import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;

import sunw.hotjava.doc.DocItem;
import sunw.hotjava.doc.DocumentFormatter;
import sunw.hotjava.doc.Formatter;

/**
 * This Object represents an HTML Submit.
 */

public class SubmitObject extends InputObject {
  private static final boolean debug = false;

  //
  // The next click is ignored after click() is called, so the mouse
  // event that click() dispatches does not fire onclick.
  //

  private boolean ignoreNextClick = false;

  /**
   * Create a new SubmitObject.
   */
  
  public SubmitObject(DocumentFormatter docFormatter,
                      Formatter formatter,
		      DocItem item,
		      ObjectType parent)
    {
      // The BUTTON component type is passed to InputObject.
      super(docFormatter, formatter, item, parent, FormComponentProxy.BUTTON);
    }
  
  /**
   * Initialize the SubmitObject based in its TagItem.
   */
  
  public void init(ObjectType thisObject)
    {
      super.init(thisObject);

      if (!thisObject._initialized_) return;

      thisObject._classname_ = "Submit";
      thisObject.declareHostMethod("click");

      defineEventHandler("onclick");
    }
  
  protected ValueType getType()
    {
      return new StringType("submit");
    }

  protected ValueType getValue()
    {
      return Translator.translate(compProxy.getLabel());
    }
  
  public ValueType put(ObjectType host, String name, ValueType value)
    throws JavaScriptException
    {
      // Assigning onclick attaches the mouse listener and keeps the value.
      if (name.equals("onclick"))
	registerMouse();
      else
	value = super.put(host, name, value);

      return value;
    }

    protected ValueType putValue(ValueType value)
    {
      // The label becomes the string form of the value.
      compProxy.setLabel(value.toString());
      return null;
    }

  public void mouseClicked(MouseEvent e)
    {
      // The flag set by click() is consumed by the first click that arrives after it.
      if (!ignoreNextClick) {
          thisObject.fireEvent(new EventObject(thisObject, "click"), "onclick");
      } else {
        ignoreNextClick = false;
      }
    }
  
  //
  // Support methods
  //
  
  public ValueType click(ScriptContext ctxt, ListType args)
    {
	// Set before dispatching, so mouseClicked skips the synthetic click and onclick does not fire
	// for it.
	ignoreNextClick = true;
      
	// One click with no modifiers at 0,0, stamped with the current time.
	MouseEvent mev = new MouseEvent(compProxy.getComponent(),
	                          MouseEvent.MOUSE_CLICKED,
				  System.currentTimeMillis(),
				  0,
				  0, 0,
				  1,
				  false);

        compProxy.dispatchEvent(mev);

        //
        // The MouseEvent is dispatched first so the button presses and
        // releases; the ActionEvent follows it.
        //

        ActionEvent aev = new ActionEvent(compProxy.getComponent(),
	                           ActionEvent.ACTION_PERFORMED,
				   compProxy.getActionCommand(),
				   0);
        compProxy.dispatchEvent(aev);

	return UndefinedType.undefinedValue;
    }
}
