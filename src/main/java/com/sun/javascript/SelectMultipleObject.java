/*
 * Binds a JavaScript object to an HTML multi-select form panel. init installs this instance as the
 * object's get/put handler, stores the form link and null placeholders, declares a read-only type,
 * and compiles any onblur, onchange and onfocus attribute source into function objects. get and
 * put send the known property names to private helpers, which return null or pass the assigned
 * value back. Assigning a handler name attaches this instance to the panel as an AWT listener
 * once; after that, non-temporary focus changes fire the matching script handler on the object
 * stored by init.
 */
package com.sun.javascript;

import org.mozilla.javascript.JavaScriptException;
import org.mozilla.javascript.SecuritySupport;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import sunw.hotjava.doc.DocItem;
import sunw.hotjava.doc.DocumentFormatter;
import sunw.hotjava.doc.Formatter;
import sunw.hotjava.doc.TagItem;
import sunw.hotjava.forms.FormPanel;
import sunw.hotjava.forms.OPTION;

/**
 * This object represents an HTML SelectMultiple component.
 *
 * The class also tentatively implements the JavaScript SELECT object.
 */

class SelectMultipleObject
  implements Init, Get, Put, FocusListener {
  /**
   * Used only in init, to resolve the tag and the security support for compiling handler source.
   */
  private DocumentFormatter docFormatter;
  private DocItem	item;
  private FormPanel	formPanel;
  private ObjectType	thisObject;
  private ObjectType	parent;
  
  /**
   * Create a new SelectMultipleObject.
   */
  
  public SelectMultipleObject(DocumentFormatter docFormatter,
                              Formatter formatter,
			      DocItem item,
			      ObjectType parent)
    {
      this.docFormatter = docFormatter;
      this.item = item;
      this.parent = parent;
      // The cast assumes the formatter's panel for this item is a FormPanel; a different panel
      // type fails here with ClassCastException.
      this.formPanel = (FormPanel)formatter.getPanel(item);
    }
  
  /**
   * Initialize the SelectMultipleObject based on its TagItem.
   */
  
  public void init(ObjectType thisObject)
    {
      // Installing this as _get_ and _put_ sends property reads and writes on the script object to
      // get and put below.
      thisObject._initialized_ = true;
      thisObject._get_ = this;
      thisObject._put_ = this;
      // Stored so that the focus callbacks fire events on the same script object that init set up.
      this.thisObject = thisObject;
      thisObject.setParentScope(parent);
                       
      try {
	/* dereference hosts (parents) */

	thisObject.put("form", parent);

	/* these values start out null */

	thisObject.put("length", NullType.nullValue);
	thisObject.put("name", NullType.nullValue);
	thisObject.put("options", NullType.nullValue);
	thisObject.put("selectedIndex", NullType.nullValue);

	/* final values */

	thisObject.declare("type", getType(), PropertyAttributes.ReadOnly);
        // The tag's attribute list is the source of the handler script text read below.
        final TagItem tag = item.getTag(docFormatter.getDocument());
        final SecuritySupport securitySupport =
          (SecuritySupport) docFormatter.getSecuritySupport();
       
        String scriptSource;

	// Each handler attribute that is present becomes a function object scoped to thisObject and
	// compiled with the document's security support; an absent attribute leaves that property
	// unset.
	if ((scriptSource = tag.getAttributes().get("onblur")) != null)
          thisObject.put("onblur", new ObjectType(new FunctionObject(thisObject,
                                                                     "",
                                                                     scriptSource,
                                                                     securitySupport)));

	if ((scriptSource = tag.getAttributes().get("onchange")) != null)
          thisObject.put("onchange", new ObjectType(new FunctionObject(thisObject,
                                                                      "",
                                                                      scriptSource,
                                                                      securitySupport)));

	if ((scriptSource = tag.getAttributes().get("onfocus")) != null)
          thisObject.put("onfocus", new ObjectType(new FunctionObject(thisObject,
                                                                     "",
                                                                     scriptSource,
                                                                      securitySupport)));

      } catch (JavaScriptException e) {
	// init declares no checked exceptions, so a script error during setup is rethrown unchecked
	// and carries only the message text.
	throw new RuntimeException(e.toString());
      } 

    }
  
  public void destroy(ObjectType thisObject)
    {
    }
  
  public ValueType get(ObjectType host, String name) throws JavaScriptException
    {
      // A name not matched below returns undefinedReference.
      ValueType rval = UndefinedType.undefinedReference;

      if (name.equals("form"))
	rval = getForm();
      else if (name.equals("length"))
	rval = getLength();
      else if (name.equals("name"))
	rval = getName();
      else if (name.equals("options"))
	rval = getOptions();
      else if (name.equals("selectedIndex"))
	rval = getSelectedIndex();

      return rval;
    }
  
  private ValueType getForm()
    {
      return NullType.nullValue;
    }
  
  private ValueType getLength()
    {
      return NullType.nullValue;
    }
  
  private ValueType getName()
    {
      return NullType.nullValue;
    }

  private ValueType getOptions()
    {
      return NullType.nullValue;
    }
  
  private ValueType getSelectedIndex()
    {
      return NullType.nullValue;
    }
  
  private ValueType getType()
    {
      return NullType.nullValue;
    }
  
  public ValueType put(ObjectType host, String name, ValueType value)
    throws JavaScriptException
    {
      // Each known property name goes to its put helper, and the helper returns the value
      // unchanged.
      if (name.equals("form"))
	value = putForm(value);
      else if (name.equals("length"))
	value = putLength(value);
      else if (name.equals("name"))
	value = putName(value);
      else if (name.equals("options"))
	value = putOptions(value);
      else if (name.equals("selectedIndex"))
	value = putSelectedIndex(value);
      else {
        // The three handler names also attach the focus listener and keep the value; any other
        // name returns null.
        if ((name.equals("onblur")) ||
            (name.equals("onchange")) ||
            (name.equals("onfocus"))
           )
        registerFocus();
        else
	value = null;
      }
      return value;
    }
  
  private ValueType putForm(ValueType value)
    {
      return value;
    }
  
  private ValueType putLength(ValueType value)
    {
      return value;
    }
  
  private ValueType putName(ValueType value)
    {
      return value;
    }
  
  private ValueType putOptions(ValueType value)
    {
      return value;
    }
  
  private ValueType putSelectedIndex(ValueType value)
    {
      return value;
    }

  // FOCUS LISTENER:
  
  private boolean focusRegistered = false;
  private String lastValue;
  
  private void registerFocus()
    {
      // The flag makes registration happen once, so assigning several handlers does not add the
      // listener more than once.
      if (focusRegistered) return;
      focusRegistered = true;
      // Snapshot of the panel value; when it contains '=', only the part from the '=' on is kept,
      // '=' included, so "size=3" becomes "=3".
      lastValue = formPanel.getValue();
      if (lastValue.indexOf('=') >= 0)
	lastValue = lastValue.substring(lastValue.indexOf('='));      
  
      formPanel.addAWTListener(this);
    }
  
  /**
   * Temporary focus changes, such as those caused by deactivating the window, are ignored.
   */
  public void focusGained(FocusEvent e)
    {
      //
      // onFocus handler
      //
      
      if (!e.isTemporary())
	thisObject.fireEvent(new EventObject(thisObject, "focus"), "onfocus");
    }
  
  /**
   * Same filter as focusGained: only a permanent focus loss fires onblur.
   */
  public void focusLost(FocusEvent e)
    {
      //
      // onBlur handler
      //
      
      if (!e.isTemporary())
	thisObject.fireEvent(new EventObject(thisObject, "blur"), "onblur");
    }

  /**
   * Delegates to the OptionsObject stored as the _init_ of the options value; the casts require
   * that value to be an ObjectType built from an OptionsObject.
   */
  public boolean addOption(OPTION option)
    {
      OptionsObject options =
	(OptionsObject)((ObjectType)getOptions())._init_;
      return options.addOption(option);
    }
}
