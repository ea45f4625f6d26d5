/*
 * Exposes an HTML textarea as a JavaScript TextArea object over InputObject's text component
 * proxy. init declares defaultValue from the initial text, the select host method, and handlers
 * for change, select and key events. Assigning onchange or onselect attaches the focus listener
 * and assigning a key handler attaches the key listener, and each takes a snapshot of the text
 * into lastValue. On a non-temporary focus loss the object fires onselect if text is selected and
 * onchange if the text differs from the snapshot, then passes the event to InputObject.
 */
package com.sun.javascript;

import org.mozilla.javascript.JavaScriptException;

import java.awt.event.FocusEvent;

import sunw.hotjava.doc.DocItem;
import sunw.hotjava.doc.DocumentFormatter;
import sunw.hotjava.doc.Formatter;

/**
 * This object represents an HTML TextArea component.
 * The class also tentatively implements the JavaScript TEXTAREA object.
 */

public class TextAreaObject extends InputObject  {
  private static final boolean debug = false;
  
  /**
   * Create a new TextAreaObject.
   */
  
  public TextAreaObject(DocumentFormatter docFormatter,
                        Formatter formatter,
			DocItem item,
			ObjectType parent)
    {
      super(docFormatter, formatter, item, parent, FormComponentProxy.TEXTCOMPONENT);
    }
  
  /*
   * Initialize the TextAreaObject based on its TagItem.
   */
  
  public void init(ObjectType thisObject)
    {
      super.init(thisObject);
      if (!thisObject._initialized_) return;
      
      thisObject._classname_ = "TextArea";
      thisObject.declareHostMethod("select");

      try {
	// defaultValue is captured once, from the text the component holds at init time.
	thisObject.declare("defaultValue", getValue());
      } catch (JavaScriptException e) {
	throw new RuntimeException(e.toString());
      } 

      defineEventHandler("onchange");
      defineEventHandler("onselect");

      defineEventHandler("onkeypress");
      defineEventHandler("onkeydown");
      defineEventHandler("onkeyup");
    }
  
  protected ValueType getType()
    {
      return new StringType("textarea");
    }

  protected ValueType getValue()
    {
      return Translator.translate(compProxy.getText());
    }
  
  public ValueType put(ObjectType host, String name, ValueType value)
    throws JavaScriptException
    {
      // Handler assignments attach a listener and return the value unchanged.
      if (name.equals("onchange") || name.equals("onselect"))
	{
	  registerFocus();
	}
      else if (name.equals("onkeydown") || name.equals("onkeyup") || name.equals("onkeypress"))
	{
	  registerKey();
	}  
      else
	{
	  value = super.put(host, name, value);
	} 

      return value;
    }
  
  protected ValueType putValue(ValueType value)
    {
      compProxy.setText(value.toString());
      // Updating lastValue with the text means a script write is not reported as onchange at the
      // next blur.
      lastValue = value.toString();
      return null;
    }
  
  // KEY LISTENER
  
  protected void registerKey()
    {
      // The early return keeps a later assignment from taking a new snapshot.
      if (keyRegistered) return;
      super.registerKey();
      
      lastValue = compProxy.getText();
    }
  
  // FOCUS LISTENER:
  
  private String lastValue;
  
  protected void registerFocus()
    {
      if (focusRegistered) return;
      super.registerFocus();

      lastValue = compProxy.getText();
    }
  
  public void focusLost(FocusEvent e)
    {
      //
      // onChange handler
      //

      if (!e.isTemporary())
	{
	  String newValue = compProxy.getText();

          // Any non-empty selection at focus loss fires onselect, before the change check.
          if (compProxy.getSelectedText().length() != 0)
	    thisObject.fireEvent(new EventObject(thisObject, "selection"), "onselect");

	  // onchange fires only when the text differs from the last snapshot, and the snapshot then
	  // moves to the new text so the same edit fires once.
	  if (!newValue.equals(lastValue))
	    {
	      lastValue = newValue;
	      thisObject.fireEvent(new EventObject(thisObject, "change"), "onchange");
	    }

	}

      // The base focus handling runs whether or not the focus change was temporary.
      super.focusLost(e);
    }
  
  // BUILD METHODS:
  
  public ValueType select(ScriptContext ctxt, ListType args)
    {
      // Selects the whole text; no arguments are read.
      compProxy.selectAll();
      return UndefinedType.undefinedValue;
    }
}
