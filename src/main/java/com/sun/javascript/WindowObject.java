package com.sun.javascript;

import org.mozilla.javascript.JavaScriptException;
import org.mozilla.javascript.PropertyException;
import org.mozilla.javascript.SecuritySupport;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;
import java.util.WeakHashMap;

import javax.swing.SwingUtilities;

import sunw.hotjava.bean.BrowserContainer;
import sunw.hotjava.bean.HotJavaBrowserBean;
import sunw.hotjava.doc.Document;
import sunw.hotjava.doc.DocumentFormatter;
import sunw.hotjava.doc.TagItem;
import sunw.hotjava.misc.RequestProcessor;
import sunw.html.Attributes;

/**
 * Backs the script "Window" object, the global object of the page shown by a formatter. It holds
 * the page's document, location and the other standard objects, runs the timers set by scripts
 * and fires the window events.
 */
public class WindowObject implements Init, Get, Put {

    private static final boolean debug = false;

    /**
     * The window's event handlers, as in ObjectType's handler table.
     */
    private static final String[] handlers = {
	"onblur", "ondragdrop", "onerror", "onfocus",
	"onload", "onmove", "onresize", "onunload"
    };

    /**
     * ObjectType.registerListeners reads this name before it puts the handlers again, once the
     * page is loaded.
     */
    private static final String REGISTERING =
	"dummypropertynametotriggercheckingfornewinputelements";

    /**
     * The window of each formatter, from init until destroy.
     */
    private static final Map windows = Collections.synchronizedMap(new WeakHashMap());

    private static final Timer timer = new Timer(true);

    /**
     * Names of the frames defined on this window; FramesArrayObject reads and replaces it.
     */
    Vector frameList;

    private DocumentFormatter formatter;
    private ObjectType thisObject;

    /**
     * The document that the document object was made for.
     */
    private Document shownDocument;
    private ObjectType document;
    private ObjectType location;
    private ObjectType frames;
    private ObjectType history;
    private ObjectType navigator;
    private ObjectType screen;

    private final Hashtable timeouts = new Hashtable();
    private int lastTimeoutID;

    private final WindowEvents events = new WindowEvents();
    private boolean registered, loadFired, focusHooked, componentHooked;
    private DropTarget dropTarget;
    /**
     * The top-level window that holds the formatter, whose moves fire onmove.
     */
    private Window topLevel;

    public WindowObject(DocumentFormatter formatter) {
	this.formatter = formatter;
    }

    /**
     * The window of a formatter, or null while it has none.
     */
    static ObjectType lookupWindowObject(DocumentFormatter formatter) {
	return (ObjectType)windows.get(formatter);
    }

    public void init(ObjectType w) {
	// _init_ first: declareHostMethod wraps it.
	w._initialized_ = true;
	this.thisObject = w;
	w._init_ = this;
	w._get_ = this;
	w._put_ = this;
	w._classname_ = "Window";
	w.setParentScope(null);
	windows.put(formatter, w);

	w.declareHostMethod("clearTimeout");
	w.declareHostMethod("open");
	w.declareHostMethod("setTimeout");
	try {
	    w.declare("Image",
		new ObjectType(new HostMethodObject(this, "Image", true)),
		PropertyAttributes.DontEnum);
	    w.declare("Option",
		new ObjectType(new HostMethodObject(this, "Option", true)),
		PropertyAttributes.DontEnum);

	    // Not declared: declared objects are reached by listener teardown,
	    // which must not reach into another window.
	    ObjectType parentWindow = getParentWindow();
	    ValueType topWindow = w;
	    if (parentWindow == null) {
		parentWindow = w;
	    } else {
		topWindow = parentWindow.get("top");
	    }
	    putReadOnly(w, "parent", parentWindow);
	    putReadOnly(w, "top", topWindow);
	    w.declare("self", w);
	    w.declare("window", w);

	    newDocument(w);
	    location = new ObjectType(new LocationObject(formatter, w));
	    w.declare("location", location);

	    w.declare("locationbar",
		new ObjectType(new BarObject(formatter, BrowserContainer.LOCATIONBAR, w)));
	    w.declare("menubar",
		new ObjectType(new BarObject(formatter, BrowserContainer.MENUBAR, w)));
	    w.declare("personalbar",
		new ObjectType(new BarObject(formatter, BrowserContainer.PERSONALBAR, w)));
	    w.declare("scrollbars",
		new ObjectType(new BarObject(formatter, BarObject.SCROLLBARS, w)));
	    w.declare("statusbar",
		new ObjectType(new BarObject(formatter, BrowserContainer.STATUSBAR, w)));
	    w.declare("toolbar",
		new ObjectType(new BarObject(formatter, BrowserContainer.TOOLBAR, w)));

	    // Made when read, see get.
	    w.declare("frames", NullType.nullValue);
	    w.declare("history", NullType.nullValue);
	    w.declare("navigator", NullType.nullValue);
	    w.declare("screen", NullType.nullValue);

	    w.declare("status", StringType.emptyValue);
	} catch (JavaScriptException e) {
	    throw new RuntimeException("Error during init: " + e.toString());
	}
    }

    /**
     * Fires onunload, cancels the timers, unhooks the window events and forgets the frames'
     * windows, which go with their frames: listener registration must not reach into them.
     */
    public void destroy(ObjectType w) {
	if (frameList != null) {
	    for (Enumeration e = frameList.elements(); e.hasMoreElements(); ) {
		w.delete((String)e.nextElement());
	    }
	    frameList = null;
	}

	w.fireEvent(new EventObject(w, "unload"), "onunload", ObjectType.WAIT_FOR_VALUE);

	synchronized (timeouts) {
	    for (Enumeration e = timeouts.elements(); e.hasMoreElements(); ) {
		((TimerTask)e.nextElement()).cancel();
	    }
	    timeouts.clear();
	}

	if (focusHooked) {
	    formatter.removeFocusListener(events);
	}
	if (componentHooked) {
	    formatter.removeComponentListener(events);
	    if (topLevel != null) {
		topLevel.removeComponentListener(events);
	    }
	}
	if (dropTarget != null) {
	    dropTarget.setComponent(null);
	}

	synchronized (windows) {
	    if (windows.get(formatter) == w) {
		windows.remove(formatter);
	    }
	}
	formatter = null;
    }

    public ValueType get(ObjectType w, String name) throws JavaScriptException {
	// Everything not computed here is read from what is stored on the window.
	ValueType value = UndefinedType.undefinedReference;
	if (formatter == null) {
	    return value;
	}
	if (name.equals("document")) {
	    if (formatter.getDocument() != shownDocument) {
		newDocument(w);
	    }
	    value = document;
	} else if (name.equals("closed")) {
	    // a torn-down window answers nothing; WindowProxyObject then says closed
	    value = BooleanType.falseValue;
	} else if (name.equals("frames")) {
	    value = getFrames(w);
	} else if (name.equals("length")) {
	    // declared on the window by the frames array
	    getFrames(w);
	} else if (name.equals("history")) {
	    if (history == null) {
		history = new ObjectType(new HistoryObject(
		    HotJavaBrowserBean.getContainingHotJavaBrowserBean(formatter.getParent())
			.getDocumentStack(),
		    w));
	    }
	    value = history;
	} else if (name.equals("navigator")) {
	    if (navigator == null) {
		navigator = new ObjectType(new NavigatorObject());
	    }
	    value = navigator;
	} else if (name.equals("screen")) {
	    if (screen == null) {
		screen = new ObjectType(new ScreenObject());
	    }
	    value = screen;
	} else if (name.equals(REGISTERING)) {
	    if (!registered) {
		compileHandlers(w);
		registered = true;
	    }
	} else if (formatter.hasFrameSetPanel()
		   && (!w.has(name, w) || frameList != null && frameList.contains(name))) {
	    // may be a frame's name, which the frames array defines (anew) on this window
	    getFrames(w);
	}
	return value;
    }

    public ValueType put(ObjectType w, String name, ValueType value)
	throws JavaScriptException
    {
	if (formatter == null) {
	    return value;
	}
	if (name.equals("status")) {
	    BrowserContainer bc = ScriptContext.getBrowserContainer(formatter);
	    if (bc != null) {
		bc.setStatus(value.toStringType().toString());
	    }
	} else if (name.equals("location")) {
	    // navigates as location.href does
	    location.put("href", value);
	    value = null;
	} else if (value instanceof ObjectType) {
	    hookEvent(name);
	}
	return value;
    }

    /**
     * The URL of the document shown, or null while there is none.
     */
    URL getDocumentURL() {
	Document doc = formatter.getDocument();
	return (doc == null) ? null : doc.getURL();
    }

    /**
     * The page's BASE href, else its URL.
     */
    URL getBaseHref() {
	return formatter.getDocument().getBaseURL();
    }

    // Window methods.
    public ValueType setTimeout(ScriptContext context, ListType args)
	throws JavaScriptException
    {
	thisObject.checkDomain(getDocumentURL());
	return setTimeoutRegardless(context, args);
    }

    /**
     * setTimeout without the check that the caller may script this window.
     * args: a function or code, and the delay in milliseconds. Returns the timer id.
     */
    public ValueType setTimeoutRegardless(ScriptContext context, ListType args)
	throws JavaScriptException
    {
	long delay = (long)args.getValue(1).toNumberType().doubleValue();
	Timeout timeout;
	synchronized (timeouts) {
	    timeout = new Timeout(new Integer(++lastTimeoutID), args.getValue(0));
	    timeouts.put(timeout.id, timeout);
	}
	timer.schedule(timeout, Math.max(delay, 0));
	return new NumberType(timeout.id.intValue());
    }

    public ValueType clearTimeout(ScriptContext context, ListType args)
	throws JavaScriptException
    {
	Object timeout =
	    timeouts.remove(new Integer(args.getValue(0).toNumberType().intValue()));
	if (timeout != null) {
	    ((TimerTask)timeout).cancel();
	}
	return UndefinedType.undefinedValue;
    }

    /**
     * Opens a new browser window on a URL. The result follows the page shown there, and is
     * closed once that window has none.
     */
    public ValueType open(ScriptContext context, ListType args)
	throws JavaScriptException
    {
	String url = args.getValue(0).toStringType().toString();
	String name = (args.size() > 1) ? args.getValue(1).toStringType().toString() : "";
	HotJavaBrowserBean bean;
	try {
	    bean = ScriptContext.getBrowserContainer(formatter).requestNewFrame(name,
		new URL(getBaseHref(), url),
		true, true, true, true, new Point(0, 0), new Dimension(640, 480));
	} catch (MalformedURLException e) {
	    Object[] msgArgs = { url };
	    throw new JavaScriptException(
		ObjectType.getMessage("hotjava.javascript.error.invalidurl", msgArgs));
	}
	return new ObjectType(new WindowProxyObject(bean));
    }

    // Host constructors.
    public ValueType Image(ScriptContext context, ListType args) {
	return new ObjectType(new ImageObject(formatter, thisObject,
					      args.getValue(0), args.getValue(1)));
    }

    public ValueType Option(ScriptContext context, ListType args) {
	return new ObjectType(new OptionObject(args.getValue(0), args.getValue(1),
					       args.getValue(2), args.getValue(3)));
    }

    private void newDocument(ObjectType w) throws JavaScriptException {
	shownDocument = formatter.getDocument();
	document = new ObjectType(new DocumentObject(formatter, w));
	w.declare("document", document);
    }

    /**
     * Builds the frames array anew, so that it follows the frameset. While a frame has no window
     * yet the last complete array is kept.
     */
    private ValueType getFrames(ObjectType w) {
	try {
	    frames = new ObjectType(new FramesArrayObject(w, formatter));
	} catch (IllegalStateException e) {
	    if (debug) {
		Debugger.trace("WindowObject: " + e.getMessage());
	    }
	}
	return (frames == null) ? (ValueType)UndefinedType.undefinedReference : frames;
    }

    /**
     * The window of the formatter that holds this one's frameset, or null at the top.
     */
    private ObjectType getParentWindow() {
	for (Component c = formatter.getParent(); c != null; c = c.getParent()) {
	    if (c instanceof DocumentFormatter) {
		return lookupWindowObject((DocumentFormatter)c);
	    }
	}
	return null;
    }

    private static void putReadOnly(ObjectType w, String name, ValueType value)
	throws JavaScriptException
    {
	try {
	    if (w.has(name, w)) {
		w.setAttributes(name, w, PropertyAttributes.Empty);
	    }
	    w.put(name, value);
	    w.setAttributes(name, w, PropertyAttributes.ReadOnly);
	} catch (PropertyException e) {
	    throw new RuntimeException(e.toString());
	}
    }

    /**
     * The BODY's (or FRAMESET's) on* attributes become the window's handlers.
     */
    private void compileHandlers(ObjectType w) throws JavaScriptException {
	Document doc = formatter.getDocument();
	for (int i = 0; i < doc.nitems; i++) {
	    if (!(doc.items[i] instanceof TagItem) || doc.items[i].isEnd()) {
		continue;
	    }
	    TagItem tag = (TagItem)doc.items[i];
	    String tagName = tag.getElement().getName();
	    if (tagName.equals("body") || tagName.equals("frameset")) {
		Attributes atts = tag.getAttributes();
		SecuritySupport ss = (SecuritySupport)formatter.getSecuritySupport();
		for (int j = 0; j < handlers.length; j++) {
		    String script = atts.get(handlers[j]);
		    if (script != null) {
			w.put(handlers[j], new ObjectType(
			    new FunctionObject(w, handlers[j], "event", script, ss)));
		    }
		}
		return;
	    }
	}
    }

    /**
     * Hooks the host event behind a handler that was put.
     */
    private void hookEvent(String name) {
	if (name.equals("onload")) {
	    // put again by registerListeners: the page is loaded
	    if (registered && !loadFired) {
		loadFired = true;
		fire("load", formatter.getWidth(), formatter.getHeight());
	    }
	} else if (name.equals("onfocus") || name.equals("onblur")) {
	    if (!focusHooked) {
		focusHooked = true;
		formatter.addFocusListener(events);
	    }
	} else if (name.equals("onresize") || name.equals("onmove")) {
	    if (!componentHooked) {
		componentHooked = true;
		formatter.addComponentListener(events);
		topLevel = SwingUtilities.getWindowAncestor(formatter);
		if (topLevel != null) {
		    topLevel.addComponentListener(events);
		}
	    }
	} else if (name.equals("ondragdrop")) {
	    if (dropTarget == null) {
		dropTarget = new DropTarget(formatter, DnDConstants.ACTION_COPY, events);
	    }
	}
    }

    /**
     * Fires a load, resize or move event.
     */
    private void fire(String type, int x, int y) {
	EventObject event;
	try {
	    event = new EventObject(thisObject, type, x, y);
	} catch (Exception e) {
	    throw new RuntimeException(e.toString());
	}
	thisObject.fireEvent(event, "on" + type);
    }

    /**
     * A pending setTimeout. When it is due, it runs on the script queue, unless it was cleared
     * meanwhile.
     */
    private final class Timeout extends TimerTask {
	final Integer id;
	private final ValueType code;

	Timeout(Integer id, ValueType code) {
	    this.id = id;
	    this.code = code;
	}

	public void run() {
	    ScriptingEngine.getScriptQueue().postRequest(new RequestProcessor.Request() {
		public void execute() {
		    if (timeouts.remove(id) != null) {
			runCode();
		    }
		}
	    });
	}

	private void runCode() {
	    SecuritySupport ss = thisObject.getSecuritySupport();
	    ScriptContext ctx = new ScriptContext(thisObject, ss);
	    try {
		if (code instanceof ObjectType) {
		    ((ObjectType)code).call(ctx, new ListType());
		} else {
		    ctx.evaluateString(code.toStringType().toString(), "setTimeout", 0,
			((JavaScriptSecuritySupport)ss).getCurrentSecurityContext(), 0);
		}
	    } catch (Throwable t) {
		ctx.error(t);
	    } finally {
		ctx.showErrors();
	    }
	}
    }

    /**
     * The host events behind onfocus, onblur, onresize, onmove and ondragdrop.
     */
    private final class WindowEvents extends DropTargetAdapter
	implements FocusListener, ComponentListener
    {
	public void focusGained(FocusEvent e) {
	    thisObject.fireEvent(new EventObject(thisObject, "focus"), "onfocus");
	}

	public void focusLost(FocusEvent e) {
	    thisObject.fireEvent(new EventObject(thisObject, "blur"), "onblur");
	}

	public void componentResized(ComponentEvent e) {
	    Component c = e.getComponent();
	    if (c == formatter) {
		fire("resize", c.getWidth(), c.getHeight());
	    }
	}

	public void componentMoved(ComponentEvent e) {
	    Component c = e.getComponent();
	    if (c == topLevel) {
		Point p = c.isShowing() ? c.getLocationOnScreen() : c.getLocation();
		fire("move", p.x, p.y);
	    }
	}

	public void componentShown(ComponentEvent e) {
	}

	public void componentHidden(ComponentEvent e) {
	}

	/**
	 * Dropped files become file: URLs; dropped text is taken as URLs, one a line.
	 */
	public void drop(DropTargetDropEvent e) {
	    Vector urls = new Vector();
	    try {
		Transferable t = e.getTransferable();
		if (t.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
		    e.acceptDrop(DnDConstants.ACTION_COPY);
		    List files = (List)t.getTransferData(DataFlavor.javaFileListFlavor);
		    for (Iterator i = files.iterator(); i.hasNext(); ) {
			urls.addElement(((File)i.next()).toURI().toURL().toExternalForm());
		    }
		} else if (t.isDataFlavorSupported(DataFlavor.stringFlavor)) {
		    e.acceptDrop(DnDConstants.ACTION_COPY);
		    StringTokenizer lines = new StringTokenizer(
			(String)t.getTransferData(DataFlavor.stringFlavor), "\r\n");
		    while (lines.hasMoreTokens()) {
			String line = lines.nextToken().trim();
			if (line.length() > 0 && !line.startsWith("#")) {
			    urls.addElement(line);
			}
		    }
		} else {
		    e.rejectDrop();
		    return;
		}
	    } catch (Exception ex) {
		// unsupported flavor or unreadable data
		e.dropComplete(false);
		return;
	    }
	    e.dropComplete(true);

	    String[] data = new String[urls.size()];
	    urls.copyInto(data);
	    Point p = e.getLocation();
	    Point origin = e.getDropTargetContext().getComponent().getLocationOnScreen();
	    thisObject.fireEvent(new EventObject(thisObject, "dragdrop", data, 0,
						 origin.x + p.x, origin.y + p.y),
				 "ondragdrop");
	}
    }
}
