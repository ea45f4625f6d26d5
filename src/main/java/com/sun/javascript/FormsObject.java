/*
 * Builds the document's forms array. Each added form tag gets a FormObject wrapper stored under
 * its index, under its name attribute on both this array and the parent, and in a tag-to-wrapper
 * table. Control tags such as inputs, text areas, selects and options are routed to their form's
 * wrapper through that table, and a form missing from the table is added on demand. length is
 * redeclared after every addition.
 */
package com.sun.javascript;

import org.mozilla.javascript.JavaScriptException;

import java.util.Hashtable;

import sunw.hotjava.doc.DocumentFormatter;
import sunw.hotjava.doc.TagItem;
import sunw.hotjava.forms.FORM;
import sunw.hotjava.forms.INPUT;
import sunw.hotjava.forms.OPTION;
import sunw.hotjava.forms.SELECT;
import sunw.hotjava.forms.TEXTAREA;
import sunw.html.Attributes;

class FormsObject implements Init {
    private static final boolean debug = false;

    private DocumentFormatter formatter;
    private ObjectType parent, thisObject;
    private int numberOfForms;
    /**
     * Maps each FORM tag to its wrapper object, so a control can find its form by identity.
     */
    private final Hashtable tagToFormObject = new Hashtable(11);

    public FormsObject(DocumentFormatter formatter, ObjectType parent){
        this.formatter = formatter;
        this.parent = parent;
    }

    public void init(ObjectType object){
        object._initialized_ = true;
        object._classname_ = "FormArray";
        thisObject = object;
        object._init_ = this;

        try {
            object.declare("length", new NumberType(0.0));
        }
        catch(JavaScriptException e){
            throw new RuntimeException(e.toString());
        }
    }

    /**
     * Initializes the array object first if it exists but is not yet initialized. Later lines use
     * thisObject unconditionally, so init must already have supplied it. A name of "null" is
     * treated as no name. For example, the third form added is stored at "2" and length becomes 3.
     * Adding the same tag twice creates a second entry and replaces the table mapping. A script
     * error is printed, and true is still returned.
     */
    public boolean addForm(FORM form) {
        if(thisObject != null && !thisObject._initialized_)
            { init(thisObject); }

        try {
            String name = null;
            Attributes atts = form.getAttributes();
            if(atts != null) name = atts.get("name");

            FormObject formObject = new FormObject(formatter, form, parent);
            ObjectType fObject = new ObjectType(formObject);

            if(name != null && !name.equals("null")){
                thisObject.define(name, fObject);
                parent.define(name, fObject);
            }

            // The index is both defined as a property named by its string form and stored through
            // the numeric put.
            thisObject.define(Integer.toString(numberOfForms), fObject);
            thisObject.put(numberOfForms, thisObject, fObject);
            ++numberOfForms;

            tagToFormObject.put(form, fObject);

            thisObject.declare("length", new NumberType(numberOfForms));
        }
        catch(JavaScriptException e){
            e.printStackTrace();
            }
     return true;
     }

    /**
     * Returns false when the input has no form parent; otherwise the form's wrapper handles the
     * input.
     */
    public boolean addInput(INPUT input) {
        ObjectType formObject = getFormObjectFromTag(input.getFormParent());
        if (formObject == null)
            return false;
        
        FormObject fo = (FormObject)formObject._init_;

        return fo.addInput(input);
    }

    public boolean addTextArea(TEXTAREA textArea) {
        ObjectType formObject = getFormObjectFromTag(textArea.getFormParent());
        if (formObject == null)
            return false;
        
        FormObject fo = (FormObject)formObject._init_;

        return fo.addTextArea(textArea);
    }

    public boolean addSelect(SELECT select) {
        ObjectType formObject = getFormObjectFromTag(select.getFormParent());
        if (formObject == null)
            return false;
        
        FormObject fo = (FormObject)formObject._init_;

        return fo.addSelect(select);
    }

    public boolean addOption(OPTION option) {
        ObjectType formObject = getFormObjectFromTag(option.getFormParent());
        if (formObject == null)
            return false;
        
        FormObject fo = (FormObject)formObject._init_;

        return fo.addOption(option);
    }

    public void destroy(ObjectType object){
    }

    /**
     * An unknown form tag is added through addForm, so a control can arrive before its form. The
     * parent tag is cast to FORM, so it must be one. A null tag gives null.
     */
    private ObjectType getFormObjectFromTag(TagItem formTag) {
        ObjectType formObject = null;
        if (formTag != null) {
            formObject = (ObjectType) tagToFormObject.get(formTag);
            if (formObject == null) { // Force creation of a FormObject
                addForm((FORM) formTag);
                formObject = (ObjectType) tagToFormObject.get(formTag);
            }
        }
        return formObject;
    }

}
