/*
 * Host side of the script-visible document object: init makes this instance the object's init, get
 * and put handler and declares its methods and properties. Each get first runs
 * checkForNewDocItems, which walks document items parsed since the last scan through the visit
 * callbacks and fills lazily built forms, links, anchors, images and applets collections. Most
 * property reads, writes and method calls run checkDomain first. write and writeln insert text
 * through the parser while the page loads, or feed a pipe opened by openDocument. That pipe's
 * TimedPipedWriter schedules document.close 2000 ms after the last write.
 */
package com.sun.javascript;

import org.mozilla.javascript.JavaScriptException;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.SecuritySupport;

import java.awt.Color;
import java.io.IOException;
import java.io.PipedReader;
import java.io.PipedWriter;
import java.net.URL;
import java.util.Date;
import java.util.StringTokenizer;

import sunw.hotjava.bean.CookieJarInterface;
import sunw.hotjava.doc.DocException;
import sunw.hotjava.doc.DocItemVisitor;
import sunw.hotjava.doc.DocParser;
import sunw.hotjava.doc.Document;
import sunw.hotjava.doc.DocumentFormatter;
import sunw.hotjava.doc.DocumentFormatterPanel;
import sunw.hotjava.forms.FORM;
import sunw.hotjava.forms.INPUT;
import sunw.hotjava.forms.OPTION;
import sunw.hotjava.forms.SELECT;
import sunw.hotjava.forms.TEXTAREA;
import sunw.hotjava.misc.GlobalRegistry;
import sunw.hotjava.misc.Globals;
import sunw.hotjava.misc.HJBProperties;
import sunw.hotjava.misc.HttpCookie;
import sunw.hotjava.tags.A;
import sunw.hotjava.tags.APPLET;
import sunw.hotjava.tags.AREA;
import sunw.hotjava.tags.IMG;
import sunw.html.Parser;

public class DocumentObject implements
	Init,
	Get,
	Put,
	DocItemVisitor
{

    private static final boolean      debug = false;
    /**
     * Supplies the document, parser, selection and security support; destroy sets it to null,
     * after which checkForNewDocItems and checkDomain return at once and the writer no longer
     * touches timers.
     */
    private DocumentFormatter         formatter;
    /**
     * Given to the script object as its parent scope in init; location reads and TimedPipedWriter
     * reach it again through getParentScope.
     */
    private ObjectType                parent;
    /**
     * Set only by init, so init must run before the visit callbacks, checkDomain or a
     * TimedPipedWriter use it.
     */
    private ObjectType                thisObject;

    /**
     * Last value accepted by putDomain; while null, the domain is the host of the document URL.
     */
    private String                    domainString;
    /**
     * Index into doc.items at which the next checkForNewDocItems scan begins.
     */
    private int                       lastDocItemChecked;

    public
    DocumentObject(final DocumentFormatter formatter,
		   final ObjectType        parent)
    {
	this.formatter = formatter;
	this.parent = parent;
    }

    public void
    init(final ObjectType newObject) {
	newObject._initialized_ = true;
	this.thisObject = newObject;
	newObject.setParentScope(parent);
	newObject._init_ = this;
	newObject._get_ = this;
	newObject._put_ = this;
	newObject._classname_ = "Document";

	newObject.declareHostMethod("captureEvents");
	newObject.declareHostMethod("getSelection");
	newObject.declareHostMethod("handleEvent");
	newObject.declareHostMethod("releaseEvents");
	newObject.declareHostMethod("routeEvent");
	try {
	    newObject.declare(
		"clear",
		new ObjectType(new HostMethodObject(this, "clearStub")),
		PropertyAttributes.DontEnum);

	    newObject.declare(
		"close",
		new ObjectType(new HostMethodObject(this, "closeDocument")),
		PropertyAttributes.DontEnum);

	    newObject.declare(
		"open",
		new ObjectType(new HostMethodObject(this, "openDocument")),
		PropertyAttributes.DontEnum);

	    newObject.declare(
		"write",
		new ObjectType(new HostMethodObject(this, "writeToDocument")),
		PropertyAttributes.DontEnum);

	    newObject.declare(
		"writeln",
		new ObjectType(new HostMethodObject(this, "writelnToDocument")),
		PropertyAttributes.DontEnum);

	    newObject.declare("alinkColor", NullType.nullValue);
	    // The collection properties start as empty objects, but get returns its own lazily built
	    // collections for forms, links, images, anchors and applets.
	    newObject.declare("anchors", new ObjectType());
	    newObject.declare("applets", new ObjectType());
	    newObject.declare("bgColor", NullType.nullValue);
	    newObject.declare("cookie", NullType.nullValue);
	    newObject.declare("domain", NullType.nullValue);
	    newObject.declare("embeds", new ObjectType());
	    newObject.declare("fgColor", NullType.nullValue);
	    newObject.declare("forms", new ObjectType());
	    newObject.declare("images", new ObjectType());
	    newObject.declare("lastModified", NullType.nullValue, PropertyAttributes.ReadOnly);
	    newObject.declare("layers", new ObjectType());
	    newObject.declare("linkColor", NullType.nullValue);
	    newObject.declare("links", new ObjectType());
	    newObject.declare("location", NullType.nullValue);
	    newObject.declare("plugins", new ObjectType());
	    newObject.declare("referrer", NullType.nullValue, PropertyAttributes.ReadOnly);
	    newObject.declare("title", NullType.nullValue, PropertyAttributes.ReadOnly);
	    newObject.declare("URL", NullType.nullValue, PropertyAttributes.ReadOnly);
	    newObject.declare("vlinkColor", NullType.nullValue);

	    newObject.define("onclick", UndefinedType.undefinedValue);
	    newObject.define("ondblclick", UndefinedType.undefinedValue);
	    newObject.define("onkeydown", UndefinedType.undefinedValue);
	    newObject.define("onkeypress", UndefinedType.undefinedValue);
	    newObject.define("onkeyup", UndefinedType.undefinedValue);
	    newObject.define("onmousedown", UndefinedType.undefinedValue);
	    newObject.define("onmouseup", UndefinedType.undefinedValue);
	} catch (JavaScriptException e) {
	    // A declaration failure becomes an unchecked exception, so callers of init never handle
	    // JavaScriptException.
	    throw new RuntimeException(
		"Error during init: " + e.toString());
	}
    }
    /**
     * Drops the reference to the formatter.
     */
    public void
    destroy(final ObjectType obj) {
        formatter = null;
    }

    private String
    color2string(final Color color) {
	// Mask off the alpha component, if any.
	String result = Integer.toHexString(color.getRGB());
	if (result.length() > 6) {
	    return result.substring(result.length() - 6);
	} else {
	    return leadingZeroes[result.length()] + result;
	}
    }


    public ValueType
    get(ObjectType eThisObject, final String name)
    throws JavaScriptException {
	// Brings the collections up to date before any property is read, so items parsed since the
	// last read are visible.
	checkForNewDocItems();
	// Returned unchanged for names not listed below, and for length.
	ValueType bindingObj = UndefinedType.undefinedReference;
	if (name.equals("forms")) {
	    checkDomain();
	    bindingObj = getForms(eThisObject);
	} else if (name.equals("links")) {
	    checkDomain();
	    bindingObj = getLinks(eThisObject);
	} else if (name.equals("images")) {
	    checkDomain();
	    bindingObj = getImages(eThisObject);
	} else if (name.equals("anchors")) {
	    checkDomain();
	    bindingObj = getAnchors(eThisObject);
	} else if (name.equals("applets")) {
	    checkDomain();
	    bindingObj = getApplets(eThisObject);
	} else if (name.equals("alinkColor")) {
	    Color c;
	    c = (Color)formatter.getDocument().
		getProperty("alink.color");
	    if (c != null) {
		bindingObj = new StringType("#" + color2string(c));
	    } else {
		String propertyName = "a.activecolor";
		String defaultValue =
		    A.getDefaultActiveColor();
		String str = getColorFromProperty(propertyName, defaultValue);
		bindingObj = new StringType("#" + str);
	    }
	} else if (name.equals("vlinkColor")) {
	    Color c;
	    c = (Color)formatter.getDocument().
		getProperty("vlink.color");
	    if (c != null) {
		bindingObj = new StringType("#" + color2string(c));
	    } else {
		String propertyName = "a.oldcolor";
		String defaultValue =
		    A.getDefaultOldColor();
		String str = getColorFromProperty(propertyName, defaultValue);
		bindingObj = new StringType("#" + str);
	    }
	} else if (name.equals("bgColor")) {
	    Color c;
	    c = (Color)formatter.getDocument().
		getProperty("background.color");
	    if (c != null) {
		bindingObj = new StringType("#" + color2string(c));
	    } else {
		// bgColor and fgColor have no browser default, so a document without that colour yields
		// the undefined value.
		bindingObj = UndefinedType.undefinedValue;
	    }
	} else if (name.equals("fgColor")) {
	    Color c;
	    c = (Color)formatter.getDocument().
		getProperty("text.color");
	    if (c != null) {
		bindingObj = new StringType("#" + color2string(c));
	    } else {
		bindingObj = UndefinedType.undefinedValue;
	    }
	} else if (name.equals("title")) {
	    checkDomain();
	    bindingObj = new StringType((String)formatter.getDocument()
					.getProperty("title"));
	} else if (name.equals("referrer")) {
	    checkDomain();
	    URL url = (URL)formatter.getDocument().getProperty("referer");

	    // A document with no referer yields an empty string rather than null.
	    String referrer = (url == null) ? "" : url.toString();

	    bindingObj = new StringType(referrer);
	} else if (name.equals("linkColor")) {
	    Color c = (java.awt.Color) formatter.getDocument().
		getProperty("link.color");
	    if (c != null) {
		bindingObj = new StringType("#" + color2string(c));
	    } else {
		String propertyName = "a.newcolor";
		String defaultValue = A.getDefaultNewColor();
		String str = getColorFromProperty(propertyName, defaultValue);
		bindingObj = new StringType("#" + str);
	    }
	} else if (name.equals("URL")) {
	    checkDomain();
	    URL url = formatter.getDocument().getURL();
	    bindingObj = new StringType(url.toExternalForm());
	} else if (name.equals("location")) {
	    checkDomain();
	    // location belongs to the window, so it is read from the parent scope.
	    bindingObj = ((ObjectType)thisObject.getParentScope()).
		get("location");
	} else if (name.equals("domain")) {
	    checkDomain();
	    if (domainString != null) {
		bindingObj = new StringType(domainString);
	    } else {
		URL url = formatter.getDocument().getURL();
		// The host alone, as putDomain and the same-origin check compare it; the port is
		// checked apart.
		String host = url.getHost();
		bindingObj = new StringType(host);
	    }
	} else if (name.equals("lastModified")) {
	    checkDomain();
	    Date date = null;
	    if (formatter.getDocument() != null) {
		date = formatter.getDocument().getLastModifiedDate();
	    }
	    // With no document or no date the epoch is used, formatted by Date.toString.
	    if (date == null) {
		date = new Date(0);
	    }
	    bindingObj = new StringType(date.toString());
	} else if (name.equals("cookie")) {
	    checkDomain();
	    bindingObj = getCookies(eThisObject);
	} else if ("length".equals(name)) {
	    // ignore
	} else if (((ObjectType)getForms(eThisObject)).get(name, eThisObject) !=
		   Scriptable.NOT_FOUND) {
	    // Reached only when the name exists in the forms collection; the domain check runs, but
	    // bindingObj stays the undefined reference.
	    checkDomain();
	}
	return bindingObj;
    }

    /**
     * Once the document reports doneParsing, scans stop for good.
     */
    private boolean finishedParsing = false;
    /**
     * Each collection is built on first use by its getter and then shared by get and the visit
     * callbacks, so items added during scans appear in what scripts read.
     */
    private ObjectType forms;
    private ObjectType anchors;
    private ObjectType links;
    private ObjectType images;
    private ObjectType applets;

    /**
     * Synchronized on this instance, so two scans never interleave and update lastDocItemChecked
     * concurrently.
     */
    private synchronized void checkForNewDocItems() {
        if (finishedParsing || formatter == null) {
            return;
        }
	Document doc = formatter.getDocument();
        if (doc.nitems > this.lastDocItemChecked) {
	    // There are new items in the document
            int i = this.lastDocItemChecked;
	    int notVisitedAt = -1;
	    while ((i < doc.nitems) &&
		   (i < doc.items.length) &&
		   (doc.items[i] != null)) {
		// A false result means the item could not be taken yet; the scan continues, but the resume
		// point is one before the first such item, or 0 when that item is the first. Example: the
		// scan starts at 5 and item 7 returns false, so the next scan starts at 6 and visits 6
		// onward again.
		boolean visited = doc.items[i].visit(this);
		if (!visited && notVisitedAt == -1) {
		    notVisitedAt = (i == 0) ? 0 : i-1;
		}
		i++;
	    }
	    // Move back to before any trailing end items
	    while ((i >= doc.items.length) ||
		   (doc.items[i] == null) ||
		   doc.items[i].isEnd()) {
		i--;
	    }
	    // One more because the next scan should start with the
	    // item after this.
            i++;
            // Example: the first loop stops at i = 10 with items.length 10, items[9] an end item
            // and items[8] not. i drops to 8, then becomes 9, so the next scan starts at the end
            // item. A recorded notVisitedAt takes precedence over this.
            if (notVisitedAt == -1) {
                this.lastDocItemChecked = i;
            } else {
		// resume here
		this.lastDocItemChecked = notVisitedAt;
            }
        }
        // Tested after the scan, so items present when parsing finishes are visited once more
        // before scanning stops.
        if (doc.doneParsing()) {
            finishedParsing = true;
        }
    }

    private ValueType
    getForms(final ObjectType eThisObject) throws JavaScriptException {
	if (forms == null) {
	    forms = new ObjectType(new FormsObject(formatter, eThisObject));
	}
	return forms;
    }

    private ValueType
    getAnchors(final ObjectType eThisObject) throws JavaScriptException {
	if (anchors == null) {
	    anchors = new ObjectType(new AnchorsObject(formatter, eThisObject));
	}
	return anchors;
    }

    private ValueType
    getLinks(final ObjectType eThisObject) throws JavaScriptException {
	if (links == null) {
	    links = new ObjectType(new LinksObject(formatter, eThisObject));
	}
	return links;
    }

    private ValueType
    getImages(final ObjectType eThisObject) throws JavaScriptException {
	if (images == null) {
	    images = new ObjectType(new ImagesObject(formatter, eThisObject));
	}
	return images;
    }


    private ValueType
    getApplets(final ObjectType eThisObject) throws JavaScriptException {
	if (applets == null) {
	    applets = new ObjectType(new AppletArrayObject(formatter,
							   eThisObject));
	}
	return applets;
    }

    public ValueType
    put(final ObjectType eThisObject,
	final String propertyName,
	final ValueType value)
    throws JavaScriptException {
	if (propertyName.equals("cookie")) {
	    checkDomain();
	    putCookie(eThisObject, value);
	} else if (propertyName.equals("domain")) {
	    checkDomain();
	    putDomain(eThisObject, value);
	}
	return value;
    }

    public ValueType
    getSelection(final ScriptContext context, final ListType args) {
	checkDomain();
	// No selection gives an empty string.
	String selection = formatter.getSelectedText();
	if (selection == null) {
	    selection = "";
	}
	return new StringType(selection);
    }

    public ValueType
    writeToDocument(final ScriptContext context, final ListType args)
    throws JavaScriptException {
	checkDomain();
	// After openDocument each argument is converted to a string and written to the pipe
	// separately; an IOException is printed and the remaining arguments are still written.
	if (newHTMLWriter != null) {
	    // it's been opened - so write to the stream
	    for (int i = 0; i < args.size(); i++) {
		ValueType v = args.getValue(i);
		String s = v.toStringType().toString();
		try {
		    newHTMLWriter.write(s.toCharArray(), 0, s.length());
		} catch (IOException ioe) {
		    System.out.println("[[[ DocumentObject.writeToDocument(): got IOException to newHTMLWriter: " +
				       ioe);
		}
	    }
	} else {
	    // While the page is still loading, the text goes into the current parser, or a new
	    // DocParser when there is none, at the point being parsed.
	    if (!formatter.getDocument().doneParsing()) {
		// No open document, we're at load-time, so we have to
		// use the current document's parser
		Parser parser = formatter.getDocument().getParser();
		if (parser == null) {
		    try {
			parser = new DocParser(formatter.getDocument());
		    } catch (DocException e) {
			throw new RuntimeException(
			    "Could not write to document");
		    }
		}

		for (int i = 0; i < args.size(); i++) {
		    ValueType v = args.getValue(i);
		    String s = v.toStringType().toString();
		    parser.insertStringInDocument(s);
		}
	    } else {
		// The document is already parsed: open a new one
		// and write into it.
		openDocument(context, new ListType());
		// When opening succeeds, openDocument has set newHTMLWriter, so this call takes the pipe
		// branch with the same arguments.
		writeToDocument(context, args);
	    }
	}
	// Set on every path, including after the recursive call.
	formatter.getDocument().setHasScriptWrites(true);
	return UndefinedType.undefinedValue;
    }

    public ValueType
    writelnToDocument(final ScriptContext context, final ListType args)
    throws JavaScriptException {
	// The newline is pushed onto the caller's list, so it is written after all the other
	// arguments.
	args.push(new StringType("\n"));
	return writeToDocument(context, args);
    }

    private String
    getColorFromProperty(final String propertyName,
			 final String defaultValue) {
 	String colorstr =
 	    Integer.toHexString(HJBProperties.
				getHJBProperties("beanPropertiesKey").
				getColor(propertyName,
					 Globals.
					 mapNamedColor(defaultValue)).
				getRGB());

	if (colorstr.length() > 6) {
	    return colorstr.substring(colorstr.length() - 6);
	} else {
	    return leadingZeroes[colorstr.length()] + colorstr;
	}
    }

    /**
     * Indexed by the length of a hex string from 0 to 6; each entry holds the 6 - length zeros
     * that pad it to six digits.
     */
    private static String[] leadingZeroes = {
	"000000",
	"00000",
	"0000",
	"000",
	"00",
	"0",
	"",
    };

    /**
     * Non-null from a successful openDocument until closeDocument; writeToDocument uses it to
     * choose the pipe branch.
     */
    private PipedWriter newHTMLWriter;
    private PipedReader newHTMLReader;
    /**
     * Looked up from GlobalRegistry on first use and kept once found; while none is registered,
     * each cookie access looks again.
     */
    private CookieJarInterface cookieJar;

    public ValueType
    openDocument(final ScriptContext context, final ListType args)
    throws JavaScriptException {
	checkDomain();
	String mimeType = "text/html";
	boolean replaceOld = false;
	if ((args != null) && (args.size() > 0)) {
	    mimeType = args.getValue(0).toStringType().toString();
	    if (args.size() > 1) {
		replaceOld = ((Boolean)args.getValue(1).
			      toBooleanType().translate()).booleanValue();
	    }
	}
	try {
	    if (newHTMLWriter != null) {
		// Closing the previous pipe cancels its pending close timer and ends that document's input
		// before it is replaced.
		newHTMLWriter.close();
	    }
	    newHTMLWriter = new TimedPipedWriter(this);
	    // Constructing the reader from the writer connects the two ends of the pipe.
	    newHTMLReader = new PipedReader(newHTMLWriter);
	    ((DocumentFormatterPanel)
	     formatter.getParent()).getDocumentPanel().
		setDocumentSource(newHTMLReader,
				  mimeType,
				  replaceOld,
				  null);
	} catch (IOException ioe) {
	    System.out.println("[[[ DocumentObject.openDocument(): IOException on opening pipes: " +
			       ioe);
	    ioe.printStackTrace();
	    // With both fields null, later writes go back to the parser or open-document path.
	    newHTMLWriter = null;
	    newHTMLReader = null;
	}
	return UndefinedType.undefinedValue;
    }

    /**
     * Pipe writer that keeps a window timeout pending to call document.close after 2000 ms without
     * writes, so an opened document ends 2 s after its last write unless the script closes it
     * first.
     */
    private static class TimedPipedWriter extends PipedWriter
    {
        private final DocumentObject owner;
        private ValueType timerID;
        private final int interval;
        private final ListType timeoutArgs;
        private ObjectType window;

        TimedPipedWriter(DocumentObject owner) {
            super();

            // timeout stuff
            this.owner = owner;
            this.interval = 2000;
            this.timeoutArgs = new ListType();
            // The window is taken from the document's parent scope once, at construction.
            window = (ObjectType) owner.thisObject.getParentScope();

            try {
                ValueType doc_close =
                    owner.thisObject.get("close");
                // The argument list has the form setTimeout(close, 2000); it is built once and
                // reused for every registration.
                this.timeoutArgs.push(doc_close);
                this.timeoutArgs.push(new NumberType(this.interval));
            } catch (JavaScriptException e) {
                e.printStackTrace();
            }
        }

        // restart the close timer on every write
        public void
        write(char[] cbuf, int off, int len) throws IOException {
            // The timer is cancelled before the write, which on a pipe can block when its buffer
            // is full, and re-registered afterwards, so close cannot fire during a write.
            cancelTimer();
            super.write(cbuf, off, len);
            registerTimer();
        }

        public void
        close() throws IOException {
            cancelTimer();
            // Cleared only after cancelTimer, which still needs the window to reach clearTimeout.
            window = null;
            super.close();
        }


        private void
        registerTimer() {
            final WindowObject windowObj =
                (WindowObject) window._init_;
            // Registration is skipped when the window has no init object or the document object
            // was destroyed; the returned id is kept for cancelTimer.
            if (windowObj != null &&
                this.owner.formatter != null) {
                // The window still exists, so register the timer
                try {
                    final ScriptContext ctx =
                        new ScriptContext(
                            this.owner.thisObject,
                            (SecuritySupport)
                            this.owner.formatter.getSecuritySupport());
                    this.timerID =
                        windowObj.
                        setTimeoutRegardless(ctx, this.timeoutArgs);
                } catch (JavaScriptException e) {
                    e.printStackTrace();
                }
            }
        }

        private void
        cancelTimer() {
            // Calls the window's clearTimeout with the stored id; the id is cleared only when that
            // call succeeds.
            if ((this.timerID != null) &&
                (this.owner.formatter != null)) {
                ValueType clearTimeout;
                try {
                    clearTimeout = this.window.get("clearTimeout");
                    ((ObjectType) clearTimeout).call(
                        new ScriptContext(
                            this.owner.thisObject,
                            (SecuritySupport)
                            this.owner.formatter.getSecuritySupport()),
                        (new ListType()).push(this.timerID));
                    this.timerID = null;
                } catch (JavaScriptException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    public ValueType
    clearStub(final ScriptContext context, final ListType args) {
        // Simulate the clear() methods
	return UndefinedType.undefinedValue;
    }

    public ValueType
    closeDocument(final ScriptContext context, final ListType args)
    throws JavaScriptException {
	// Without an open pipe there is nothing to close. Otherwise, closing the writer ends the
	// reader's input and cancels the close timer.
	checkDomain();
	if (newHTMLWriter == null) {
	    // ignore
	    return UndefinedType.undefinedValue;
	}
	try {
	    newHTMLWriter.close();
	} catch (IOException ioe) {
	}
	// Clearing both fields makes later writes use the parser or open a new document again.
	newHTMLWriter = null;
	newHTMLReader = null;
	return UndefinedType.undefinedValue;
    }


    // unimplemented event methods
    public ValueType
    captureEvents(final ScriptContext context, final ListType args) {
	notImplemented(context, "captureEvents");
	return UndefinedType.undefinedValue;
    }

    public ValueType
    handleEvent(final ScriptContext context, final ListType args) {
	notImplemented(context, "handleEvent");
	return UndefinedType.undefinedValue;
    }

    public ValueType
    releaseEvents(final ScriptContext context, final ListType args) {
	notImplemented(context, "releaseEvents");
	return UndefinedType.undefinedValue;
    }

    public ValueType
    routeEvent(final ScriptContext context, final ListType args) {
	notImplemented(context, "routeEvent");
	return UndefinedType.undefinedValue;
    }

    private void
    notImplemented(final ScriptContext context, final String fn) {
	// Example: for captureEvents the warning reads "Document.captureEvents is not implemented".
	context.warning(this.thisObject._classname_ + "." + fn + " is not implemented", null, 0, null, 0);
    }

    private ValueType
    getCookies(final ObjectType eThisObject) {
	if (cookieJar == null) {
	    // Look up the cookie manager lazily
	    cookieJar = GlobalRegistry.getCookiesManager();
	    if (cookieJar == null) {
		return StringType.emptyValue;
	    }
	}

	// Cookies are joined with "; ", so a=1 and b=2 give "a=1; b=2"; a null array gives an empty
	// string, and a missing manager gives the empty value.
	HttpCookie[] cookies =
	    cookieJar.getCookiesForURL(formatter.getDocument().getURL());
	String cookieString = "";
	if (cookies != null) {
	    StringBuffer sb = new StringBuffer("");
	    for (int i = 0; i < cookies.length; i++) {
		sb.append(cookies[i].getNameValue());
		if ((i + 1) < cookies.length) {
		    sb.append("; ");
		}
	    }
	    cookieString = sb.toString();
	}
	return new StringType(cookieString);
    }

    private void
    putCookie(final ObjectType eThisObject,
	      final ValueType cookieString)
    throws JavaScriptException {
	if (cookieJar == null) {
	    // Look up the cookie manager lazily
	    cookieJar = GlobalRegistry.getCookiesManager();
	    if (cookieJar == null) {
		return;
	    }
	}
	// The string is handed to the cookie manager together with the document URL; without a manager
	// the assignment is dropped without an error.
	cookieJar.addToCookieJar(cookieString.toStringType().toString(),
				 formatter.getDocument().getURL());
    }

    private void
    putDomain(final ObjectType eThisObject,
	      final ValueType domain)
    throws JavaScriptException {
	String newDomain = domain.toStringType().toString();
	if (newDomain.equals("")) {
	    throw new JavaScriptException("Illegal domain value \"\"");
	}

	String currentDomain = null;

	if (domainString != null) {
	    currentDomain = domainString;
	} else {
	    currentDomain = formatter.getDocument().getURL().getHost();
	}

	StringTokenizer docStringToken = new StringTokenizer(currentDomain, ".");
	StringTokenizer domainToken = new StringTokenizer(newDomain, ".");

	// This count check also guarantees that j never goes below zero in the comparison loop.
	if (domainToken.countTokens() > docStringToken.countTokens()) {
	    throw new JavaScriptException("Illegal domain value \"" +
					  newDomain +
					  "\"");
	}

	String[] docDomain = new String[docStringToken.countTokens()];
	int i;
	for (i = 0; i < docDomain.length; i++) {
	    docDomain[i] = docStringToken.nextToken();
	}

	String[] givenDomain = new String[domainToken.countTokens()];
	for (i = 0; i < givenDomain.length; i++) {
	    givenDomain[i] = domainToken.nextToken();
	}

	// The new domain must be a suffix of the current one
	i = givenDomain.length - 1;
	int j = docDomain.length - 1;
	while (i >= 0) {
	    if (!givenDomain[i].equals(docDomain[j])) {
		throw new JavaScriptException("Illegal domain value \"" +
					      newDomain +
					      "\"");
	    }
	    i--;
	    j--;
	}

	// Once accepted, the value is both the new current domain for later narrowing and the _domain_
	// of the object.
	domainString = newDomain;
	eThisObject._domain_ = newDomain;
    }

    private void
    checkDomain() {
	// Delegates to the object's own checkDomain with the document URL; it is skipped when _init_
	// was cleared, the formatter is gone or there is no document.
	if (thisObject._init_ != null &&
	    formatter != null &&
	    formatter.getDocument() != null) {
	    thisObject.checkDomain(formatter.getDocument().getURL());
	}
    }

    public boolean
    visitATag(final A tag) {
	try {
	    ((LinksObject)((ObjectType)getLinks(thisObject))._init_).addLink(tag);
	    ((AnchorsObject)((ObjectType)getAnchors(thisObject))._init_).addAnchor(tag);
	} catch (JavaScriptException e) {
	    e.printStackTrace();
	}
	return true;
    }

    public boolean
    visitAREATag(final AREA tag) {
	try {
	    ((LinksObject)((ObjectType)getLinks(thisObject))._init_).addLink(tag);
	} catch (JavaScriptException e) {
	    e.printStackTrace();
	}
	return true;
    }

    public boolean
    visitIMGTag(final IMG tag) {
	try {
	    ((ImagesObject)((ObjectType)getImages(thisObject))._init_).addImage(tag);
	} catch (JavaScriptException e) {
	    e.printStackTrace();
	}
	return true;
    }

    public boolean
    visitAPPLETTag(final APPLET tag) {
	try {
	    // The applet collection decides the result, so false makes the next scan resume before
	    // this tag; after an exception it returns true, so the tag is not retried.
	    return ((AppletArrayObject)((ObjectType)getApplets(thisObject))._init_).addApplet(tag);
	} catch (JavaScriptException e) {
	    e.printStackTrace();
	    return true;
	}
    }

    public boolean
    visitFORMTag(final FORM form) {
	try {
	    // The forms collection decides whether the tag was taken; after an exception it returns
	    // true, so the tag is not retried.
	    return ((FormsObject)((ObjectType)getForms(thisObject))._init_).addForm(form);
	} catch (JavaScriptException e) {
	    e.printStackTrace();
	    return true;
	}
    }

    public boolean
    visitINPUTTag(final INPUT input) {
	try {
	    // Here and in the three methods below, an exception returns false, so the next scan
	    // resumes before this element and tries it again.
	    return ((FormsObject)((ObjectType)getForms(thisObject))._init_).addInput(input);
	} catch (JavaScriptException e) {
	    e.printStackTrace();
	    Debugger.trace("DocumentObject.visitINPUTTag");
	    return false;
	}
    }

    public boolean
    visitTEXTAREATag(final TEXTAREA input) {
	try {
	    return ((FormsObject)((ObjectType)getForms(thisObject))._init_).addTextArea(input);
	} catch (JavaScriptException e) {
	    e.printStackTrace();
	    return false;
	}
    }

    public boolean
    visitSELECTTag(final SELECT input) {
	try {
	    return ((FormsObject)((ObjectType)getForms(thisObject))._init_).addSelect(input);
	} catch (JavaScriptException e) {
	    e.printStackTrace();
	    return false;
	}
    }

    public boolean
    visitOPTIONTag(final OPTION option) {
	try {
	    return ((FormsObject)((ObjectType)getForms(thisObject))._init_).addOption(option);
	} catch (JavaScriptException e) {
	    e.printStackTrace();
	    return false;
	}
    }
}
