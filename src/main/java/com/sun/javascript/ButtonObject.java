/*
 * Script Button object over a form button reached through compProxy. value maps to the button's
 * label. Assigning onclick registers an action listener. actionPerformed then fires onclick,
 * except for one event skipped after the script click method has run. click dispatches a synthetic
 * mouse click and then an action event. blur moves focus away only when the button owns focus in
 * its window.
 */
package com.sun.javascript;

import org.mozilla.javascript.JavaScriptException;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;

import sunw.hotjava.doc.DocItem;
import sunw.hotjava.doc.DocumentFormatter;
import sunw.hotjava.doc.Formatter;

public class ButtonObject extends InputObject
				implements Init, Get, Put, ActionListener {

    private static final boolean debug = false;
    private boolean ignoreNextClick = false;

    public ButtonObject(DocumentFormatter dFormatter, 
			    Formatter formatter, DocItem item, ObjectType parent) {
	super(dFormatter, formatter, item, parent, FormComponentProxy.BUTTON);
    }

    public void init(ObjectType self) {
	super.init(self);
	// The base init can leave the object uninitialized, and then no Button members are declared.
	if (!self._initialized_) {
	    return;
	}
        self._classname_ = "Button";
	self.declareHostMethod("click");
	defineEventHandler("onclick");
    }

    protected ValueType getType() {
	return new StringType("button");
    }

    protected ValueType getValue() {
	return Translator.translate(compProxy.getLabel());
    }

    public ValueType put(ObjectType self, String field, ValueType value) 
		throws JavaScriptException {
	// Assigning onclick only ensures the listener is registered. The value is returned unchanged
	// without passing through the base put.
	if (field.equals("onclick")) {
	    registerMouse();
	} else {
	    value = super.put(self, field, value);
	}
	return value;
    }

    protected ValueType putValue(ValueType value) {
	compProxy.setLabel(value.toString());
	return null;
    }

    protected void registerMouse() {
	// Returns early once mouseRegistered is set, so repeated onclick writes do not add the action
	// listener twice.
	if (mouseRegistered) {
	    return;
	}
  	super.registerMouse();
	compProxy.addActionListener(this);
    }

    protected void unregisterMouse() {
	compProxy.removeActionListener(this);
	super.unregisterMouse();
    }
  

    /**
     * Called when the button is clicked.
     */
    public void actionPerformed(ActionEvent evt) {
	// The ignore flag covers exactly one event: the skipped event clears it, so the next real
	// click fires onclick again.
	if (!ignoreNextClick) {
	    thisObject.fireEvent(new EventObject(thisObject, "click"), "onclick");
	} else {
	    ignoreNextClick = false;
	}
    }

    public ValueType blur(ScriptContext context, ListType args) {
	// If no Window ancestor is found, the button is treated as focused and focus is transferred.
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
	// Set before dispatching, so the action event sent below reaches actionPerformed, which clears
	// the flag instead of firing onclick a second time.
	ignoreNextClick = true;
	MouseEvent evt = new MouseEvent(compProxy.getComponent(),
			    		    MouseEvent.MOUSE_CLICKED,
					    System.currentTimeMillis(),
					    0,	// modifiers
					    0, 0,	// coordinates
					    1,		// click count
					    false	// popup trigger
				);
	compProxy.dispatchEvent(evt);
	ActionEvent aevt = new ActionEvent(compProxy.getComponent(),
					    ActionEvent.ACTION_PERFORMED,
					    compProxy.getLabel());
	compProxy.dispatchEvent(aevt);
	return UndefinedType.undefinedValue;
    }

}
