/*
 * Script CheckBox object over a form checkbox reached through compProxy. checked and status both
 * read and write the component's live state. defaultChecked is only declared once, from the state
 * at init. value comes from the tag's value attribute, or "on" or "off" from the state when there
 * is no such attribute. Assigning onclick registers an item listener, and itemStateChanged then
 * fires onclick for real state changes. blur moves focus away only when the checkbox owns focus in
 * its window.
 */
package com.sun.javascript;

import org.mozilla.javascript.JavaScriptException;

import java.awt.Component;
import java.awt.ItemSelectable;
import java.awt.Window;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import sunw.hotjava.doc.DocItem;
import sunw.hotjava.doc.DocumentFormatter;
import sunw.hotjava.doc.Formatter;

public class CheckBoxObject extends InputObject
				implements Init, Get, Put, ItemListener {

    private static final boolean debug = false;
    private boolean ignoreNextClick = false;

    public CheckBoxObject(DocumentFormatter dFormatter, 
			    Formatter formatter, DocItem item, ObjectType parent) {
	super(dFormatter, formatter, item, parent, FormComponentProxy.CHECKBOX);
    }

    public void init(ObjectType self) {
	super.init(self);
	if (!self._initialized_) {
	    return;
	}
        self._classname_ = "CheckBox";
	self.declareHostMethod("click");

	try {
	    // Both properties are declared from the state at init time. Reads of checked are answered
	    // live by get, while defaultChecked keeps this snapshot.
	    self.declare("checked", getChecked());
	    self.declare("defaultChecked", getChecked());
	}
	catch (JavaScriptException e) {
	    throw new RuntimeException(e.toString());
	}
	defineEventHandler("onclick");
    }

    public ValueType get(ObjectType self, String field) 
		throws JavaScriptException {
	ValueType result = UndefinedType.undefinedReference;
	// status is an alias of checked for both reading and writing.
	if (field.equals("checked") || field.equals("status")) {
	    result = getChecked();
	} else {
	    result = super.get(self, field);
	}
	return result;
    }

    protected ValueType getType() {
	return new StringType("checkbox");
    }

    protected ValueType getValue() {
	String value = null;
	if (atts != null) {
	    value = atts.get("value");
	}
	// Example: with no value attribute on a checked box, value is "on". On an unchecked box it is
	// "off".
	if (value == null) {
	    value = compProxy.getState() ? "on" : "off";
	}
	return Translator.translate( value );
    }

    private ValueType getChecked() {
	return Translator.translate(new Boolean(compProxy.getState()));
    }

    public ValueType put(ObjectType self, String field, ValueType value) 
		throws JavaScriptException {
	// putChecked sets the component state and returns null rather than the assigned value.
	if (field.equals("checked") || field.equals("status")) {
	    value = putChecked(value);
	} else if (field.equals("onclick")) {
	    registerMouse();
	} else {
	    value = super.put(self, field, value);
	}
	return value;
    }

    protected ValueType putValue(ValueType value) 
		throws JavaScriptException {
	if (atts != null) {
	    // Changes only the stored value attribute, which getValue reads later. The component's
	    // state is untouched.
	    atts.put("value", value.toString());
	}
	return null;
    }

    private ValueType putChecked(ValueType value) throws JavaScriptException {
	// Any script value is converted through toBooleanType, so a non-boolean value is turned into a
	// boolean before it is set.
	compProxy.setState(value.toBooleanType().booleanValue());
	return null;
    }

    protected void registerMouse() {
	// Returns early once mouseRegistered is set, so the item listener is not added twice.
	if (mouseRegistered) {
	    return;
	}
  	super.registerMouse();
	compProxy.addItemListener(this);
    }

    protected void unregisterMouse() {
	compProxy.removeItemListener(this);
	super.unregisterMouse();
    }
  
    public void itemStateChanged(ItemEvent e) {
	if (!ignoreNextClick) {
	    thisObject.fireEvent(new EventObject(thisObject, "click"), "onclick");
	} else {
	    ignoreNextClick = false;
	}
    }
    
    public ValueType blur(ScriptContext context, ListType args) {
	// If no Window ancestor is found, the checkbox is treated as focused and focus is transferred.
	boolean hasFocus = true;
	Component parent = compProxy.getParent();
	while (parent != null) {
	    if (parent instanceof Window) {
		hasFocus = ((Window)parent).getFocusOwner() ==
							compProxy.getComponent();
		break;
	    }
	    parent = parent.getParent();
	}
	if (hasFocus) {
	    compProxy.transferFocus();
	}	
	return UndefinedType.undefinedValue;
    }

    public ValueType click(ScriptContext context, ListType args) {
	// Set before the state change and dispatch, so the item event raised here does not fire
	// onclick; cleared after it, as no listener may have taken the event.
	ignoreNextClick = true;
	boolean newValue = !compProxy.getState();
	compProxy.setState(newValue);
	// The event carries the toggled state as SELECTED or DESELECTED, so listeners see the same
	// state that setState just applied.
	ItemEvent evt = new ItemEvent((ItemSelectable) compProxy.getComponent(), 
				ItemEvent.ITEM_STATE_CHANGED, 
				compProxy.getComponent(), 
				newValue ? ItemEvent.SELECTED : ItemEvent.DESELECTED
				);
	compProxy.dispatchEvent(evt);
	ignoreNextClick = false;
	return UndefinedType.undefinedValue;
    }

}
