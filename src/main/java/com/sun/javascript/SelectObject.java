/*
 * Wraps an HTML select element as a JavaScript Select object on top of InputObject's component
 * proxy. The constructor picks a single-choice or list component from the tag attributes. init
 * clears options already held by a fake proxy, then declares length, options and selectedIndex and
 * the onchange handler. Reads and writes of selectedIndex, length and numeric property names go to
 * the proxy or to an options object created on first use, and assigning onchange attaches an item
 * listener that fires the script's onchange. Options are then supplied one at a time through
 * addOption, which also copies each option into a fake proxy when one is in use.
 */
package com.sun.javascript;

import org.mozilla.javascript.JavaScriptException;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import sunw.hotjava.doc.DocItem;
import sunw.hotjava.doc.DocumentFormatter;
import sunw.hotjava.doc.Formatter;
import sunw.hotjava.doc.TagItem;
import sunw.hotjava.doc.TextItem;
import sunw.hotjava.forms.OPTION;

/**
 * This object represents an HTML Select component.
 * The class also tentatively implements the JavaScript SELECT object.
 */

public class SelectObject extends InputObject
  implements Init, Get, Put, ItemListener {
  private static final boolean debug = false;

  /**
   * Created by the first getOptions call and reused after that.
   */
  private ObjectType optionsObject;
  private String lastValue;
  
  /**
   * Create a new SelectObject.
   */
  
  public SelectObject(DocumentFormatter docFormatter,
                      Formatter formatter,
		      DocItem item,
		      ObjectType parent)
    {
      // CHOICE is passed up; it is switched to LIST below when the select allows several
      // choices.
      super(docFormatter, formatter, item, parent, FormComponentProxy.CHOICE);
      
      // With no attributes the component type stays CHOICE.
      if (atts != null) {

	boolean multiple = false;
	// A "multiple" attribute, or a numeric "size" above 1, makes the select multiple. For example,
	// size="3" sets it, while size="1" or size="x" leaves CHOICE.
	for (int i = 0; i < atts.length(); i++) {
	  if (atts.getName(i).equalsIgnoreCase("multiple")) {
	    multiple = true;
	    break;
	  } else if (atts.getName(i).equalsIgnoreCase("size")) {
	    try {
	      // A non-numeric size throws NumberFormatException, which is swallowed so the scan goes
	      // on with the next attribute.
	      if (Integer.parseInt(atts.get(atts.getName(i))) > 1) {
		multiple = true;
		break;
	      }
	    } catch (NumberFormatException e) {
	    }
	  }
	}
	// Only the LIST switch happens here; otherwise the CHOICE passed to the base class stands.
	if (multiple)
	  componentType = FormComponentProxy.LIST;
      }
    }
  
  /**
   * Initialize the SelectObject based on its TagItem.
   */
    
  public void init(ObjectType thisObject)
    {
      super.init(thisObject);

      // When the base init did not mark the object initialized, none of the Select setup below
      // runs.
      if (!thisObject._initialized_) return;

      /*
       * Clear the options the fake proxy already holds; they are
       * added again through addOption().
       */

      if (isUsingFakeProxy()) {
        // Removing from the last index down keeps the remaining indexes valid while the list
        // shrinks.
        for (int i = compProxy.getItemCount() - 1; i >= 0; i--) {
          compProxy.removeOption(i);
        }
      }
      
      thisObject._classname_ = "Select";

      try {
	// length and options are declared read-only, while selectedIndex is left writable.
	thisObject.declare("length", getLength(), PropertyAttributes.ReadOnly);
	thisObject.declare("options", getOptions(), PropertyAttributes.ReadOnly);
	thisObject.declare("selectedIndex", getSelectedIndex());
      } catch (JavaScriptException e) {
	throw new RuntimeException(e.toString());
      } 
      defineEventHandler("onchange");
    }
  
  public void destroy(ObjectType thisObject)
    {
      // The item listener is removed only if registerItem added it.
      if (itemRegistered)
        compProxy.removeItemListener(this);
      super.destroy(thisObject);
    }

  public ValueType get(ObjectType host, String name) throws JavaScriptException
    {
      ValueType rc = UndefinedType.undefinedReference;

      // selectedIndex and length are computed live from the proxy. Other names go to InputObject
      // first, and if that gives undefinedReference and the name parses as an integer, the option
      // at that index is returned, so select["2"] reads options.get(2, ...).
      if (name.equals("selectedIndex")) {
	rc = getSelectedIndex();
      } else if (name.equals("length"))
	rc = getLength();
      else {
	rc = super.get(host, name);

	if (rc == UndefinedType.undefinedReference)
	  try {
	    int index = Integer.parseInt(name);
	    ObjectType options = getOptions();
	    rc = Translator.translate((options.get(index, options)), host);
	  } catch (NumberFormatException e) {
	  }
      }

      return rc;
    }

  private boolean multipleAttributeIsSet()
    {
      // Unlike the constructor, only the multiple attribute counts here; a numeric size above 1
      // still reports "select-one".
      for (int i = 0; i < atts.length(); i++)
        if (atts.getName(i).equalsIgnoreCase("multiple"))
          return true;

      return false;
    }
  
  protected ValueType getType()
    {
      return new StringType(
        multipleAttributeIsSet() ? "select-multiple" : "select-one");
    }
  
  protected ValueType getValue()
    {
      // A select exposes no value of its own through this accessor.
      return UndefinedType.undefinedReference;
    }
  
  private ValueType getLength() throws JavaScriptException
    {
      // The length is read from the options object's own length property.
      return getOptions().get("length");      
    }
  
  private ObjectType getOptions()
    {
      if (optionsObject == null)
	optionsObject = new ObjectType(new OptionsObject(compProxy, thisObject));
      
      return optionsObject;
    }
  
  private ValueType getSelectedIndex()
    {
      // The proxy's selected index is wrapped as a JavaScript number.
      return new NumberType(compProxy.getSelectedIndex());
    }
  
  public ValueType put(ObjectType host, String name, ValueType value)
    throws JavaScriptException
    {
      // selectedIndex and length are handled here and return null; onchange attaches the item
      // listener and keeps the value; a numeric name stores the translated value at that option
      // index, so select["0"] = x calls options.put(0, ...); any other name goes to InputObject.
      if (name.equals("selectedIndex"))
	value = putSelectedIndex(value);
      else if (name.equals("length")) {
	getOptions().put("length", value);
	value = null;
      } else if (name.equals("onchange")) {
	registerItem();
      } else {
	try {
	  int index = Integer.parseInt(name);
	  getOptions().put(index, getOptions(), value.translate());
	  value = null;
	} catch (NumberFormatException e) {
	  value = super.put(host, name, value);
	}
      }

      return value;
    }
  
  protected ValueType putValue(ValueType value)
    {
      return value;
    }
  
  private ValueType putSelectedIndex(ValueType value)
    throws JavaScriptException
    {
      // The assigned value is converted through its number type to an int index.
      int index = value.toNumberType().intValue();

      // clear the current selection first when several options may be selected
      if (multipleAttributeIsSet())
        compProxy.select(-1, true);

      // The index is passed on as given, with no range check here.
      compProxy.select(index, true);

      return null;
    }
  
  // FOCUS LISTENER:
  
  protected void registerFocus()
    {
      // This early return keeps lastValue from being taken again once focus is registered.
      if (focusRegistered) return;
      super.registerFocus();
      
      // Same snapshot rule as elsewhere: from the first '=' on, '=' included.
      lastValue = formPanel.getValue();
      if (lastValue.indexOf('=') >= 0)
	lastValue = lastValue.substring(lastValue.indexOf('='));      
    }
  
  // ITEM LISTENER:

  private boolean itemRegistered = false;

  private void registerItem()
    {
      // The item listener is added at most once, however many times onchange is assigned.
      if (itemRegistered) return;
      itemRegistered = true;
  
      compProxy.addItemListener(this);
    }
  
  /**
   * Every item event fires onchange, with no comparison against an earlier value.
   */
  public void itemStateChanged(ItemEvent e)
    {
      //
      // onChange handler
      //

	    thisObject.fireEvent(new EventObject(thisObject,"change"),
                                 "onchange");
    }
  
  // BUILD METHODS:
  
  public boolean addOption(OPTION option)
    {
      // Fetching the options object first also creates it if no earlier call did.
      OptionsObject options =
	(OptionsObject) getOptions()._init_;

      if (isUsingFakeProxy()) {
        String optionString = "";
        // The text items after the option tag are read from index+1 through index+offset; for
        // index 10 and offset 3 the loop reads items 11, 12 and 13.
        int i = option.getIndex();
        int j = i + option.getOffset();

        // collect the text items that follow the option tag
        while (i++ < j) {
          DocItem item = getDocument().getItem(i);

          if (item.isText()) {
            optionString += ((TextItem) item).getText();
          }
        }

        // The value attribute wins; without it the trimmed option text serves as the value.
        String optionValue = (String) option.getAttribute("value");

        if (optionValue == null)
          optionValue = optionString.trim();

        if (optionValue == null)
          optionValue = "";

        // The option is appended at the current item count, that is, at the end of the list.
        compProxy.addOption(optionString, optionValue, compProxy.getItemCount());
      }

      return options.addOption(option);
    }

  public String toString()
    {
      // Rebuilds select markup from the attributes and the proxy's options; option values are
      // written unquoted, exactly as the proxy returns them.
      StringBuffer html = new StringBuffer("<select " + atts + ">\n");

      int numOptions = compProxy.getItemCount();

      for (int i = 0; i < numOptions; i++) {
          html.append("<option value=" + compProxy.getOptionValue(i) + ">" +
                      compProxy.getOptionString(i) + "\n");
      }

      html.append("</select>");
      return html.toString();
    }
}
