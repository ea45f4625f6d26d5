package com.sun.javascript;

import org.mozilla.javascript.JavaScriptException;
import org.mozilla.javascript.SecuritySupport;

import java.awt.Image;
import java.awt.image.ImageObserver;
import java.net.MalformedURLException;
import java.net.URL;

import sunw.hotjava.bean.HotJavaBrowserBean;
import sunw.hotjava.doc.Document;
import sunw.hotjava.doc.DocumentFormatter;
import sunw.hotjava.doc.TagItem;
import sunw.hotjava.tags.IMG;
import sunw.html.Attributes;

/**
 * Represents an image (IMG tag) in the page.
 *
 */

public class ImageObject implements Init, Get, Put, ImageObserver {
    private static final boolean debug = false;

    private DocumentFormatter formatter;
    private IMG image;
    private ObjectType parent;
    private ObjectType thisObject;
    private Attributes atts;

    /**
     * MIN_VALUE marks "no size given". Any real size is larger, so the max taken in get ignores
     * it.
     */
    private int constructorWidth = Integer.MIN_VALUE;
    private int constructorHeight = Integer.MIN_VALUE;

    /**
     * The order must match the index constants below; handlers at KEY_LISTENER_INDEX and after are
     * key events, the rest are image events.
     */
    private static final String[] possibleHandlers = {
	"onload",
	"onabort",
	"onerror",
	"onkeydown",
	"onkeypress",
	"onkeyup"
    };

    private static final int ONLOAD = 0;
    private static final int ONABORT = 1;
    private static final int ONERROR = 2;
    private static final int ONKEYDOWN = 3;
    private static final int ONKEYPRESS = 4;
    private static final int ONKEYUP = 5;

    private static final int KEY_LISTENER_INDEX = ONKEYDOWN;

    /**
     * registeredHandlers marks a handler assigned through put; eventNotHandled marks an event that
     * fired before its handler existed. Both arrays are guarded by locking registeredHandlers.
     */
    private boolean[] registeredHandlers =
	new boolean[possibleHandlers.length];
    private boolean[] eventNotHandled =
	new boolean[possibleHandlers.length];
    private boolean  imageObserverRegistered;

    /**
     * Constructor
     */

    public ImageObject(DocumentFormatter formatter, TagItem image, ObjectType p) {
	for (int i = 0; i < registeredHandlers.length; i++) {
	    registeredHandlers[i] = false;
	    eventNotHandled[i] = false;
	}
	imageObserverRegistered = false;
	this.formatter = formatter;
	this.image = (IMG)image;
	parent = p;
    }

    /**
     * Images built from script have no IMG tag; the sizes are truncated to int, so a width of 40.7
     * becomes 40.
     */
    public ImageObject(DocumentFormatter formatter, ObjectType p, ValueType widthValue, ValueType heightValue) {
	for (int i = 0; i < registeredHandlers.length; i++) {
	    registeredHandlers[i] = false;
	    eventNotHandled[i] = false;
	}
	imageObserverRegistered = false;

	this.formatter = formatter;
	parent = p;
	this.image = null;
	try {
	    constructorWidth = widthValue.toNumberType().intValue();
	    constructorHeight = heightValue.toNumberType().intValue();
	} catch (JavaScriptException e) {
	    throw new RuntimeException("Unable to construct image: "  + e + " on integer conversion");
	}
    }

    /**
     * Initializes the Image object.
     *
     * @param obj ObjectType being initialized.
     */

    public void init(ObjectType obj) {
	obj._initialized_ = true;

        thisObject = obj;
	obj.setParentScope(parent);

	obj._init_ = this;
	obj._get_ = this;
	obj._put_ = this;
	
	obj._classname_ = "Image";
	obj.declareHostMethod("handleEvent");

	// Set up all the event handlers

	if (image != null) {
	    atts = image.getAttributes();
	    if (atts != null) {
		for (int i = 0; i < possibleHandlers.length; i++) {
		    String handlerScript = atts.get(possibleHandlers[i]);
		    if (handlerScript != null) {
			SecuritySupport ss = (SecuritySupport) formatter.getSecuritySupport();
			try {
			    obj.put(possibleHandlers[i],
				    new ObjectType(new FunctionObject(obj,
								      possibleHandlers[i],
								      "event",
								      handlerScript, ss)));
			} catch (JavaScriptException e) {
			    throw new RuntimeException(e.toString());
			}
		    }
		}
	    }
	} else {
	    atts = new Attributes();
	}
	// Only the first registerImageObserver call has an effect, and only when an IMG tag exists;
	// registerKeyListener does nothing.
	for (int i = 0; i < registeredHandlers.length; i++) {
	    if (i >= KEY_LISTENER_INDEX) {
		registerKeyListener();
	    } else {
		registerImageObserver();
	    }
	}
        return;
    }

    /**
     * Cleans up temporary variables.
     *
     * @param obj ObjectType being destroyed.
     */

    public void destroy(ObjectType obj) {

	// Clean up all the variables
	
	if (imageObserverRegistered) {
	    // The observer is removed only if it was actually added.
	    image.removeImageObserver(this);
	}
	image = null;
        formatter = null;
	return;
    }
    
    /**
     * Get attribute service.
     *
     * @param obj ObjectType
     * @param name Attribute name.
     * @return Attribute value
     * @exception JavaScriptException
     */

    public ValueType get(ObjectType obj,
			 String name) throws JavaScriptException {

	// Property names not listed below read as an undefined reference.
	ValueType retval = UndefinedType.undefinedReference;
	String attVal;

	if (name.equalsIgnoreCase("border")) {
	    if ((attVal = atts.get("border")) != null) {
		retval = numberOrUndefined(attVal);
	    } else {
		// A missing border reads as 2.
		retval = new NumberType(2);
	    }
	} else if (name.equalsIgnoreCase("complete")) {
	    // Images created by the Image constructor have no IMG tag
	    retval = new BooleanType(image != null && image.isImageDone());
	} else if (name.equalsIgnoreCase("height")) {
	    if ((attVal = atts.get("height")) != null) {
		retval = numberOrUndefined(attVal);
	    } else {
		int realHeight = 0;
		if (image != null) {
		    realHeight = image.getSize().height;
		}
		// A size of -1 while the image is still loading is treated as 0. Example: tag height still
		// -1 and constructor height 50 gives 50; with no constructor height it gives 0.
		if (realHeight == -1) {
		    realHeight = 0;
		}
		if (constructorHeight > realHeight) {
		    realHeight = constructorHeight;
		}
		retval = new NumberType(realHeight);
	    }
	} else if (name.equalsIgnoreCase("hspace")) {
	    if ((attVal = atts.get("hspace")) != null) {
		retval = numberOrUndefined(attVal);
	    } else {
		retval = new NumberType(0);
	    }
	} else if (name.equalsIgnoreCase("lowsrc")) {
	    // Reading lowsrc or src is checked against the document's domain; the other properties are
	    // not.
	    thisObject.checkDomain(formatter.getDocument().getURL());
	    if ((attVal = atts.get("lowsrc")) != null) {
		retval = new StringType(attVal);
	    } else {
		retval = UndefinedType.undefinedReference;
	    }
	} else if (name.equalsIgnoreCase("name")) {
	    if ((attVal = atts.get("name")) != null) {
		retval = new StringType(attVal);
	    } else {
		retval = UndefinedType.undefinedReference;
	    }
	} else if (name.equalsIgnoreCase("src")) {
	    thisObject.checkDomain(formatter.getDocument().getURL());
	    if ((attVal = atts.get("src")) != null) {
		retval = new StringType(attVal);
	    } else {
		retval = UndefinedType.undefinedReference;
	    }
	} else if (name.equalsIgnoreCase("vspace")) {
	    if ((attVal = atts.get("vspace")) != null) {
		retval = numberOrUndefined(attVal);
	    } else {
		retval = new NumberType(0);
	    }
	} else if (name.equalsIgnoreCase("width")) {
	    if ((attVal = atts.get("width")) != null) {
		retval = numberOrUndefined(attVal);
	    } else {
		int realWidth = 0;
		if (image != null) {
		    realWidth = image.getSize().width;
		}
		if (realWidth == -1) {
		    realWidth = 0;
		}
		if (constructorWidth > realWidth) {
		    realWidth = constructorWidth;
		}
		retval = new NumberType(realWidth);
	    }
	}

	return retval;
    }

    // An attribute that is not a number, such as a border of "x" or a width of "50%", reads as
    // undefined.
    private static ValueType numberOrUndefined(String attVal) {
	try {
	    return new NumberType(Double.valueOf(attVal).doubleValue());
	} catch (NumberFormatException e) {
	    return UndefinedType.undefinedValue;
	}
    }

    /**
     * Put attribute services.
     *
     * @param obj ObjectType
     * @param name Attribute name.
     * @param newValue the new attribute value
     * @return Attribute value
     * @exception JavaScriptException
     */

    public ValueType put(ObjectType obj,
			 String name,
			 ValueType newValue) throws JavaScriptException {

	ValueType retval = newValue;

	for (int i = 0; i < possibleHandlers.length; i++) {
	    // Handler names match case-sensitively here, while get ignores case.
	    if (name.equals(possibleHandlers[i])) {
		synchronized(registeredHandlers) {
		    registeredHandlers[i] = true;
		    // An event that arrived before its handler is replayed only while the document is
		    // still parsing; afterwards the flag stays set and nothing fires.
		    if (eventNotHandled[i] &&
			!formatter.getDocument().doneParsing()) {
			// Declare the handler now so the pending event
			// can be fired with it.
			obj.declare(name, newValue);
			// retval already holds the assigned value, so the caller still gets the handler back.
			newValue = null;
			handlePriorEvent(i);
			eventNotHandled[i] = false;
		    }
		}
	    }
	}

	if (name.equals("src")) {
	    
	    obj.checkDomain(formatter.getDocument().getURL());
	    String s = newValue.toStringType().toString();
	    
	    // Set the image URL to the image tag
	    
	    if ((image != null) &&
		(s.toLowerCase().startsWith("javascript:"))) {
		image.setImageScript(s.substring("javascript:".length()), formatter);
	    } else {
		URL base = ObjectType.getCodebaseFromPage();
		URL location;
		
		try {
		    // A relative src is resolved against the page codebase, and the absolute form is what
		    // gets stored and returned.
		    location = new URL(base, s);
		    s = location.toString();
		} catch (MalformedURLException e) {
		    Object[] args = {s};
		    throw new JavaScriptException(ObjectType.getMessage("hotjava.javascript.error.invalidurl", args));
		} 
		
		if (image != null) {
		    image.setImageURL(location, formatter);
		} else {
		    Document doc = formatter.getDocument();
		    URL baseURL = null;
		    if (doc != null) {
			baseURL = doc.getBaseURL();
		    }
		    // An image without a tag is only loaded into the shared cache; nothing on the page
		    // shows it.
		    HotJavaBrowserBean.getImageCache().getImage(doc, location, baseURL);
		}
	    }
	
	    atts.put("src", s);
	    retval = new StringType(s);
	}

	return retval;
    }

    /**
     * Does nothing; no key listener is registered for images.
     */

    private void registerKeyListener() {
    }

    /**
     * Turn on image observer for the current loading
     * status of this image.
     */

    private void registerImageObserver() {
	if (!imageObserverRegistered) {
	    if (image != null) {
		imageObserverRegistered = true;
		// The flags returned at registration are handled at once, so a load that finished earlier
		// still fires its event.
		actOnImageFlags(image.addImageObserver(this));
	    }
	}
    }

    /**
     * This method notifies the application of the loading
     * progress of the image.
     * <p>
     * The interesting flags have these meanings when they're
     * set in the infoflags argument:
     * <dl>
     * <dt>WIDTH</dt>
     * <dd>The width is now available and can be queried.</dd>
     * <dt>HEIGHT</dt>
     * <dd>The height is now available and can be queried.</dd>
     * </dl>
     * <dl>
     * <dt>PROPERTIES</dt>
     * <dd>The properties of the image are now available.</dd>
     * <dt>SOMEBITS</dt>
     * <dd>More pixels needed for drawing a scaled variation
     *     of the image are available.</dd>
     * <dt>FRAMEBITS</dt>
     * <dd>Another complete frame is available.</dd>
     * <dt>ALLBITS</dt>
     * <dd>The image is now completely loaded and is ready
     *     to be drawn.</dd>
     * <dt>ERROR</dt>
     * <dd>An image which is being asynchronously loaded
     *     encountered an error.  No further information
     *     becomes available.</dd>
     * <dt>ABORT</dt>
     * <dd>An image which is being asynchronously loaded
     *     was aborted by request. No further information
     *     becomes available.</dd>
     * </dl>
     * @param img The image being observed.
     * @param infoflags The bitwise inclusive <b>or</b> of the
     *                ImageObserver flags representing the
     *                current state of the image.
     * @param x The <i>x</i> coordinate.
     * @param y The <i>y</i> coordinate.
     * @param width The width.
     * @param height The height.
     * @return <code>true</code> if a load, error or abort flag
     *         was handled; <code>false</code> otherwise.
     * @see ImageObserver
     */
    public boolean imageUpdate(Image img, 
			       int infoflags,
			       int x,
			       int y,
			       int width,
			       int height) {
	if (debug) {
	    printOutBits(infoflags);
	}
	
	return actOnImageFlags(infoflags);
    }

    /**
     * Does all the dirty work of firing image events.
     *
     * @param infoflags integer specifying the event(s) to fire
     *
     * @return boolean telling whether a load, error or abort
     *                 flag was handled.
     */

    private boolean actOnImageFlags(int infoflags) {
	
	// Figure out which flag we need.  Certain flags are
	// used multiple times (incremental draw, for instance), and
	// others are bit-fused in different combinations.
	// The flags are checked in order: load, error, abort.
	// Cases where a bit we want goes low are ignored.

	// Only one event fires per update, checked in the order load, error, abort; true means one of
	// these bits was seen.
	if ((infoflags & ImageObserver.ALLBITS) != 0) {

	    // Image load complete

	    synchronized (registeredHandlers) {
		if (registeredHandlers[ONLOAD]) {
		    fireOnLoadEvent();
		} else {
		    // Kept so that a handler assigned later during parsing can replay this event.
		    eventNotHandled[ONLOAD] = true;
		}
	    }
	    return true;
	} 

	if ((infoflags & ImageObserver.ERROR) != 0) {

	    // Image load error

	    synchronized (registeredHandlers) {
		if (registeredHandlers[ONERROR]) {
		    fireOnErrorEvent();
		} else {
		    eventNotHandled[ONERROR] = true;
		}
	    }
	    return true;
	} 
	
	if ((infoflags & ImageObserver.ABORT) != 0) {

	    // Image load aborted

	    synchronized (registeredHandlers) {
		if (registeredHandlers[ONABORT]) {
		    fireOnAbortEvent();
		} else {
		    eventNotHandled[ONABORT] = true;
		}
	    }
	    return true;
	}

	return false;
    }

    /**
     * Fires the onload event.
     */

    private void fireOnLoadEvent() {
	thisObject.fireEvent(new EventObject(thisObject, "load"), "onload");
    }

    /**
     * Fires the onerror event.
     */

    private void fireOnErrorEvent() {
	thisObject.fireEvent(new EventObject(thisObject, "error"), "onerror");
    }

    /**
     * Fires the onabort event.
     */

    private void fireOnAbortEvent() {
	thisObject.fireEvent(new EventObject(thisObject, "abort"), "onabort");
    }

    /**
     * Handle any prior events stored up.
     */

    private void handlePriorEvent(int whichEvent) {
	// Key handler indices fire nothing.
	if (whichEvent == ONLOAD) {
	    fireOnLoadEvent();
	} else if (whichEvent == ONERROR) {
	    fireOnErrorEvent();
	} else if (whichEvent == ONABORT) {
	    fireOnAbortEvent();
	}
    }

    /**
     * Host method for handleEvent; no events are handled yet.
     */

    public ValueType handleEvent(ScriptContext sc, ListType args) {

	// For now, we do nothing.

	return UndefinedType.undefinedValue;
    }

    /**
     * Private method to parse out what bits were set
     * in the image flags.
     *
     * @param bits bits we're looking at
     */

    private void printOutBits(int bits) {
	System.out.print("[[[ Got image bits: ");
	if ((bits & ImageObserver.ALLBITS) != 0) {
	    System.out.print("ALLBITS ");
	}
	if ((bits & ImageObserver.ABORT) != 0) {
	    System.out.print("ABORT ");
	}
	if ((bits & ImageObserver.ERROR) != 0) {
	    System.out.print("ERROR ");
	}
	if ((bits & ImageObserver.FRAMEBITS) != 0) {
	    System.out.print("FRAMEBITS ");
	}
	if ((bits & ImageObserver.HEIGHT) != 0) {
	    System.out.print("HEIGHT ");
	}
	if ((bits & ImageObserver.PROPERTIES) != 0) {
	    System.out.print("PROPERTIES ");
	}
	if ((bits & ImageObserver.WIDTH) != 0) {
	    System.out.print("WIDTH ");
	}
	if ((bits & ImageObserver.SOMEBITS) != 0) {
	    System.out.print("SOMEBITS ");
	}
	System.out.println(" ]]]");
    }
}
