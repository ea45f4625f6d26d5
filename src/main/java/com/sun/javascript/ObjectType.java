package com.sun.javascript;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.JavaScriptException;
import org.mozilla.javascript.PropertyException;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.SecuritySupport;
import org.mozilla.javascript.WrappedException;

import java.net.InetAddress;
import java.net.URL;
import java.net.UnknownHostException;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.Hashtable;

import sunw.hotjava.applet.AppletSecurityContext;
import sunw.hotjava.misc.HJBProperties;
import sunw.hotjava.misc.RequestProcessor;

/*
Object types.
*/

public final class ObjectType extends ScriptableObject implements Function, ValueType, PropertyAttributes {

    private static final boolean
	    debugDump = false,
	    debug = false;

    private static final boolean timeStampListeners = false;

    // Used to tell when a setNumber request can be safely ignored.
    private boolean settingNumber = false, settingNumberCancelled = false;
    private boolean toStringChecked = false;

    // table of properties added to this object which implement ValueType.
    // These are registered with event listeners and need to be
    // unregistered.
    private Hashtable properties = new Hashtable(11);

    // this security support interface assists with security context
    // verification when looking up properties.
    private SecuritySupport securitySupport;
    
    public final static int
	DO_NOT_WAIT = 0,
	WAIT_FOR_VALUE = 1;

    ObjectType _this_;

    ObjectType _prototype_;

    String _class_;

    ValueType _value_;

    // indicate whether type has been initialized.
    boolean _initialized_ = false;

    boolean _static_ = false;

    // init, get, put, call, construct, and string...
    Init        _init_;
    Get         _get_;
    Put         _put_;
    Call        _call_;
    Construct   _construct_;
    Object 	_string_;

    String _classname_;

    String _domain_;


    /*
    ** Create a new ObjectType with the implementation defined
    ** by an Init implementation.
    */
    public ObjectType(Init init) {

	// set the default class name.
	_classname_ = "Object";

	if (init != null) {
	    init.init(this);
	}

	_init_ = init;
    }

    public ObjectType() {
	this((Init)null);
    }


    // minimal constructor to handle scripting interface implementations.
    public ObjectType(Function ro) {
	this(new JSFunctionObject(ro));
    }

    public ObjectType(Scriptable ro) {
	this(new JSScriptableObject(ro));
    }


    void setInit(Init init) {

	if (init != null) {
	    init.init(this);
	}

	_init_ = init;
    }


    /*
    ** Class name for instance of this object.
    */
    public String getClassName() {
	return _classname_;
    }


    /*
    ** The default value is the string form of this object.
    */
    public Object getDefaultValue(Class hint) {
	return toString();
    }


    /*
    ** Rebind this object with a new native implementation.
    */
    public void refresh(Init init) {

	if (init != null) {
	    init.init(this);
	}

	alreadyRegistered = false;

	_init_ = init;
    }


    /*
    ** Rebind this object with the cached native implementation.
    */
    public void refresh() {
	if (_init_ != null) {
	    refresh(_init_);
	}
    }


    /*
    ** Support for indexed access put through to fields of this object.
    */
    public Object get(int index, Scriptable start) {

	/*
	** If _get_ is null, we can just call the super method to avoid
	** creating a String object.
	*/
	if (_get_ == null) {
	    return super.get(index, start);
	}
	
	return get(Integer.toString(index), start);
    }


    /*
    ** Support for Scriptable interface for Rhino access to properties.
    */
    public Object get(String prop, Scriptable start) {

	/*
	** Initialize lazily before performing any other operations.
	*/
	if (!_initialized_ && _init_ != null) {
	    _init_.init(this);
	}

	/*
	** Make sure a toString method is defined.
	*/
	if (!toStringChecked) {
	    checkToString();
	}

	// first try to resolve using the custom implementation.
	Object o = Scriptable.NOT_FOUND;

	if (_get_ != null) {
	    try {
	        ValueType vt = _get_.get(this, prop);
	        o = vt == null ? null : vt.translate();
	    }
	    catch (JavaScriptException e) {
		throw WrappedException.wrapException(e);
	    }
	}


	// if that fails then try the ObjectType's
	// underlying property object.
	if (o == Scriptable.NOT_FOUND || o == null) {
            o = super.get(prop, start);

	    /*
	    ** Try as numeric also if prop is a number to handle
	    ** cases where 10 is being accessed as "10".
	    */
	    try {
		if (o == Scriptable.NOT_FOUND) {
		    o = super.get(Integer.parseInt(prop), start);
		}
	    }
	    catch (NumberFormatException e) { }
	}

	return o;
    }


    /*
    ** Internal property access method used by interpreters to access
    ** object properties in an efficient manner since they do not require
    ** the overhead of wrappers.
    */
    public ValueType get(String prop) throws JavaScriptException {

	/*
	** Initialize lazily before performing any other operations.
	*/
	if (!_initialized_ && _init_ != null) {
	    _init_.init(this);
	}

	/*
	** Make sure a toString method is defined.
	*/
	if (!toStringChecked) {
	    checkToString();
	}

	// first try to resolve using the custom implementation.
	ValueType o = UndefinedType.undefinedReference;

	if (_get_ != null) {
	    try {
		o = _get_.get(this, prop);
	    }
	    catch (JavaScriptException e) {
		throw WrappedException.wrapException(e);
	    }
	}


	// if that fails then try the ObjectType's
	// underlying property object.
	if (o == UndefinedType.undefinedReference) {
          o = Translator.translate(super.get(prop, this), this);
	}

	return o;
    }


    /*
    ** put() is responsible for binding native objects to this type.
    ** int variation handles indexed vs. named properties.
    */
    public void put(int index, Scriptable start, Object o) {
	String key = Integer.toString(index);

	settingNumber = true;

	put(key, start, o);

	if (settingNumberCancelled) {
	    settingNumberCancelled = false;
	    return;
	}

	/*
	** Mark the supplied "index" attribute as hidden so that
	** "for (i in obj) { }" doesn't generate keys for ints for all
	** object instances.
	*/
	try {
	    super.setAttributes(key, this, ScriptableObject.DONTENUM);
	} catch (PropertyException e) {
	    throw new RuntimeException(e.toString());
	}

	super.put(index, start, o);
	try {
	    super.setAttributes(index, this, ScriptableObject.DONTENUM);
	} catch (PropertyException e) {
	    throw new RuntimeException(e.toString());
	}

	try {
	    ValueType length = get("length");

	    // List-like use of this synposis, assuming in order puts.
	    if (length == UndefinedType.undefinedReference
		|| length == UndefinedType.undefinedValue
		|| length.toNumberType().intValue() < index+1) {
		super.put("length", start, new Integer(index+1));
	    }
	}
	catch (JavaScriptException e) {
	}
    }


    /*
    ** Support for Scriptable interface for Rhino property access.
    */
    public void put(String prop, Scriptable start, Object o) {

	/*
	** Initialize lazily before performing any other operations.
	*/
	if (!_initialized_ && _init_ != null) {
	    _init_.init(this);
	}

	// first put with the custom implementation, if callback is
	// not false.
	ValueType vt = UndefinedType.undefinedReference;

	if (_put_ != null) {
	    try {
		vt = _put_.put(this, prop, Translator.translate(o, this));
	    }
	    catch (JavaScriptException e) {
		throw WrappedException.wrapException(e);
	    }
	}

	if (vt != null) {
	    // store in underlying property object
	    super.put(prop, this, o);
	}

	/*
	** Detect case where "vt" indicates a read-only property
	** in a "put" operation for a call to "setNumber" and cancel
	** associated callback behaviour of subsequent "put"s to
	** ensure that an invalid "length" property write or array item
	** is not created.
	*/
	if (settingNumber) {
	    settingNumber = false;

	    if (vt == null) {
		settingNumberCancelled = true;
	    }
	}
    }


    /*
    ** Internal property access method used by interpreters to access
    ** object properties in an efficient manner since they do not require
    ** the overhead of wrappers.
    */
    public ValueType put(String prop, ValueType vt) throws JavaScriptException {

	/*
	** Initialize lazily before performing any other operations.
	*/
	if (!_initialized_ && _init_ != null) {
	    _init_.init(this);
	}

	// first put with the custom implementation, if callback is
	// not false.
        if (_put_ != null && vt != null) {
	    try {
	        vt = _put_.put(this, prop, vt);
	    }
	    catch (JavaScriptException e) {
		throw WrappedException.wrapException(e);
	    }
        }

	if (vt != null) {
	    // store in underlying property object
	    super.put(prop, this, vt.translate());
	}

	return vt;
    }


    /*
    ** Internal property access method used by interpreters to define
    ** named properties. Object values are cached so that their
    ** listeners can be registered later.
    */
    public ValueType define(String prop, ValueType vt) throws JavaScriptException {

	/*
	** Initialize lazily before performing any other operations.
	*/
	if (!_initialized_ && _init_ != null) {
	    _init_.init(this);
	}

	// cache any instances which will later be initialized.
	if (vt instanceof ObjectType) {
	    if (properties.get(prop) != null) {
		properties.remove(prop);
		properties.put(prop, vt);
	    }
	    else {
		properties.put(prop, vt);
	    }
	}

        if (_put_ != null && vt != null) {
	    try {
	        _put_.put(this, prop, vt);
	    }
	    catch (JavaScriptException e) {
		throw WrappedException.wrapException(e);
	    }
        }

	if (vt != null) {
	    // store in underlying property object
	    super.put(prop, this, vt.translate());
	}

	return vt;
    }


    /*
    ** Internal property access method used by interpreters to set
    ** object properties in an efficient manner by defining
    ** named properties, without going through the custom "put"
    ** callback.
    */
    public ValueType declare(String prop, ValueType vt) throws JavaScriptException {
	return declare(prop, vt, ScriptableObject.EMPTY);
    }


    public ValueType declare(String prop, ValueType vt, int flags) throws JavaScriptException {

	/*
	** Initialize lazily before performing any other operations.
	*/
	if (!_initialized_ && _init_ != null) {
	    _init_.init(this);
	}

	// cache any instances which will later be initialized.
	if (vt instanceof ObjectType) {
	    if (properties.get(prop) != null) {
		properties.remove(prop);
	    }

	    properties.put(prop, vt);
	}

	if (vt != null) {
	    // store in underlying property object
	    // an UndefinedType is stored as null.
	    super.put(prop, this, vt instanceof UndefinedType
	    	? null : vt.translate());

	    try {
		super.setAttributes(prop, this, flags);
	    }
	    catch (PropertyException e) {
		throw new RuntimeException(e.toString());
	    }
	}

	return vt;
    }


    /*
    ** Internal property access method used by interpreters to access
    ** object properties in an efficient manner since they do not require
    ** the overhead of wrappers.
    */
    public ValueType declare(int prop, ValueType vt) throws JavaScriptException {

	/*
	** Initialize lazily before performing any other operations.
	*/
	if (!_initialized_ && _init_ != null) {
	    _init_.init(this);
	}

	if (vt != null) {
	    // store in underlying property object
	    super.put(prop, this, vt.translate());
	}

	return vt;
    }


    /*
    ** Declare a host method within the object to wrap the
    ** underlying native method of the same name.
    */
    public ValueType declareHostMethod(String method) {

	try {
	    return declare(method, new ObjectType(new HostMethodObject(_init_, method)),
			   ScriptableObject.DONTENUM);
	}
	catch (JavaScriptException e) {
	    throw new RuntimeException(e.toString());
	}
    }


    /*
    ** Rhino Function interface implementation. Used when instance of
    ** e.g. Function is to be called.
    */
    public Object call(Context cx, Scriptable scope, Scriptable thisObj,
		       Object[] args)
		        throws JavaScriptException {

	if (!_initialized_ && _init_ != null) {
	    _init_.init(this);
	}

	// derrive a script context instance for this function call.
	ScriptContext ctx = new ScriptContext(thisObj, getSecuritySupport());

	// perform the call if a function is defined.
	if (_call_ == null) {
	    throw new JavaScriptException("Not a function: " + toString());
	}

	return _call_.call(ctx, args == null ? null
	    : new ListType(args, this)).translate();
    }


    /*
    ** Internal method for interpreters to call functions within
    ** object.
    */
    public ValueType call(ScriptContext ctx, ListType args) throws JavaScriptException {

	if (!_initialized_ && _init_ != null) {
	    _init_.init(this);
	}

	// Without a bound this, each call takes its caller's object.
	ObjectType thisObj = _this_;
	if (thisObj == null) {
	    thisObj = (ObjectType)ctx.getObject();
	}

	Context cx = null;	// rhino context.

	try {
	    cx = ctx.getContext();
	    return Translator.translate(call(cx, getParentScope(), thisObj,
	        args == null ? null : args.translate()), this);
	}
	finally {
	    if (cx != null) {
		ctx.releaseContext();
	    }
	}
    }


    public ValueType fireEvent(EventObject event, String nativeMethod) {
	return fireEvent(event, nativeMethod, DO_NOT_WAIT);
    }

    public ValueType fireEvent(EventObject event, String nativeMethod, int wait) {

	/*
	** If JavaScript is disabled, silently return undefined
	*/
	if (!ScriptingEngine.isJavaScriptEnabled()) {
	    return UndefinedType.undefinedValue;
	}

	ValueType method = null;
	try {
	  method = get(nativeMethod);
	}
	catch (JavaScriptException e) {
	  throw new RuntimeException(
	     "unable to find event: " + nativeMethod);
	}

	if (method != null && method instanceof ObjectType) {
	    ObjectType event_ot = new ObjectType(event);

	    ListType l = new ListType().push(event_ot);

	    FireEventRequest req = 
		new FireEventRequest(this, (ObjectType)method, l, event);

	    synchronized (event) {
		if (wait == WAIT_FOR_VALUE && (ScriptingEngine.getScriptQueue().isCurrentThread() || Thread.currentThread() instanceof ScriptThread)) {
		    Thread t = new ScriptThread(req, "Scripting queue child thread");
		    t.setPriority(7);
		    t.start();
		} else {
		    ScriptingEngine.getScriptQueue().postRequest(req);
		}
		
		// wait for the handler to notify
		
		if (wait == WAIT_FOR_VALUE) {
		    try { event.wait(); } catch (InterruptedException e) {}
		}
	    }
	}

	return event.getReturnValue();
    }

    private static class FireEventRequest extends RequestProcessor.Request {
	private final ObjectType         outer;
	private final ObjectType         handler;
	private final ListType           args;
	private final EventObject        eventObj;
    
	FireEventRequest(ObjectType outer, ObjectType handler, 
	    ListType args, EventObject eventObj)
	{
	    this.outer = outer;
	    this.handler = handler;
	    this.args = args;
	    this.eventObj = eventObj;
	}

	public void execute(){
	    ValueType result;
	    ScriptContext ctx = new ScriptContext(outer, outer.getSecuritySupport());

	    try {
		result = handler.call(ctx, args);
		eventObj.setReturnValue(result);
	    }
	    catch (Throwable t) {
		ctx.error(t);
	    }
	    finally {
		ctx.showErrors();

		synchronized (eventObj) {
		    eventObj.notify();
		}
	    }
	}
    }

    private static class ScriptThread extends Thread {
        private RequestProcessor.Request request;

        ScriptThread(RequestProcessor.Request request, String name) {
	    super(name);
	    this.request = request;
	}

        public void run() {
	    if (request != null) request.execute();
	}
    }

    /*
    ** Rhino Function interface implementation. Used when instance of
    ** this object is used in the new operator.
    */
    public Scriptable construct(Object[] args) throws JavaScriptException {
	return construct(null, this, args);
    }

    public Scriptable construct(Context cx, Scriptable scope, Object[] args)
	throws JavaScriptException {

	if (!_initialized_ && _init_ != null) {
	    _init_.init(this);
	}

	// derrive a script context instance for this function call.
	ScriptContext ctx = new ScriptContext(scope, getSecuritySupport());

	// perform the construction.

	return _construct_.construct(ctx, args == null ? null
	    : new ListType(args, this));
    }

    // accessor for caller wrapper routing.
    public ValueType getValue() {

	return this;
    }

    // methods for use from java...

    /*
    ** Return string synopsis for this object.
    */
    public ValueType toString(ScriptContext ctx, ListType args) {
	return Translator.translate(toString());
    }

    /*
    ** Translate to a Java string.
    */
    public String toString() {

	String s = null;

	if (_string_ != null) {
	    s = _string_.toString();
	}

	if (s == null) {
	    s = (_call_ == null)
		? new String("[object " + getClassName() + "]")
		: new String(getClassName());
	}

	return s;
    }


    /*
    ** Return boolean value.  Always TRUE for ObjectType
    */
    public BooleanType toBooleanType() throws JavaScriptException {

	return BooleanType.trueValue;
    }


    /*
    ** Return a numeric representation of this object's value.
    */
    public NumberType toNumberType() throws JavaScriptException {

    	// objects == 0
	return NumberType.positiveZero;
    }


    /*
    ** Return a String representation of this object's value.
    */
    public StringType toStringType() throws JavaScriptException {

	return new StringType(toString());
    }


    /*
    ** This object is its own JavaScript representation.
    */
    public Object translate() {

	return this;
    }


    public static String getMessage(String key) {
        return getMessage(key, null);
    }

    private static boolean checkMessageFormatClass = false;
    private static Class cFormatter = null;

    static String getMessage(String key, Object[] params) {
        String s =
	    HJBProperties.getHJBProperties("beanPropertiesKey").getProperty(key);

	if (s == null) {
	    throw new RuntimeException("Missing resource: " + key);
	}

	if (!checkMessageFormatClass) {
	    try {
		cFormatter = Class.forName("java.text.MessageFormat");
            } catch (ClassNotFoundException e) {
                cFormatter = null;
            }

            checkMessageFormatClass = true;
	}

	String rv;

	if (params == null) {
	    rv = s;
	} else if (cFormatter == null) {
	    rv = simpleFormat(s, params);
	} else {
	    rv = new MessageFormat(s).format(params);
	}

        return rv;
    }

    private static String simpleFormat(String s, Object[] params) {
        return s;
    }


    private boolean alreadyRegistered = false;

    private static String[]  handlerHosts = {
	"Button", "CheckBox", "Document", "FileUpload",
	"Form", "Image", "Link", "Options", "Password", "Radio", "Reset",
	"Select", "Submit", "Text", "TextArea", "Window"
    };
    private static String[][] handlerNames = {
	// button
        {"onblur", "onclick", "onfocus", "onmousedown", "onmouseup"},
	// checkbox
	{"onblur", "onclick", "onfocus"},
	// document
	{"onclick", "ondblclick", "onkeydown", "onkeypress", "onkeyup",
	 "onmousedown", "onmouseup"},
	 // fileupload
	{"onblur", "onchange", "onfocus"},
	 // form
	{"onreset", "onsubmit"},
	 // Image
	{"onabort", "onerror", "onkeydown", "onkeypress", "onkeyup",
	 "onload"},
	 // Link
	 {"onclick", "ondblclick", "onkeydown", "onkeypress", "onkeyup",
	 "onmousedown", "onmouseout", "onmouseup", "onmouseover"},
	  // Options
	 {},
	  // password
	 {"onblur", "onfocus"},
	  // radio
	{"onblur", "onclick", "onfocus"},
	 // Reset
	{"onblur", "onclick", "onfocus"},
	 // Select
	{"onblur", "onchange", "onfocus"},
	 // Submit
	{"onblur", "onclick", "onfocus"},
	 // Text
	{"onblur", "onchange", "onfocus", "onselect"},
	 // TextArea
	{"onblur", "onchange", "onfocus", "onkeydown", "onkeypress",
	 "onkeyup", "onselect"},
	  // Window
	{"onblur", "ondragdrop", "onerror", "onfocus", "onload",
	 "onmove", "onresize", "onunload"}
    };

    private static Hashtable handlers;

    static {

	handlers = new Hashtable();

	for (int i=0; i<handlerHosts.length; i++) {
	    handlers.put(handlerHosts[i],handlerNames[i]);
	}
    }


    /*
    ** Re-puts the JavaScript event handlers defined on this object
    ** and registers the listeners of all added object properties.
    */
    public void registerListeners() {

	if (!_initialized_ && _init_ != null) {
	    _init_.init(this);
	}

	// for this instance...

	if (alreadyRegistered) {
	    return;
	}
	else {
	    alreadyRegistered = true;
	}

	String[] names = (String[])handlers.get(getClassName());

	if (names != null) {
	    try {

		// call something to load children...
		get("dummypropertynametotriggercheckingfornewinputelements");

                for (int i = 0; i < names.length; i++) {
		    ValueType func = get(names[i]);
		    if (func instanceof ObjectType) {
			put(names[i], func);
		    }
		}
	    }
	    catch (JavaScriptException e) {
		e.printStackTrace();
	    }
	}


	// for all of the various objects in this list...
	for(java.util.Enumeration e = properties.keys(); e.hasMoreElements();){
	    String prop = (String) e.nextElement();
	    try {
		ValueType vt = get(prop);

		if (vt != this && vt instanceof ObjectType) {
		    ObjectType ot = (ObjectType)vt;

		    if (ot != null) {
			ot.registerListeners();
		    }
		}
	    }
	    catch (JavaScriptException ex) {
		ex.printStackTrace();
	    }
	}

	alreadyRegistered = true;
    }

    public void unregisterListeners() {

	/*
	** Release the native implementation.
	*/
	if (_init_ != null) {
	    _init_.destroy(this);
	    _init_ = null;

	    _initialized_ = false;
	}

	if (!alreadyRegistered) {
	    return;
	}
	else {
	    alreadyRegistered = false;
	}

	// for all of the various objects in this list...
	for(Enumeration e = properties.keys(); e.hasMoreElements();){
	    String prop = (String) e.nextElement();
	    try {
		ValueType vt = get(prop);

		if (vt != this && vt instanceof ObjectType) {
		    ObjectType ot = (ObjectType)vt;

		    if (ot != null) {
			ot.unregisterListeners();
		    }
		}
	    }
	    catch (JavaScriptException ex) {
		ex.printStackTrace();
	    }
	}

	alreadyRegistered = false;
    }

    /*
    ** Called by interpreter to remove references.
    */
    public void destroy() {

	if (!_static_) {
	    properties = null;
	}
    }


    public ObjectType getRootObject() {
      // get to the root of the scope tree, where this object's
      // window or wrapper lies.
      Scriptable obj = this;
      for (Scriptable parent = this; parent != null; parent = parent.getParentScope()) {
	obj = parent;
      }

      return (ObjectType)obj;
    }

    /*
     * Same-origin check: throws a SecurityException if the calling
     * script's codebase does not match the given URL.
     */
    void checkDomain(URL to) {

        if (_init_ == null) return;

        if (to != null && !"doc".equals(to.getProtocol())) {

	    // if calling script has no security domain, always ok.

	    Object caller = getCallerSecurityContext();

	    if (caller == null) {
		return;
	    }

	    URL from = getURLFromSecurityContext(caller);

	    ObjectType fromDOM = null;

	    if (caller instanceof AppletSecurityContext) {
		AppletSecurityContext asc = (AppletSecurityContext)caller;

		fromDOM = (ObjectType)asc.getDOM();
	    }

	    /*
	     * The protocol and port must match before the hosts
	     * are compared.
	     */
	    if (from.getProtocol().equals(to.getProtocol()) &&
		from.getPort() == to.getPort())
	    {
		/*
		 * Check that the hosts are the same by name or address,
		 * either of which must win.
		 */
		String toHost = to.getHost();
		String fromHost = from.getHost();

		String toDom = getDomain();

		if (toDom != null) {
		    toHost = toDom;
		}
		if (fromDOM != null) {
		    String fromDom = fromDOM.getDomain();
		    if (fromDom != null) {
			fromHost = fromDom;
		    }
		}
		if (toHost.equals(fromHost))
		    return;

		try {
		    InetAddress toAddr = InetAddress.getByName(toHost);
		    InetAddress fromAddr = InetAddress.getByName(fromHost);

		    if (fromAddr.equals(toAddr)) {
			return;
		    }
		} catch (UnknownHostException ex) {
		}
	    }

            if ("doc".equals(from.getProtocol()))
	    {
              return;
            }

	    Object param[] = new Object[1];
	    param[0] = from.toString();

	    /*
	     * Otherwise, the caller violates the same-origin policy.
	     */
            throw new SecurityException(getMessage("hotjava.javascript.error.sameorigin", param));
	}
    }

    String getDomain() {
	ObjectType window = getRootObject();

	String doc_domain = null;

        try {
	    ObjectType doc = (ObjectType)window.get("document");
    
            if (doc != null) {
                doc_domain = doc._domain_;
            }
        }
        catch (JavaScriptException e) {
            e.printStackTrace();
        }

	return doc_domain;
    }


    private static Object getCallerSecurityContext() {

	/*
	** if we are compiling code, we must use the system
	** security context.
	*/
	/*
	** Scripts run interpreted: this must be the security context of the caller.
	*/
	Context cx = Context.getCurrentContext();

	return cx == null ? null : cx.getInterpreterSecurityDomain();
    }


    private static URL getURLFromSecurityContext(Object securityContext) {

	URL from;

	if (securityContext == null) {
	    from = null;
	}
	else if (securityContext instanceof URL) {
	    from = (URL) securityContext;
	}
	else if (securityContext instanceof AppletSecurityContext) {
	    from = ((AppletSecurityContext)securityContext).getCodeBase();
	}
	else {
	    throw new RuntimeException("Unrecognized security context");
	}

	return from;
    }


    /// used by callback.
    static URL getCodebaseFromCaller() {

	Object securityContext = getCallerSecurityContext();

	return getURLFromSecurityContext(securityContext);
    }


    static URL getCodebaseFromPage() {

	URL codeBase = null;

	/*
	** Our scripts are not compiled...
	*/
	Context cx = Context.getCurrentContext();

	AppletSecurityContext securityContext;

	securityContext = (AppletSecurityContext)cx
	    .getInterpreterSecurityDomain();


	/*
	** Use the base href of the window behind the caller's DOM.
	*/
	ObjectType window = (ObjectType)securityContext.getDOM();

	WindowObject wInit = (WindowObject)window._init_;

	codeBase = wInit.getBaseHref();


	return codeBase;
    }


    Enumeration getAddedProperties() {
	return properties.keys();
    }


    void setSecuritySupport(SecuritySupport securitySupport) {
	this.securitySupport = securitySupport;
    }

    SecuritySupport getSecuritySupport() {
	if (securitySupport != null) {
	    return securitySupport;
	}
	else if (getParentScope() != null) {
	    return ((ObjectType)getParentScope()).getSecuritySupport();
	}

	return null;
    }

    /*
     * Declare a host toString method if none is defined.
     */
    private void checkToString() {

	toStringChecked = true;

	try {
           if (get("toString") == UndefinedType.undefinedReference) {
	       declare("toString",
		   new ObjectType(new HostMethodObject(this, "toString")),
		   ScriptableObject.DONTENUM);
	   }
	}
	catch (JavaScriptException e) { }
    }
}
