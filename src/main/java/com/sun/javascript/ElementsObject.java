/*
 * Builds the script-side "Elements" object for one form, and holds one wrapped bridge object per
 * form control. init must run first: it stores the ObjectType that the add methods write into.
 * addInput, addSelect and addTextArea then choose a bridge class for each control and wrap it in
 * an ObjectType. They cache each wrapper by its control and publish it under the next free index,
 * then raise "length". addOption passes each OPTION to whichever select was added last, so options
 * must arrive after their SELECT and before the next one.
 */
package com.sun.javascript;

import org.mozilla.javascript.JavaScriptException;

import java.util.Hashtable;

import sunw.hotjava.doc.DocumentFormatter;
import sunw.hotjava.doc.Formatter;
import sunw.hotjava.forms.FORM;
import sunw.hotjava.forms.INPUT;
import sunw.hotjava.forms.OPTION;
import sunw.hotjava.forms.SELECT;
import sunw.hotjava.forms.TEXTAREA;
import sunw.html.Attributes;

/**
 * Bridge object holding the elements of a form. Each element is wrapped
 * in an ObjectType so that it can be reached by index from Javascript.
 */
class ElementsObject implements Init, Put {

    private DocumentFormatter formatter;
    private FORM form;
    private ObjectType parent;
    private ObjectType thisObject;
    /**
     * Count of wrappers published so far, which is also the index the next new control gets; it
     * only grows.
     */
    private int numberOfElements;
    private final static boolean debug = false;
    /**
     * Maps each form item to its wrapper, so a repeated add for the same item reuses the wrapper
     * instead of taking a new index.
     */
    private final Hashtable wrapperCache = new Hashtable();

    // keep track of SELECT and SELECT MULTIPLE's added through addSelect()
    // so we can pass options through addOption().
    private SelectObject lastSelect;
    private SelectMultipleObject lastSelectMultiple;

    public ElementsObject(DocumentFormatter f, FORM form, ObjectType p) {
        this.formatter = f;
        this.form = form;
        this.parent = p;
    }

    /**
     * Marks the object initialized, records it as the target of every later add, and routes its
     * init and put hooks here; length starts at 0.
     */
    public void init(ObjectType ob) {
        ob._initialized_ = true;
        this.thisObject = ob;
        ob._classname_ = "Elements";

        ob._init_ = this;
        ob._put_ = this;

        try {
            ob.declare("length", new NumberType(0.0));
        } catch (JavaScriptException e) {
            // A failure to declare length is turned into an unchecked exception, so construction
            // of the Elements object stops rather than going on without length.
            throw new RuntimeException("[[[ ElementsObject(): " +
                    "unable to set length attribute: " + e + " ]]]");
        }
    }

    public boolean addInput(INPUT input) {
        // Runs the lazy init when init was not yet called on the recorded object.
        if (thisObject != null && !thisObject._initialized_) {
            this.init(thisObject);
        }
        String type = input.getElement().getName();
        // An element without a name cannot be classified, so nothing is added and false is
        // returned.
        if (type == null) {
            return false;
        }
        Attributes attr = input.getAttributes();
        String nameAttrib = null;
        if (attr == null) {
            // type isn't set.. assume text
            type = "text";
        } else {
            // Only a generic "input" element takes its kind from the type attribute; any other
            // element name is used as the kind directly.
            if (type.equals("input")) { // could still be hidden
                type = attr.get("type");
                if (type == null) {
                    // a missing type means "type=text"
                    type = "text";
                }
            }
            nameAttrib = attr.get("name");
        }

        // The item index is shifted left by 12 before the formatter lookup, so index 3 becomes
        // 12288.
        int index = input.getIndex() << 12;
        Formatter panelFormatter = formatter.getCorrectFormatter(index);
        InputObject input_obj = null;
        if (type.equals("button")) {
            input_obj = new ButtonObject(formatter, panelFormatter, input, parent);
        } else if (type.equals("checkbox")) {
            input_obj = new CheckBoxObject(formatter, panelFormatter, input, parent);
        } else if (type.equals("file")) {
            input_obj = new FileUploadObject(formatter, panelFormatter, input, parent);
        } else if (type.equals("hidden")) {
            input_obj = new HiddenObject(formatter, panelFormatter, input, parent);
        } else if (type.equals("password")) {
            input_obj = new PasswordObject(formatter, panelFormatter, input, parent);
        } else if (type.equals("radio")) {
            input_obj = new RadioObject(formatter, panelFormatter, input, parent);
        } else if (type.equals("reset")) {
            input_obj = new ResetObject(formatter, panelFormatter, input, parent);
        } else if (type.equals("submit")) {
            input_obj = new SubmitObject(formatter, panelFormatter, input, parent);
        } else if (type.equals("text")) {
            input_obj = new TextObject(formatter, panelFormatter, input, parent);
        } else if (type.equals("textarea")) {
            input_obj = new TextAreaObject(formatter, panelFormatter, input, parent);
        }
        // A cached wrapper gets the new bridge object through refresh and keeps its index, so
        // numberOfElements and length stay unchanged.
        ObjectType wrapper = (ObjectType) wrapperCache.get(input);
        if (wrapper != null) {
            wrapper.refresh(input_obj);
        } else {
            wrapper = new ObjectType(input_obj);
            wrapperCache.put(input, wrapper);
            try {
                // A name that is the literal string "null" is treated like a missing name.
                if (nameAttrib != null &&
                        !nameAttrib.equals("null")) {
                    wrapper.define("name", new StringType(nameAttrib));
                }

                // The wrapper is reachable both as the string property "0", "1", and so on, and
                // through the numeric put; numberOfElements is raised only after both, so the
                // first control lands at 0 and length becomes 1.
                thisObject.define(Integer.toString(numberOfElements),
                        wrapper);

                thisObject.put(numberOfElements, thisObject, wrapper);
                numberOfElements++;
                thisObject.declare("length", new NumberType(numberOfElements));
            } catch (JavaScriptException jse) {
                // On failure the trace is printed and the method still reports true.
                jse.printStackTrace();
            }
        }
        return true;
    }

    /**
     * Process a SELECT tag ("select" or "select-multiple", based on MULTIPLE)
     * by adding a new <code>SelectObject</code> or <code>SelectMultipleObject</code>
     * to the ElementsObject.
     *
     */
    // Based on addInput().
    public boolean addSelect(SELECT select) {
        String name_attr = null;
        Attributes attr = select.getAttributes();
        if (attr != null) {
            name_attr = attr.get("name");
        }

        // Uses the same shifted index as addInput, so index 2 becomes 8192.
        int index = select.getIndex() << 12;
        Formatter panelFormatter = formatter.getCorrectFormatter(index);
        String type = select.getElement().getName();

        Init select_object = null;
        // Only one of lastSelect and lastSelectMultiple is non-null after this, which decides
        // where addOption sends later options.
        if (type.equals("select")) {
            select_object = new SelectObject(formatter, panelFormatter, select, parent);
            lastSelect = (SelectObject) select_object;
            lastSelectMultiple = null;
        } else if (type.equals("select-multiple")) {
            select_object = new SelectMultipleObject(formatter, panelFormatter, select, parent);
            lastSelect = null;
            lastSelectMultiple = (SelectMultipleObject) select_object;
        }

        ObjectType wrapper = (ObjectType) wrapperCache.get(select);
        if (wrapper != null) {
            wrapper.refresh(select_object);
        } else {
            wrapper = new ObjectType(select_object);
            wrapperCache.put(select, wrapper);
            try {
                if (name_attr != null &&
                        !name_attr.equals("null")) {
                    wrapper.define("name", new StringType(name_attr));
                }

                // Refer to this SelectObject, through this Elements, by index
                thisObject.define(Integer.toString(numberOfElements),
                        wrapper);

                // and add it as a property of the Elements object
                thisObject.put(numberOfElements, thisObject, wrapper);
                numberOfElements++;
                // Length is redefined from the raised count, so two selects give length 2.
                thisObject.define("length", new NumberType(numberOfElements));
            } catch (JavaScriptException e) {
                e.printStackTrace();
            }
        }

        return true;
    }

    /**
     * Associate the passed-in OPTION within the last corresponding SELECT.
     *
     */
    public boolean addOption(OPTION option) {
        // Returns false when no select has been added yet, so the option is not attached anywhere.
        if (lastSelectMultiple != null || lastSelect != null) {
            if (lastSelect != null) {
                return lastSelect.addOption(option);
            } else {
                return lastSelectMultiple.addOption(option);
            }
        }
        return false;
    }

    /**
     * Process a TEXTAREA tag.
     * Create a JavaScript <code>TextAreaObject</code> for the passed
     * in item and add an ObjectType wrapper for the TextAreaObject.
     *
     */
    public boolean addTextArea(TEXTAREA textArea) {
        String nameAttrib = null;
        Attributes attr = textArea.getAttributes();
        if (attr != null) {
            nameAttrib = attr.get("name");
        }

        int index = textArea.getIndex() << 12;
        Formatter panelFormatter = formatter.getCorrectFormatter(index);
        // Look for an existing ObjectType wrapper first
        ObjectType wrapper = (ObjectType) wrapperCache.get(textArea);
        if (wrapper != null) {
            // A fresh TextAreaObject is built on every call; a repeated call only swaps it into
            // the cached wrapper.
            wrapper.refresh(new TextAreaObject(formatter, panelFormatter, textArea, parent));
        } else {
            wrapper = new ObjectType(new TextAreaObject(formatter, panelFormatter, textArea, parent));
            wrapperCache.put(textArea, wrapper);
            try {
                if (nameAttrib != null &&
                        !nameAttrib.equals("null")) {
                    wrapper.define("name", new StringType(nameAttrib));
                }

                thisObject.define(Integer.toString(numberOfElements),
                        wrapper);

                thisObject.put(numberOfElements, thisObject, wrapper);
                numberOfElements++;
                thisObject.define("length", new NumberType(numberOfElements));
            } catch (JavaScriptException jse) {
                jse.printStackTrace();
            }
        }
        return true;
    }

    public ValueType put(ObjectType thisObject,
                         String property, ValueType val) {
        // Returning null for "length" is how a script write to it is refused; any other property
        // passes val through unchanged.
        if (property.equals("length")) {
            // length accessors are read-only
            return null;
        }
        return val;
    }

    /**
     * Drops the references to the formatter, form and parent; the cached wrappers and the count
     * are kept.
     */
    public void destroy(ObjectType objectType) {
        formatter = null;
        form = null;
        parent = null;
    }
}
