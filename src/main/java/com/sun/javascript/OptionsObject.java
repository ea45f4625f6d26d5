/*
 * Backs a select element's options collection, keeping numbered script entries in step with the
 * items of a form component proxy. addOption is fed one tag at a time, appending an Option bound
 * to the next index, updating length, and running init first if needed. A write to a numeric name
 * either removes an entry, when the value is null, by removing it from the proxy and shifting
 * later entries down; or it replaces or inserts an Option, padding any gap with blank options. A
 * write to length trims or extends both the proxy items and the declared entries.
 */
package com.sun.javascript;

import org.mozilla.javascript.JavaScriptException;

import sunw.hotjava.forms.OPTION;
import sunw.html.Attributes;

/* package private */
class OptionsObject implements Init, Get, Put {

  private static final boolean debug = false;

  private ObjectType parent;
  private SelectObject selectObject;
  private FormComponentProxy compProxy;
  private ObjectType thisObject;
  /**
   * Counts only entries added through addOption; the numbered put paths and putLength leave it
   * unchanged.
   */
  private int numberOfOptions;

  public OptionsObject(FormComponentProxy compProxy, ObjectType parent) {
    this.parent = parent;
    this.compProxy = compProxy;
  }

  public void init(ObjectType thisObject) {
    thisObject._initialized_ = true;
    this.thisObject = thisObject;
    thisObject._classname_ = "Options";
    thisObject._init_ = this;
    thisObject._get_ = this;
    thisObject._put_ = this;
  }

  public void destroy(ObjectType thisObject) { }

  public ValueType get(ObjectType thisObject, String name)
      throws JavaScriptException {
    ValueType value = UndefinedType.undefinedReference;

    if (name.equals("length")) {
      // length is read live from the proxy's item count, not from the declared property.
      value = Translator.translate(new Integer(compProxy.getItemCount()),
				        thisObject);
    } else if (name.equals("selectedIndex")) {
      // selectedIndex is delegated to the parent select object.
      value = parent.get("selectedIndex");
    }

    return value;
  }

  public ValueType put(ObjectType thisObject, String name, ValueType value)
      throws JavaScriptException {
    if (name.equals("length")) {
      return putLength(thisObject, value);
    }
    try {
      // A non-numeric name throws NumberFormatException, which is caught at the end so the value
      // is returned unchanged.
      int index = Integer.parseInt(name);
      if (value instanceof StringType) {
	throw new JavaScriptException("cannot set Input.options to incompatible String.");
      } else if (value instanceof NullType) {
	int len = compProxy.getItemCount();
	// An out-of-range removal does nothing and falls through to return the given value.
	if (index >= len || index < 0) {
	  // do nothing.
	} else {
	  compProxy.removeOption(index);
	  Object v;
	  // last trails i by one, so each later entry is redeclared one slot lower; with 4 entries and
	  // index 1 removed, entries 2 and 3 move to 1 and 2. Each entry is declared under both its
	  // string and its numeric key.
	  int last = index;
	  // shift the following options down by one
	  for (int i=index+1; i<len; i++)  {
	    v = thisObject.get(i, thisObject);
	    if (v instanceof ObjectType) {
	      ObjectType option = (ObjectType)v;
	      // Renumbering the bound option keeps its proxy reads pointed at the shifted item.
	      if (option._init_ instanceof OptionObject) {
		((OptionObject)option._init_).setIndex(last);
	      }
	      thisObject.declare(Integer.toString(last), option);
	      thisObject.declare(last, option);
	    } else {
	      ValueType translated = Translator.translate(v, thisObject);
	      thisObject.declare(Integer.toString(last), translated);
	      thisObject.declare(last, translated);
	    }
	    last = i;
	  }
	  // After the loop last is the old final index, which is cleared and becomes the new length; 4
	  // entries give length 3.
	  thisObject.declare(Integer.toString(last), UndefinedType.undefinedReference);
	  thisObject.declare(last, UndefinedType.undefinedReference);
	  thisObject.declare("length", new NumberType(last));
	  return null;
	}
      } else if (value instanceof ObjectType) {
	ObjectType option = (ObjectType)value;
	Init init = option._init_;
	if (init instanceof OptionObject) {
	  ValueType vtext = option.get("text");
	  ValueType vvalue = option.get("value");
	  // Placeholder text used when the assigned option has no defined text.
	  String text = "---???---";
	  String optval;
	  if (vtext != UndefinedType.undefinedReference &&
	      vtext != UndefinedType.undefinedValue) {
	    text = vtext.toString();
	  }
	  if (vvalue != UndefinedType.undefinedReference &&
	      vvalue != UndefinedType.undefinedValue) {
	    // With no defined value, the option's value falls back to its text.
	    optval = vvalue.toString();
	  } else {
	    optval = text;
	  }
	  // Assigning past the end pads the gap with blank options so the new one lands at index; with
	  // 2 items and index 4, blanks are added at 2 and 3. Otherwise the existing item at index is
	  // removed and replaced.
	  if (index >= compProxy.getItemCount()) {
	    for (int i = compProxy.getItemCount(); i < index; i++) {
	      compProxy.addOption(" ", " ", i);
	      thisObject.put(i, thisObject, new ObjectType(new OptionObject(compProxy, i, " ")));
	    }
	  } else {
	    compProxy.removeOption(index);
	  }
	  compProxy.addOption(text, optval, index);
	  // A fresh proxy-bound Option is declared rather than the object passed in, so later changes
	  // to that object do not reach the list.
	  ObjectType cur = new ObjectType(new OptionObject(compProxy, index, optval));
	  thisObject.declare(name, cur);
	  thisObject.declare(index, cur);
	  value = null;
	} else {
	  // Any object other than an Option is rejected.
	  throw new JavaScriptException("cannot set Input.options to incompatible "+((ObjectType)value).getClassName()+".");
	}
      }
    } catch (NumberFormatException ex) {
    }
    return value;
  }

  private ValueType putLength(ObjectType thisObject, ValueType v) throws JavaScriptException {
    // Compares the declared length with the requested one to decide between trimming and growing.
    int current = thisObject.get("length").toNumberType().intValue();
    int next = v.toNumberType().intValue();
    int i;
    if (current > next) {
      // Removes from the end downward so lower proxy indexes stay valid; going from 5 to 3 removes
      // 4, then 3.
      for (i = current - 1; i >= next; i--) {
        compProxy.removeOption(i);
        thisObject.declare(i, UndefinedType.undefinedReference);
        thisObject.declare(Integer.toString(i), UndefinedType.undefinedReference);
        thisObject.delete(i);
        thisObject.delete(Integer.toString(i));
      }
    } else if (current < next) {
      for (i = current; i < next; i++) {
        // Growing appends empty options, each bound to its new index.
        compProxy.addOption("", "", i);
        thisObject.put(i, thisObject, new ObjectType(new OptionObject(compProxy, i, "")));
      }
    } 
    return v;
  }

  /**
   * Adds an Option object for the given <OPTION> tag.
   */
  public boolean addOption(OPTION op){
    // Runs init lazily when the script object exists but is not yet initialized.
    if (thisObject != null && !thisObject._initialized_) {
      init(thisObject);
    }

    try {
      Attributes opAttr = op.getAttributes();
      String value = (opAttr == null) ? null : opAttr.get("value");
  
      ObjectType optionObj = new ObjectType(new OptionObject(this.compProxy, numberOfOptions, value));
      thisObject.declare(numberOfOptions, optionObj);
      numberOfOptions++;
      thisObject.declare("length", new NumberType(numberOfOptions));
    } catch (JavaScriptException ex) {
      // Declaration failures are only printed, and true is returned in every case.
      ex.printStackTrace();
    }

    return true;
  }
}
