/*
 * Binds one HTML form tag to a script object. init fills the object from the tag's attributes,
 * compiles any onsubmit and onreset attribute text into handlers, and registers the object as the
 * form's listener. Reads go through get, which re-reads the shared attribute set on every call,
 * and writes go through put, which copies strings back into that same set. Browser submit and
 * reset events run the matching handler, whose boolean result can cancel the event. The
 * script-callable reset and submit set one-shot skip flags so the event they trigger does not run
 * the handler a second time.
 */
package com.sun.javascript;

import org.mozilla.javascript.JavaScriptException;
import org.mozilla.javascript.SecuritySupport;

import java.awt.event.ActionEvent;
import java.util.Enumeration;

import sunw.hotjava.doc.DocumentFormatter;
import sunw.hotjava.doc.TagItem;
import sunw.hotjava.forms.FORM;
import sunw.hotjava.forms.FormEvent;
import sunw.hotjava.forms.FormListener;
import sunw.hotjava.forms.FormPanel;
import sunw.hotjava.forms.INPUT;
import sunw.hotjava.forms.OPTION;
import sunw.hotjava.forms.SELECT;
import sunw.hotjava.forms.TEXTAREA;
import sunw.html.Attributes;

/**
 * Init sets up the script object, Get and Put serve its form properties, and FormListener receives
 * the form's submit and reset events.
 */
class FormObject implements Init, FormListener, Get, Put {
    private static final boolean debug = false;

    private DocumentFormatter formatter;
    private FORM form;
    private Attributes atts;
    /**
     * thisObject is set only by init; the event handlers, syncDefaultValues and the add methods
     * all use it, so they depend on init having run first.
     */
    private ObjectType parent, thisObject;

    public FormObject(DocumentFormatter formatter, FORM tag, ObjectType parent){
        this.formatter = formatter;
        this.form = tag;
        this.parent = parent;
    }

    public void init(ObjectType object){
        object._initialized_ = true;
        thisObject = object;
        object.setParentScope(parent);
        // Installing this object as the init, get and put hooks sends later property reads and
        // writes of the script object through get and put below.
        object._init_ = this;
        object._get_ = this;
        object._put_ = this;
        object._classname_ = "Form";
        atts = form.getAttributes();

        try {
            // add method names
            object.declareHostMethod("handleEvent");
            object.declareHostMethod("reset");
            object.declareHostMethod("submit");

            // get attributes from Attributes object
            object.declare("action", getAction());
            // A plain empty object is declared here, but get answers "elements" through
            // getElements, which builds and caches the real elements object.
            object.declare("elements", new ObjectType());
            object.declare("encoding", getEncoding());
            // Unless elements was created earlier, getLength finds no elements object yet, and
            // this declares null.
            object.declare("length", getLength());
            object.declare("method", getMethod());
            object.declare("name", getName());
            object.declare("target", getTarget());

            SecuritySupport support = (SecuritySupport) formatter.getSecuritySupport();

            // declare event handlers
            if(atts != null){
                String s = atts.get("onsubmit");
                if(s != null){
                    // Each handler is compiled as a function with one formal parameter named
                    // event, with the page's security support attached.
                    FunctionObject imp = new FunctionObject(object, "onsubmit", "event", s, support);
                    object.define("onsubmit", new ObjectType(imp));
                }
                s = atts.get("onreset");
                if(s != null){
                    FunctionObject imp = new FunctionObject(object, "onreset", "event", s, support);
                    object.define("onreset", new ObjectType(imp));
                }
            }
        }
        catch(JavaScriptException e){
            // Rethrowing unchecked keeps init free of checked exceptions; only the message text of
            // the cause survives.
            throw new RuntimeException(e.toString());
        }

        registerFormListener();
    }
    
    /**
     * Unregistering only when the flag is set avoids removing a listener that was never added;
     * clearing the flag lets registerFormListener add it again later.
     */
    public void destroy(ObjectType object){
        if(registeredListener){
            form.removeFormListener(this);
            registeredListener = false;
        }
    }

    /**
     * Each name is recomputed from the current attributes, so a value written through put shows on
     * the next read; for example, after action is set to "a.cgi", reading action returns the
     * translation of "a.cgi". Any other name, including "name", yields undefinedReference.
     */
    public ValueType get(ObjectType object, String name) throws JavaScriptException {
        ValueType result = UndefinedType.undefinedReference;

        if(name.equals("action"))
            { result = getAction(); }
        else if(name.equals("elements"))
            { result = getElements(object); }
        else if(name.equals("encoding"))
            { result = getEncoding(); }
        else if(name.equals("length"))
            { result = getLength(); }
        else if(name.equals("method"))
            { result = getMethod(); }
        else if(name.equals("target"))
            { result = getTarget(); }

        return result;
    }

    private ValueType getAction(){
        return getAttribute("action");
        }

    /**
     * Cached after the first getElements call and bound to the object passed in that call.
     */
    private ObjectType elements;

    private ObjectType getElements(ObjectType object){
        if(elements == null){
            elements = new ObjectType(new ElementsObject(formatter, form, object));
        }
        return elements;
        }

    private ValueType getEncoding(){
        return getAttribute("enctype");
        }

    /**
     * The count comes from the elements object's own length property, so it is null rather than 0
     * until elements exists.
     */
    private ValueType getLength() throws JavaScriptException {
        if(elements != null){
            return elements.get("length");
        }
        return NullType.nullValue;
        }

    private ValueType getMethod(){
        return getAttribute("method");
        }

    private ValueType getName(){
        return getAttribute("name");
        }

    private ValueType getTarget(){
        return getAttribute("target");
        }
        
    /**
     * A missing attribute set, a missing key or an empty string all give undefinedReference; for
     * example, enctype="" reads as undefined. Any other text goes through Translator.translate.
     */
    private ValueType getAttribute(String key){
        String val = null;

        if(atts != null)
            { val = atts.get(key); }

        if(val == null || "".equals(val))
            { return UndefinedType.undefinedReference; }

        return Translator.translate(val);
        }

    /**
     * Attribute names return what their put helper returns: action and name return the value,
     * while encoding, method and target return null. onsubmit and onreset only switch on listening
     * and return the value unchanged. length and elements return null, and unknown names return
     * the value unchanged.
     */
    public ValueType put(ObjectType object, String name, ValueType value) throws JavaScriptException {
        ValueType result = value;
        
        if(name.equals("action"))
            { result = putAction(value); }
        else if(name.equals("encoding"))
            { result = putEncoding(value); }
        else if(name.equals("method"))
            { result = putMethod(value); }
        else if(name.equals("name"))
            { result = putName(value); }
        else if(name.equals("target"))
            { result = putTarget(value); }
        else if(name.equals("onsubmit")){
            // Only a write of onsubmit that reaches put makes submitEvent run the handler; until
            // then submit events pass through untouched.
            listeningForSubmit = true;
        }
        else if(name.equals("onreset")){
            listeningForReset = true;
        }
        else if(name.equals("length") || name.equals("elements"))
            { result = null; }

        return result;
        }

    /**
     * The value is stored as its script string form; without an attribute set the write is
     * dropped, but the value is still returned.
     */
    private ValueType putAction(ValueType value) throws JavaScriptException {
        if(atts != null)
            { atts.put("action", value.toStringType().toString()); }
        return value;
        }

    private ValueType putEncoding(ValueType value) throws JavaScriptException {
        if(atts != null)
            { atts.put("enctype", value.toStringType().toString()); }
        return null;
        }

    private ValueType putMethod(ValueType value) throws JavaScriptException {
        if(atts != null)
            { atts.put("method", value.toStringType().toString()); }
        return null;
        }

    private ValueType putName(ValueType value) throws JavaScriptException {
        if(atts != null)
            { atts.put("name", value.toStringType().toString()); }
        return value;
        }

    private ValueType putTarget(ValueType value) throws JavaScriptException {
        if(atts != null)
            { atts.put("target", value.toStringType().toString()); }
        return null;
        }

  private boolean listeningForSubmit = false;
  private boolean listeningForReset = false;
  /**
   * Guards registerFormListener so this object is added to the form only once.
   */
  private boolean registeredListener = false;

  /**
   * Repeated calls do nothing while a registration is active.
   */
  private void registerFormListener(){
  if(registeredListener)
    { return; }
  registeredListener = true;

  form.addFormListener(this);
  }

  /**
   * A pending skip flag is consumed by exactly one event. Only a result that is neither null nor
   * undefinedValue changes cancellation: false cancels the submit and true leaves it uncancelled.
   */
  public void submitEvent(FormEvent event){
      if(listeningForSubmit){

        if(skipNextSubmit){
            skipNextSubmit = false;
            return;
            }

        // call onsubmit
        EventObject eo = new EventObject(thisObject, "submit");
        // WAIT_FOR_VALUE is passed so the handler's return value is available for the cancel check
        // below.
        ValueType result = thisObject.fireEvent(eo, "onsubmit", ObjectType.WAIT_FOR_VALUE);

        // check result
        try {
            if(result != null && result != UndefinedType.undefinedValue){
                event.setCancelled(!result.toBooleanType().booleanValue());
                }
        }
        catch(JavaScriptException e){
            // The conversion failure is rethrown as an unchecked exception without its message.
            throw new RuntimeException();
        }
        }
      }
      
  /**
   * doReset stays true when no onreset is listening, so defaults are still copied into the
   * elements. A skipped event also syncs defaults. A handler returning false cancels the reset and
   * skips the sync.
   */
  public void resetEvent(FormEvent event){
      boolean doReset = true;
      if(listeningForReset){
        if(skipNextReset){
            skipNextReset = false;
            syncDefaultValues();
            return;
            }

        // call onreset
        EventObject eo = new EventObject(thisObject, "reset");
        ValueType result = thisObject.fireEvent(eo, "onreset", ObjectType.WAIT_FOR_VALUE);

        // check result
        try {
            if(result != null && result != UndefinedType.undefinedValue){
                doReset = result.toBooleanType().booleanValue();
                event.setCancelled(!doReset);
                }
        }
        catch(JavaScriptException e){
            throw new RuntimeException();
        }
      }
      if(doReset)  { syncDefaultValues(); }
  }

  /**
   * Each instance takes the next value of the shared counter; the first FormObject gets 0.
   */
  private int myNumber = totalNumbers++;
  private static int totalNumbers = 0;

  /**
   * Returns the instance number as a decimal string, for example "0" for the first instance.
   */
  public String getListenerName(){
      return String.valueOf(myNumber);
      }

  /**
   * Declared as a host method in init, but it does nothing and returns undefined.
   */
  public ValueType handleEvent(ScriptContext context, ListType args){ return UndefinedType.undefinedValue; }

  /**
   * Scans the form's controls until one has a laid-out panel. If none is displayed, nothing
   * happens. While an onreset listens, skipNextReset is set before resetAll so the resulting
   * resetEvent does not run onreset again.
   */
  public ValueType reset(ScriptContext context, ListType args) throws JavaScriptException {
      // find displayed form
      Enumeration e = form.getFormElements();

      FormPanel panel = null;

      while(e.hasMoreElements() && panel == null){
        // get tag item
        TagItem item = (TagItem) e.nextElement();
        // The tag position is packed with the index shifted left 12 bits and the offset in the low
        // 12 bits; for example, index 3 and offset 5 give 3*4096+5 = 12293.
        int location = (item.getIndex() << 12) | item.getOffset();

        // The formatter chosen for that position is asked for the item's panel, and the loop stops
        // at the first non-null panel.
        DocumentFormatter source = formatter.getCorrectFormatter(location);

        // look through formatted objects for panel
        panel = (FormPanel)source.getPanel(item);
        }

    if(panel != null){
        // The flag is raised only when an onreset handler listens, so a form without one is not
        // left holding a stale skip.
        skipNextReset = listeningForReset;
        panel.resetAll();
    }
    return UndefinedType.undefinedValue;
    }

  private boolean skipNextSubmit = false;
  /**
   * Set by reset and submit just before they act on the panel, and cleared by the next matching
   * event.
   */
  private boolean skipNextReset = false;
  
  /**
   * Uses the same panel lookup as reset(). While an onsubmit listens, skipNextSubmit is set before
   * panel.submit so the submitEvent it causes does not run onsubmit again.
   */
  public ValueType submit(ScriptContext context, ListType args){
      // find displayed form
      Enumeration e = form.getFormElements();

      FormPanel panel = null;

      while(e.hasMoreElements() && panel == null){
        // get tag item
        TagItem item = (TagItem) e.nextElement();
        int location = (item.getIndex() << 12) | item.getOffset();

        DocumentFormatter source = formatter.getCorrectFormatter(location);

        // look through formatted objects for panel
        panel = (FormPanel)source.getPanel(item);
        }

    if(panel != null){
        skipNextSubmit = listeningForSubmit;
        // Builds an ACTION_PERFORMED event with an empty command and the panel as its source, as
        // panel.submit requires.
        ActionEvent event = new ActionEvent(panel, ActionEvent.ACTION_PERFORMED, "");
        panel.submit(event);
    }

    return UndefinedType.undefinedValue;
    }

  public boolean addInput(INPUT input) {
    // The elements object is built if needed, and its _init_ hook is cast to ElementsObject, the
    // type getElements builds it from.
    ElementsObject elementsObject = (ElementsObject) getElements(thisObject)._init_;
    return elementsObject.addInput(input);
  }

  public boolean addSelect(SELECT select) {
    ElementsObject elementsObject = (ElementsObject) getElements(thisObject)._init_;
    return elementsObject.addSelect(select);
  }

  public boolean addOption(OPTION option) {
    ElementsObject elementsObject = (ElementsObject) getElements(thisObject)._init_;
    return elementsObject.addOption(option);
  }

  public boolean addTextArea(TEXTAREA textArea) {
    ElementsObject elementsObject = (ElementsObject) getElements(thisObject)._init_;
    return elementsObject.addTextArea(textArea);
  }

  //*******************************************************************************
  // set the values given by defaultValue if they have been set.
  // called from resetEvent().
  //*******************************************************************************

  protected void syncDefaultValues(){
    // Walks indices "0" through length-1 of the elements object; for example, a length of 2 visits
    // "0" and "1". A failed length read ends the sync, and a failure on one element skips only
    // that element.
    int     length;
    try { length = getElements(thisObject).get("length").toNumberType().intValue(); }
    catch(JavaScriptException e){  return; }

    for(int i = 0;  i < length;  ++i){
        String  indexStr = Integer.toString(i);
        try {
          // elements can be read directly because getElements has just created it.
          ObjectType    object = (ObjectType)elements.get(indexStr);
          ValueType defaultValue = object.get("defaultValue");
          // Each element's init hook must be an InputObject; the cast is outside the exception it
          // catches. An undefined defaultValue leaves the current value alone.
          InputObject    input = (InputObject)object._init_;
          if(!(defaultValue instanceof UndefinedType)) input.atts.put("value", defaultValue.toStringType().toString());
        } catch(JavaScriptException e){}
      }
  }
}
