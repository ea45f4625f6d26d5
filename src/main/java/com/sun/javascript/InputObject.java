/*
 * Binds a form control in a rendered document to a script object. init installs this instance as
 * the object's init, get, put and string handler. It declares the form, name, type and value
 * properties and the blur, focus and handleEvent host methods, and compiles handlers from on*
 * attributes. Until the control's FormPanel exists, a FormComponentProxy built from the document
 * tag stands in, and each get or put retries finding the panel. Assigning onblur, onfocus,
 * onmousedown or onmouseup through put attaches this object as a listener on the proxy, whose AWT
 * callbacks then fire the matching script events. Subclasses supply the type and value behaviour.
 */
package com.sun.javascript;

import org.mozilla.javascript.JavaScriptException;
import org.mozilla.javascript.SecuritySupport;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import sunw.hotjava.doc.DocItem;
import sunw.hotjava.doc.Document;
import sunw.hotjava.doc.DocumentFormatter;
import sunw.hotjava.doc.Formatter;
import sunw.hotjava.doc.TagItem;
import sunw.hotjava.forms.FormPanel;
import sunw.html.Attributes;

/*
 * InputObject maps an <input> or a form component
 */

abstract class InputObject implements Init, Get, Put, MouseListener, FocusListener, KeyListener {
    private static final boolean debug = false;

    private ObjectType parent;          // the parent form
    protected ObjectType thisObject;    // this

    // private (internal info)
    private DocumentFormatter docFormatter;
    /**
     * Formatter whose panel holds this control; get and put replace it when the document formatter
     * reports a different formatter for the item.
     */
    private Formatter panelFormatter;

    //protected (subclasses use)
    protected FormPanel formPanel;
    /**
     * Component wrapper that focus calls and listener registration go through; it is created by
     * proxyInit during init, so it is null before init and after destroy.
     */
    protected FormComponentProxy compProxy;
    /**
     * Component type code, passed unchanged to either FormComponentProxy constructor.
     */
    protected int componentType;

    /**
     * @return true if this is still using the fake form proxy.
     */
    protected final boolean isUsingFakeProxy() {
        return usingFakeProxy;
    }

    protected final Document getDocument() {
        return docFormatter.getDocument();
    }

    private DocItem item;
    private boolean usingFakeProxy = false;
    /**
     * Attributes of the item's tag; getName, putName and defineEventHandler each check it for null
     * before use.
     */
    protected Attributes atts;

    public InputObject(DocumentFormatter docFormatter, Formatter panelFormatter, DocItem item, ObjectType parent, int type) {
        this.docFormatter = docFormatter;
        this.panelFormatter = panelFormatter;
        this.item = item;
        this.parent = parent;
        this.componentType = type;
        this.atts = item.getTag(docFormatter.getDocument()).getAttributes();

        // get the formPanel for the component
        formPanel = (FormPanel) panelFormatter.getPanel(item);
    }

    /**
     * Implement Init
     */

    public void init(ObjectType thisObject) {

        // The hooks are routed to this instance and thisObject is stored first, because proxyInit,
        // the declarations and defineEventHandler below all work on that stored object.
        thisObject._initialized_ = true;

        this.thisObject = thisObject;
        thisObject.setParentScope(parent);

        thisObject._init_ = this;
        thisObject._get_ = this;
        thisObject._put_ = this;
        thisObject._classname_ = "Input";
        thisObject._string_ = this;

        // The proxy must exist before blur and focus are declared, since both call straight into
        // compProxy.
        proxyInit();
        thisObject.declareHostMethod("blur");
        thisObject.declareHostMethod("focus");
        thisObject.declareHostMethod("handleEvent");

        try {
            // form and type are declared read-only; name and value keep default attributes, and
            // put gives assignments to them their effect on the form and component.
            thisObject.declare("form", getForm(), PropertyAttributes.ReadOnly);
            thisObject.declare("name", getName());
            thisObject.declare("type", getType(), PropertyAttributes.ReadOnly);
            thisObject.declare("value", getValue());
        } catch (JavaScriptException e) {
            // should never happen
            throw new RuntimeException(e.toString());
        }
        // A handler is defined only for attributes present on the tag; in this class the matching
        // listeners are attached from put, not here.
        defineEventHandler("onblur");
        defineEventHandler("onfocus");
        defineEventHandler("onmousedown");
        defineEventHandler("onmouseup");
    }

    /**
     * Listeners are removed only if their flag shows they were added. The references are then
     * cleared, so the object must not be used afterwards.
     */
    public void destroy(ObjectType target) {
        if (focusRegistered)
            unregisterFocus();
        if (mouseRegistered)
            unregisterMouse();
        if (keyRegistered)
            unregisterKey();
        parent = null;
        docFormatter = null;
        panelFormatter = null;
        item = null;
        formPanel = null;
        compProxy = null;
    }

    /**
    * Implement Get
    */

    public ValueType get(ObjectType target, String key) throws JavaScriptException 
    {
        if (usingFakeProxy) {
            Formatter correctFormatter;
            
            correctFormatter = docFormatter.getCorrectFormatter(item.getIndex() << 12);
            if (correctFormatter != panelFormatter) {
                // there's a new formatter for this object
                formPanel = (FormPanel) correctFormatter.getPanel(item);
                panelFormatter = correctFormatter;
            }
            else {
                // there's a possibility a FormPanel could now exist, try to get it.
                formPanel = (FormPanel) panelFormatter.getPanel(item);
            }
            if (formPanel != null) {
                usingFakeProxy = false;
                // FormPanel is realized stop being a proxy.
                compProxy.switchComponent(formPanel);
            }
        }

        // Only value is computed here, by the subclass; every other key yields undefinedReference.
        ValueType val = UndefinedType.undefinedReference;

        if (key.equals("value"))
            val = getValue();

        return val;
    }

    /**
     * Get the attributes
     */

    private ValueType getForm() {
        return parent;
    }

    private ValueType getName() {
        // A missing, null or empty name attribute reads as undefined to scripts; any other string
        // is translated to a script value.
        String name = (atts != null) ? atts.get("name") : null;

        if (name == null || name.equals(""))
            return UndefinedType.undefinedReference;
        else
            return Translator.translate(name);
    }

    protected abstract ValueType getType();
    
    protected abstract ValueType getValue();


    /**
     * Implement Put
     */

    public ValueType put(ObjectType target, String key, ValueType val) 
                                        throws JavaScriptException 
    {
        if (usingFakeProxy) {
            Formatter correctFormatter;
            
            correctFormatter = docFormatter.getCorrectFormatter(item.getIndex() << 12);
            if (correctFormatter != panelFormatter) {
                // there's a new formatter for this object
                formPanel = (FormPanel) correctFormatter.getPanel(item);
                panelFormatter = correctFormatter;
            }
            else {
                // there's a possibility a FormPanel could now exist, try to get it.
                formPanel = (FormPanel) panelFormatter.getPanel(item);
            }
            if (formPanel != null) {
                usingFakeProxy = false;
                // FormPanel is realized stop being a proxy.
                compProxy.switchComponent(formPanel);
            }
        }

        // Writes to name and value return the result of putName or putValue. Assigning a mouse or
        // focus handler property attaches the listener on the first such write and returns the
        // value unchanged.
        if (key.equals("name"))
            val = putName(val);
        else if (key.equals("value"))
            val = putValue(val);
        else if (key.equals("onmousedown") || key.equals("onmouseup"))
            registerMouse();
        else if (key.equals("onblur") || key.equals("onfocus"))
            registerFocus();

        return val;
    }

    /**
     * Put attributes
     */

    protected ValueType putName(ValueType val) throws JavaScriptException {
        // The old name is read from the script object before the form is touched; the new name is
        // then entered in both the form and its elements collection.
        String oldName = thisObject.get("name").toString();
        String newName = val.toString();

        removeNameFromForm(oldName, parent);
        putNameIntoForm(newName, parent, thisObject);

        // The tag attribute is updated too, so a later getName returns the new name.
        if (atts != null)
            atts.put("name", val.toStringType().toString());

        return val;
    }

    protected abstract ValueType putValue(ValueType val)
                                        throws JavaScriptException;


    private void putNameIntoForm(String name, ObjectType form, 
                                 ObjectType thisObj) 
                                        throws JavaScriptException 
    {
        ValueType v = form.get(name);
        ObjectType elements = (ObjectType) form.get("elements");

        // A missing entry or a string value is replaced by this control in both the form and
        // elements.
        if (v == UndefinedType.undefinedReference || v instanceof StringType) {
            // store v
            form.put(name, thisObj);
            elements.put(name, thisObj);
        } else if (v instanceof ObjectType) {
            ObjectType vo = (ObjectType) v;

            // Controls sharing a name are gathered into an array. The first control named x is
            // stored directly. A second finds that non-array object and replaces it in form and
            // elements with [first, second]. A third finds the Array and is written at index
            // length, here 2.
            if (vo.getClassName().equals("Array")) {
                // append thisObj onto the end of the array
                int i = vo.get("length").toNumberType().intValue();

                vo.put(i, vo, thisObj);
            } else {
                // make an array from v and thisObj
                ObjectType a = new ObjectType(new ArrayObject());

                a.put(0, a, v);
                a.put(1, a, thisObj);
                form.put(name, a);
                elements.put(name, a);
            }
        }
    }

    private void removeNameFromForm(String name, ObjectType form) {
        // not implemented
    }

    protected void proxyInit() {
        // Without a FormPanel the proxy is built from the document and the item, which must be a
        // TagItem, and usingFakeProxy makes get and put keep looking for the panel; otherwise the
        // proxy wraps the panel directly.
        if (formPanel == null) {
            compProxy = new FormComponentProxy(componentType, docFormatter, docFormatter.getDocument(), (TagItem)item);
            usingFakeProxy = true;
        } else {
                compProxy = new FormComponentProxy(formPanel, componentType);
            }
        }

    protected void defineEventHandler(String handle) {
        if (atts == null)
            return;

        // The attribute text becomes the body of a function named after the handler, with one
        // parameter, event. It is compiled under the document formatter's SecuritySupport and
        // defined on the script object.
        String value = atts.get(handle);

        if (value != null)
            try {
                // get the SecuritySupport
                SecuritySupport securitySupport = (SecuritySupport) docFormatter.getSecuritySupport();
                
                thisObject.define(handle, 
                            new ObjectType(new FunctionObject(thisObject,
                                                      handle,
                                                      "event",
                                                      value,
                                                                  securitySupport)));
            } catch (JavaScriptException ex) {
                // should never happen
                throw new RuntimeException(ex.toString());
            }
    }

    /**
    * Implement Input
    */

    public ValueType blur(ScriptContext scx, ListType args) {
        // blur passes focus on to the next component rather than clearing it; both focus methods
        // return undefined to the script.
        compProxy.transferFocus();
        return UndefinedType.undefinedValue;
    }

    public ValueType focus(ScriptContext scx, ListType args) {
        compProxy.requestFocus();
        return UndefinedType.undefinedValue;
    }

    public ValueType handleEvent(ScriptContext scx, ListType args) {
        scx.warning(thisObject._classname_ + ".handleEvent" + " is not implemented", null, 0, null, 0);
        return UndefinedType.undefinedValue;
    }

    /**
    * FocusListener
    */

    protected boolean focusRegistered = false;

    protected void registerFocus() {
        // The flag keeps the listener from being added twice when scripts assign handler
        // properties repeatedly; destroy reads it to decide what to remove.
        if (focusRegistered)
            return;

        compProxy.addFocusListener(this);
        focusRegistered = true;
    }

    protected void unregisterFocus() {
        compProxy.removeFocusListener(this);
        focusRegistered = false;
    }

    public void focusGained(FocusEvent e) {
        // Temporary focus changes, such as another window becoming active, are ignored, so scripts
        // see focus and blur only for permanent moves.
        if (!e.isTemporary())
            thisObject.fireEvent(
                new EventObject(thisObject, 
                                "focus"), 
                "onfocus");
    }

    public void focusLost(FocusEvent e) {
        if (!e.isTemporary())
            thisObject.fireEvent(
                new EventObject(thisObject, 
                                "blur"), 
                "onblur");
    }

    /**
    * MouseListener
    */

    protected boolean mouseRegistered = false;

    protected void registerMouse() {
        if (mouseRegistered)
            return;

        compProxy.addMouseListener(this);
        mouseRegistered = true;
    }

    protected void unregisterMouse() {
        compProxy.removeMouseListener(this);
        mouseRegistered = false;
    }

    public void mouseClicked(MouseEvent e) {
        // Don't need to respond.
    }

    /**
     * Every press fires onmousedown, while a release fires onmouseup only when it ends inside the
     * component.
     */
    public void mousePressed(MouseEvent e) {
        thisObject.fireEvent(
            new EventObject(e, thisObject),
            "onmousedown");
    }

    public void mouseReleased(MouseEvent e) {
        // Only fire the event if the mouse is still over the component; the point is the
        // component's own.
        if (compProxy.getComponent().contains(e.getPoint()))
            thisObject.fireEvent(
                new EventObject(e, thisObject),
                "onmouseup");
    }

    public void mouseEntered(MouseEvent e) {
        // Don't need to respond.
    }

    public void mouseExited(MouseEvent e) {
        // Don't need to respond.
    }

    /**
    * KeyListener
    */
    protected boolean keyRegistered = false;

    /**
     * Nothing in put calls this; it is left for subclasses, and once registered keyTyped,
     * keyPressed and keyReleased fire onkeypress, onkeydown and onkeyup.
     */
    protected void registerKey() {
        if (keyRegistered)
            return;

        compProxy.addKeyListener(this);
        keyRegistered = true;
    }

    protected void unregisterKey() {
        compProxy.removeKeyListener(this);
        keyRegistered = false;
    }

    public void keyTyped(KeyEvent e) {
        thisObject.fireEvent(new EventObject(e, thisObject), "onkeypress");
    }

    public void keyPressed(KeyEvent e) {
        thisObject.fireEvent(new EventObject(e, thisObject), "onkeydown");
    }

    public void keyReleased(KeyEvent e) {
        thisObject.fireEvent(new EventObject(e, thisObject), "onkeyup");
    }

    public String toString() {
        // A null attribute set prints as null inside the tag text.
        return "<input " + atts + ">";
    }

}
