/*
 * Backs a script-visible Option that is either bound to one entry of a form component proxy or
 * stands alone with its own text, value and selection fields. init makes this object the getter
 * and putter of its script object and declares the four properties from the current getters, so it
 * must run after construction. When a proxy is bound, selected and text are read from and written
 * to the proxy at this option's index; otherwise they use the local fields. value and
 * defaultSelected are held locally, and writes to them are also passed to the proxy when one is
 * bound. setIndex lets the owning options collection renumber a bound option after an earlier
 * entry is removed.
 */
package com.sun.javascript;

import org.mozilla.javascript.JavaScriptException;

/**
 * The Option object, part of the HTML object hierarchy.
 *
 * An Option reflects a "value/text" pair found in a Select object.  It
 * is either bound to an entry of a form component, or stands alone and
 * keeps its own text, value and selection state.
 */
public class OptionObject implements Init, Get, Put {

  private static final boolean debug = false;
  private FormComponentProxy compProxy;
  /**
   * Position of the bound entry in the proxy, used by every proxy read and write here and kept
   * current through setIndex.
   */
  private int index;

  /**
   * In the proxy-bound constructor selected and text stay unset, and the getters never read them
   * while compProxy is non-null.
   */
  private BooleanType defaultSelected, selected;
  private ValueType text, value;
  private ObjectType thisObject;
  private boolean initFinished = false;

  public OptionObject(FormComponentProxy compProxy, int index,
		      String defaultValue) {
    this.compProxy = compProxy;
    this.index = index;
    // A missing default value becomes the shared empty string value.
    value = (defaultValue == null) ? StringType.emptyValue
	  : new StringType(defaultValue);
    // Fixed once from the proxy's selection at construction; for example, index 2 while the
    // proxy's selected index is 2 gives true.
    defaultSelected = new BooleanType(compProxy.getSelectedIndex() == index);
  }

  /**
   * Constructs an Option object that is not connected to anything on the
   * screen.
   */
  public OptionObject(ValueType text, ValueType value, ValueType defaultSelected, ValueType selected) {

    // A failed conversion falls back to false instead of aborting construction.
    try {
      this.defaultSelected = defaultSelected.toBooleanType();
    } catch (JavaScriptException e) {
      this.defaultSelected = BooleanType.falseValue;
    }

    try {
      this.selected = selected.toBooleanType();
    } catch (JavaScriptException e) {
      this.selected = BooleanType.falseValue;
    }

    this.text = text;
    this.value = value;
  }

  public void init(ObjectType thisObject) {
    // Routes property access to this object before the declarations below read through the
    // getters.
    thisObject._initialized_ = true;
    this.thisObject = thisObject;
    thisObject._get_ = this;
    thisObject._put_ = this;
    thisObject._classname_ = "Option";

    try {
      thisObject.declare("defaultSelected", getDefaultSelected());
      thisObject.declare("selected", getSelected());
      thisObject.declare("text", getText());
      thisObject.declare("value", getValue());
    } catch (JavaScriptException ex) {
      // init cannot throw the checked exception, so declaration failures are rethrown unchecked.
      throw new RuntimeException(ex.toString());
    }

    initFinished = true;
  }

  public void destroy(ObjectType thisObject) { }

  public ValueType get(ObjectType thisObject, String propName)
      throws JavaScriptException {
    // Names other than the four properties give the undefined reference.
    ValueType value = UndefinedType.undefinedReference;

    if (propName.equals("selected"))
      value = getSelected();
    else if (propName.equals("defaultSelected"))
      value = getDefaultSelected();
    else if (propName.equals("text"))
      value = getText();
    else if (propName.equals("value"))
      value = getValue();

    return value;
  }

  private ValueType getSelected() {
    if (compProxy == null) {
      return selected;
    }
    // Selection is read live, true only while the proxy's selected index equals this option's
    // index.
    int selIndex = compProxy.getSelectedIndex();
    return new BooleanType(selIndex == index);
  }

  private ValueType getDefaultSelected() {
    return defaultSelected;
  }

  private ValueType getText() {
    if (compProxy == null)
      return text;

    // Bound text is read live from the proxy item at this index.
    return new StringType(compProxy.getItem(index));
  }

  private ValueType getValue() {
    return value;
  }

  public ValueType put(ObjectType thisObject, String propName, ValueType value)
      throws JavaScriptException {
    // Unrecognised names return the given value unchanged, while the four known properties return
    // null.
    ValueType returnValue = value;
    if (propName.equals("selected"))
      returnValue = putSelected(value);
    else if (propName.equals("defaultSelected"))
      returnValue = putDefaultSelected(value);
    else if (propName.equals("text"))
      returnValue = putText(value);
    else if (propName.equals("value"))
      returnValue = putValue(value);

    return returnValue;
  }

  private ValueType putSelected(ValueType value) {
    try {
      if (compProxy == null) {
        this.selected = value.toBooleanType();
      } else {
        // If the boolean conversion fails, the exception is swallowed and the selection is left as
        // it was.
        compProxy.select(index, value.toBooleanType().booleanValue());
      }
    } catch (JavaScriptException ex) {
    }
    return null;
  }

  private ValueType putDefaultSelected(ValueType value) {
    try {
      // Only a true value moves the proxy's default index; false never clears it there.
      if (compProxy != null) {
        if (value.toBooleanType().booleanValue()) {
    	  compProxy.setDefaultSelectedIndex(index);
        }
      }
    } catch (JavaScriptException e) {
  	  // A failed conversion returns before the local field is touched.
  	  return null;
    }

    try {
      defaultSelected = value.toBooleanType();
    } catch (JavaScriptException ex) {
    }
    return null;
  }

  private ValueType putText(ValueType value) {
    try {
      if (compProxy == null) {
        this.text = value;
      } else {
        // A bound option changes only the proxy's text, never the local field.
        compProxy.changeOptionText(value.toStringType().toString(), index);
      }
    } catch (JavaScriptException ex) {
    }

    return null;
  }

  private ValueType putValue(ValueType value) {
    this.value = value;
    if (compProxy != null) {
      // The proxy receives the toString form of the value, while the field keeps the original
      // value.
      compProxy.changeOptionValue(value.toString(), index);
    }

    return null;
  }
  
  /**
   * Called by the options collection when it shifts later entries down one slot.
   */
  void setIndex(int index) {
    this.index = index;
  }
}
