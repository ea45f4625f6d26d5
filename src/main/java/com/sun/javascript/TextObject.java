/*
 * Exposes an HTML text input as a JavaScript Text object over InputObject's text component proxy.
 * init declares defaultValue, the select host method, and the change, select and key handlers.
 * Assigning handlers attaches focus, key or action listeners on demand, and each registration
 * takes a snapshot of the text into lastValue. onchange can be fired from two places, a
 * non-temporary focus loss and an action event from an AWT TextField, and both compare against and
 * then update the same lastValue, so one edit fires onchange only once.
 */
package com.sun.javascript;

import org.mozilla.javascript.JavaScriptException;

import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;

import sunw.hotjava.doc.DocItem;
import sunw.hotjava.doc.DocumentFormatter;
import sunw.hotjava.doc.Formatter;

/**
 * This object represents an HTML Text component.
 *
 * The class also tentatively implements the JavaScript TEXT object.
 */

public class TextObject extends InputObject
  implements ActionListener {
  private static final boolean debug = false;
  private static final boolean debuggc = false;

  /**
   * Create a new TextObject.
   */
  
  public TextObject(DocumentFormatter docFormatter,
                    Formatter formatter,
		    DocItem item,
		    ObjectType parent)
    {
      super(docFormatter, formatter, item, parent, FormComponentProxy.TEXTCOMPONENT);
    }
  
  protected void finalize() throws java.lang.Throwable
    {
      // Only passes finalization on to the base class.
      super.finalize();
    }
  
  /**
   * Initialize the TextObject based on its TagItem.
   */
  
  public void init(ObjectType thisObject)
    {
      super.init(thisObject);
      if (!thisObject._initialized_) return;
      
      thisObject._classname_ = "Text";
      thisObject.declareHostMethod("select");

      try {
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
  
  public void destroy(ObjectType thisObject)
    {
      // The action listener is removed only if registerAction added it.
      if (actionRegistered)
        compProxy.removeActionListener(this);
      super.destroy(thisObject);
    }

  protected ValueType getType()
    {
      return new StringType("text");
    }
  
  protected ValueType getValue()
    {
      return Translator.translate(compProxy.getText());
    }
  
  public ValueType put(ObjectType host, String name, ValueType value)
    throws JavaScriptException
    {
      // onselect needs only the focus listener, because the selection is checked when focus is
      // lost.
      if (name.equals("onselect"))
	{
	  registerFocus();
	}
      else if (name.equals("onchange"))
	{
	  registerFocus();

          // Only a java.awt.TextField component gets the action listener, so that pressing Enter
          // can also fire onchange.
          if (compProxy.getComponent() instanceof TextField)
	    registerAction();
	}
      else if (name.equals("onkeydown") || name.equals("onkeyup") ||
               name.equals("onkeypress"))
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
      // Keeping lastValue in step with script writes stops them from firing onchange later.
      lastValue = value.toString();

      return null;
    }
  
  // ACTION LISTENER
  
  protected boolean actionRegistered = false;
  
  protected void registerAction()
    {
      // Guarded by its own flag so the listener and the snapshot are set up only once.
      if (actionRegistered) return;
    
      compProxy.addActionListener(this);
      actionRegistered = true;

      lastValue = compProxy.getText();
    }
  
  // FOCUS LISTENER:
  
  private String lastValue;
  
  public void focusLost(FocusEvent e)
    {
      //
      // onChange handler (fires if not fired by ActionListener)
      //

      if (!e.isTemporary())
	{
	  String newValue = compProxy.getText();

          // A non-empty selection at focus loss fires onselect before the change check.
          if (compProxy.getSelectedText().length() != 0)
	    thisObject.fireEvent(new EventObject(thisObject,"selection"),
                                 "onselect");

	  // Shared with actionPerformed: after "a" becomes "ab" and Enter fires onchange with
	  // lastValue now "ab", the later blur sees equal text and does not fire again.
	  if (!newValue.equals(lastValue))
	    {
	      lastValue = newValue;
	      thisObject.fireEvent(new EventObject(thisObject,"change"),"onchange");
	    }
	}
      
      super.focusLost(e);
    }
  
  public void actionPerformed(ActionEvent e)
    {
      //
      // onChange handler (nearly the same as the focus Event)
      //

      String newValue = compProxy.getText();

      // Same comparison as focusLost but without the temporary-focus filter, since action events
      // carry no such flag.
      if (!newValue.equals(lastValue))
	{
	  lastValue = newValue;
	  thisObject.fireEvent(new EventObject(thisObject,"change"),"onchange");
	}
    }
  
  // BUILD METHODS:
  
  public ValueType select(ScriptContext ctxt, ListType args)
    {
      // Selects the entire text and ignores any arguments.
      compProxy.selectAll();
      return UndefinedType.undefinedValue;
    }  
}
