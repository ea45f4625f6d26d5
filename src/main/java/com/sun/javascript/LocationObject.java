/*
 * Exposes the URL of the document a formatter displays as a script Location object, and navigates
 * when script writes to it. init makes this object the ObjectType's init, get, put and string
 * handler, declares the eight URL properties, and registers the reload and replace host methods.
 * Reads go through get, which checks the domain and derives each value from the current document
 * URL. Writes go through put, which rebuilds a URL from the current one with one part changed and
 * hands it to pushURL. pushURL either raises a link event on the containing browser bean or, for
 * the javascript protocol, evaluates the code and shows its result as the page.
 */
package com.sun.javascript;

import org.mozilla.javascript.JavaScriptException;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.io.StringReader;
import java.net.MalformedURLException;
import java.net.URL;

import sunw.hotjava.bean.BrowserContainer;
import sunw.hotjava.bean.HotJavaBrowserBean;
import sunw.hotjava.bean.LinkEvent;
import sunw.hotjava.doc.Document;
import sunw.hotjava.doc.DocumentCache;
import sunw.hotjava.doc.DocumentFormatter;
import sunw.hotjava.doc.DocumentFormatterRef;
import sunw.hotjava.doc.DocumentPanel;
import sunw.hotjava.doc.Formatter;

/**
 * The Location object of the document shown by a formatter.
 */
public class LocationObject implements Init, Get, Put {
    private static final boolean debug = false;
    /**
     * The scheme that pushURL and replace test for; such URLs are evaluated as script instead of
     * being loaded.
     */
    private final String jsProtocol = "javascript"; // The javascript pseudo protocol.

    private ObjectType parent;
    private ObjectType thisObject;
    private Formatter  formatter;

    public LocationObject(Formatter formatter, ObjectType parent) {
	this.formatter = formatter;
	this.parent = parent;
    }

    public void init(ObjectType thisObject) {
	thisObject._initialized_ = true;
	thisObject.setParentScope(this.parent);
	this.thisObject = thisObject;
	thisObject._init_ = this;
	thisObject._get_ = this;
	thisObject._put_ = this;
	thisObject._string_ = this;
	thisObject._classname_ = "Location";
	thisObject.declareHostMethod("reload");
	thisObject.declareHostMethod("replace");
	try {
	    // Declared with null placeholders only; the values that script reads are computed on each
	    // access by get.
	    thisObject.declare("hash",     NullType.nullValue);
	    thisObject.declare("host",     NullType.nullValue);
	    thisObject.declare("hostname", NullType.nullValue);
	    thisObject.declare("href",     NullType.nullValue);
	    thisObject.declare("pathname", NullType.nullValue);
	    thisObject.declare("port",     NullType.nullValue);
	    thisObject.declare("protocol", NullType.nullValue);
	    thisObject.declare("search",   NullType.nullValue);
	} catch (JavaScriptException ex) {
	    // Wraps the checked exception because init declares none.
	    throw new RuntimeException(ex.toString());
	}
    }

    public void destroy(ObjectType thisObject) {
	// Every accessor and navigation step goes through the formatter, so the object cannot be used
	// after this.
	formatter = null;
    }

    // Get interface
    public ValueType get(ObjectType thisObject, String name)
	throws JavaScriptException
    {
	// Names other than the eight URL parts return undefinedReference.
	ValueType value = UndefinedType.undefinedReference;
	if (name.equals("hash")) {
	    // Each branch runs the domain check before it reveals any part of the current URL.
	    checkDomain();
	    value = getHash();
	}
	else if (name.equals("hostname")) {
	    checkDomain();
	    value = getHostname();
	}
	else if (name.equals("host")) {
	    checkDomain();
	    value = getHost();
	}
	else if (name.equals("href")) {
	    checkDomain();
	    value = getHref();
	}
	else if (name.equals("pathname")) {
	    checkDomain();
	    value = getPathname();
	}
	else if (name.equals("port")) {
	    checkDomain();
	    value = getPort();
	}
	else if (name.equals("protocol")) {
	    checkDomain();
	    value = getProtocol();
	}
	else if (name.equals("search")) {
	    checkDomain();
	    value = getSearch();
	}
	return value;
    }

    // Get accessors for properties.
    private ValueType getHash() {
	String ref = getURL().getRef();
	return new StringType((ref == null) ? "" : "#" + ref);
    }

    private ValueType getHostname() {
	String hostname = getURL().getHost();
	return new StringType(hostname);
    }

    private ValueType getHost() {
	URL url = getURL();
	String host = url.getHost();
	int port = url.getPort();
	if (port != -1) {
	    host = host + ":" + port;
	}
	return new StringType(host);
    }

    private ValueType getHref() {
	String href = getURL().toExternalForm();
	return new StringType(href);
    }

    private ValueType getPathname() {
	String file = getURL().getFile();
	// getFile includes the query, so pathname is cut at the first '?': "/a/b?x=1" gives "/a/b".
	int i = file.indexOf('?');
	return new StringType((i == -1) ? file : file.substring(0, i));
    }

    private ValueType getPort() {
	int port = getURL().getPort();
	// With no explicit port, the value is the empty string rather than -1.
	return port == -1 ? StringType.emptyValue : new NumberType(port);
    }

    private ValueType getProtocol() {
	String protocol = getURL().getProtocol();
	// URL.getProtocol has no colon, so one is added: "http" becomes "http:".
	return new StringType(protocol + ':');
    }

    private ValueType getSearch() {
	String file = getURL().getFile();
	int i = file.indexOf('?');
	// search keeps the '?': "/a?x=1" gives "?x=1", and "/a" gives "".
	return new StringType((i == -1) ? "" : file.substring(i));
    }

    // Helper function
    private URL getURL() {
	// The URL is read again from the formatter's current document on every call, so the values
	// follow navigation.
	return this.formatter.getDocument().getURL();
    }

    // Put interface
    public ValueType put(ObjectType thisObject,
			 String name, ValueType value)
	throws JavaScriptException
    {
	// Each setter navigates and returns null, which then becomes put's result.
	if (name.equals("hash")) {
	    checkDomain();
	    value = putHash(value);
	}
	else if (name.equals("hostname")) {
	    checkDomain();
	    value = putHostname(value);
	}
	else if (name.equals("host")) {
	    checkDomain();
	    value = putHost(value);
	}
	else if (name.equals("href")) {
	    // A top-level window may set its own href for any domain; frames must first pass the
	    // domain check.
	    if (parent.get("parent") != parent) { // not top-level frame
		checkDomain();
	    }
	    value = putHref(value);
	}
	else if (name.equals("pathname")) {
	    checkDomain();
	    value = putPathname(value);
	}
	else if (name.equals("port")) {
	    checkDomain();
	    value = putPort(value);
	}
	else if (name.equals("protocol")) {
	    checkDomain();
	    value = putProtocol(value);
	}
	else if (name.equals("search")) {
	    checkDomain();
	    value = putSearch(value);
	}
	return value;
    }

    // put accessors for properties.
    private ValueType putHash(ValueType value) throws JavaScriptException {
	// Setting hash scrolls the current document to the label through the DocumentFormatter instead
	// of loading a URL, so the formatter must be a DocumentFormatter.
	String ref = value.toStringType().toString();
	URL url = getURL();
	((DocumentFormatter)this.formatter).gotoLabel(ref);
	return null;
    }

    private ValueType putHostname(ValueType value) throws JavaScriptException {
	String hostname = value.toStringType().toString();
	URL url = getURL();
	String file = url.getFile();
	String ref = url.getRef();
	// Only the host changes; protocol, port, path, query and fragment are carried over from the
	// current URL.
	pushURL(url.getProtocol(), hostname, url.getPort(),
		ref == null ? file : file + '#' + ref);
	return null;
    }

    private ValueType putHost(ValueType value) throws JavaScriptException {
	String host = value.toStringType().toString();
	URL url = getURL();
	String file = url.getFile();
	String ref = url.getRef();

	int port = -1;
	// "h:8080" gives host "h" and port 8080. A non-numeric port leaves -1 but still drops the
	// suffix, and with no colon any existing port is dropped.
	int i = host.indexOf(':');
	if (i != -1) {
	    try {
		port = Integer.parseInt(host.substring(i + 1));
	    } catch (NumberFormatException ex) {
		// ignore
	    }
	    host = host.substring(0, i);
	}

	pushURL(url.getProtocol(), host, port,
		ref == null ? file : file + '#' + ref);
	return null;
    }

    /**
      * Do exactly what a click on an HREF does.
      */
    private ValueType putHref(ValueType value) throws JavaScriptException {
	String urlstr = value.toStringType().toString();
	
	final String VIEW_SOURCE = "view-source:";
	final String VERBATIM = "verbatim:";
	if (urlstr.startsWith(VIEW_SOURCE)) {
	    urlstr = VERBATIM + urlstr.substring(VIEW_SOURCE.length());
	    BrowserContainer topContainer = getBrowserContainer();
	    Point p = ((Component)topContainer).getLocation();
	    // Place the new window close but not on top of the original.
	    p.translate(-50,50);
	    try {
		topContainer.requestNewFrame("sourceWindow",
			new URL(urlstr),
			false,
			false,
			false,
			false,
			p,
			new Dimension(580,560));
	    }
	    catch (MalformedURLException ex) {
		// The rewritten string is reported in the script error.
		Object[] args = { urlstr };
		throw new JavaScriptException(
		    ObjectType.getMessage("hotjava.javascript.error.invalidurl", args));
	    }
	    return null;
	}
	else {
	    // Other strings are resolved and followed through the same path as a clicked link.
	    pushURL(urlstr);
	}
	return null;
    }

    private BrowserContainer getBrowserContainer() {
	// Walks up the AWT parents from the formatter to the nearest BrowserContainer, and returns
	// null if there is none.
	Component cont = this.formatter.getParent();
	while (cont != null) {
	    if (cont instanceof BrowserContainer) {
		return (BrowserContainer)cont;
	    }
	    cont = cont.getParent();
	}
	return null;
    }

    private ValueType putPathname(ValueType value) throws JavaScriptException {
	String pathname = value.toStringType().toString();
	URL url = getURL();
	String file = url.getFile();
	String ref = url.getRef();
	// The existing query is kept after the new path: "/n" over "/o?q" gives "/n?q".
	int i = file.indexOf('?');
	if (i != -1) {
	    pathname += file.substring(i);
	}
	pushURL(url.getProtocol(), url.getHost(), url.getPort(),
		ref == null ? pathname : pathname + '#' + ref);
	return null;
    }

    private ValueType putPort(ValueType value) throws JavaScriptException {
	// The number is converted through a Double and truncated, so 80.9 gives port 80.
	int port = ((Double)value.toNumberType().translate()).intValue();
	URL url = getURL();
	String file = url.getFile();
	String ref = url.getRef();
	pushURL(url.getProtocol(), url.getHost(), port,
		ref == null ? file : file + '#' + ref);
	return null;
    }

    private ValueType putProtocol(ValueType value) throws JavaScriptException {
	String protocol = value.toStringType().toString();
	// The form that protocol reads, "http:", is taken too.
	if (protocol.endsWith(":")) {
	    // "http:" becomes "http".
	    protocol = protocol.substring(0, protocol.length() - 1);
	}
	URL url = getURL();
	String file = url.getFile();
	String ref = url.getRef();
	// If the new protocol is "javascript", pushURL evaluates the file part instead of loading it.
	pushURL(protocol, url.getHost(), url.getPort(),
		ref == null ? file : file + '#' + ref);
	return null;
    }

    private ValueType putSearch(ValueType value) throws JavaScriptException {
	String search = value.toStringType().toString();
	URL url = getURL();
	String file = url.getFile();
	String ref = url.getRef();
	// The query is replaced as given, with no '?' inserted: "?new" over "/a?old" gives "/a?new".
	int i = file.indexOf('?');
	if (i != -1) {
	    file = file.substring(0, i) + search;
	}
	else {
	    file += search;
	}
	pushURL(url.getProtocol(), url.getHost(), url.getPort(), ref == null
		? file
		: file + '#' + ref);
	return null;
    }

    // Location object methods.
    public ValueType reload(ScriptContext cx, ListType args)
	    throws JavaScriptException {
	// reload(true) removes the document from DocumentCache and loads it again in the same panel
	// with its referer; otherwise the panel reloads it normally.
	boolean force = false;
	if (args != null && args.size() > 0) {
	    ValueType v = args.getValue(0);
	    force = ((Boolean)v.toBooleanType().translate()).booleanValue();
	}
	// The formatter's grandparent is expected to be the DocumentPanel.
	DocumentPanel docPanel = (DocumentPanel)
					this.formatter.getParent().getParent();
	if (force) {
	    URL url = getURL();
	    DocumentCache.removeDocument(url);
	    replaceContent(docPanel, url, this.formatter.getDocument().getReferer());
	}
	else {
	    docPanel.reloadDocument();
	}
	return UndefinedType.undefinedValue;
    }

    public ValueType replace(ScriptContext cx, ListType args)
	    throws JavaScriptException {
	// The new location argument is required.
	if (args == null || args.size() < 1) {
	    throw new JavaScriptException(ObjectType.getMessage("hotjava.javascript.error.toofewargs"));
	}

	// Captured before navigation, so replace returns the old location.
	String loc = "";
	if (this.formatter != null && getURL() != null) {
	    loc = getURL().toExternalForm();
	}
	String newLoc = args.getValue(0).toStringType().toString();
	if (newLoc.equals("")) {
	    // An empty string resolves to the current directory of the page.
	    newLoc = "."; // assume current directory
	}
	try {
	    URL newURL = null;
	    if (this.formatter == null) {
		newURL = new URL(newLoc);
	    }
	    else {
		newURL = new URL(getURL(), newLoc);
	    }
	    replaceContent((DocumentPanel)this.formatter.getParent().getParent(), newURL, this.formatter.getDocument().getReferer());
	}
	catch (MalformedURLException ex) {
	    // URL rejects the unknown javascript protocol, so such strings end up here; the prefix
	    // test ignores case and the remainder is evaluated.
	    if (newLoc.toLowerCase().startsWith(jsProtocol + ":")) {
		processJavaScriptRef(newLoc.substring((jsProtocol + ":").length()));
	    }
	    else {
		Object[] args2 = { newLoc };
		throw new JavaScriptException(ObjectType.getMessage("hotjava.javascript.error.invalidurl", args2));
	    }
	}
	return new StringType(loc);
    }

    private void replaceContent(DocumentPanel docPanel, URL newURL, URL referer) {
	// Swaps the panel's entry on the bean's document stack, unlike pushURL, which raises a link
	// event.
	Document doc = DocumentCache.getDocument(newURL, referer);
	DocumentFormatterRef newDocRef =
		new DocumentFormatterRef(docPanel.getDocumentFormatterPanel(),
				doc,
				docPanel.getDocFont());
	HotJavaBrowserBean hjb = HotJavaBrowserBean.getContainingHotJavaBrowserBean(this.formatter.getParent());
	hjb.getDocumentStack().replace(docPanel, newDocRef);
    }

    private void pushURL(String url) throws JavaScriptException {
	// An empty string is treated as "." here as well.
	if (url.equals("")) {
	    url = ".";
	}
	// The test ignores case, so "JAVASCRIPT:x" passes "x" to the interpreter.
	if (url.toLowerCase().startsWith(this.jsProtocol + ':')) {
	    // this will process an anchor href=javascript: url
	    processJavaScriptRef(url.substring(this.jsProtocol.length() + 1));
	}
	else {
	    try {
		// Relative strings resolve against ObjectType.getCodebaseFromPage().
		pushURL(new URL(ObjectType.getCodebaseFromPage(), url));
	    }
	    catch (MalformedURLException ex) {
		Object[] args = { url };
		throw new JavaScriptException(
		    ObjectType.getMessage("hotjava.javascript.error.invalidurl", args));
	    }
	}
    }

    private void pushURL(String protocol,
			 String host,
			 int port,
			 String file) throws JavaScriptException {
	// An exact match is used because protocol arrives without a colon; file holds the script,
	// including any fragment that was appended.
	if (jsProtocol.equals(protocol)) {
	    // this will process an anchor href=javascript: url
	    processJavaScriptRef(file);
	}
	else {
	    try {
		pushURL(new URL(protocol, host, port, file));
	    }
	    catch (MalformedURLException ex) {
		// This string is built only for the error message.
		String urlstr = protocol + "://"
			+ (port == -1 ? host : host + ':' + port) + '/' + file;
		Object[] args = { urlstr };
		throw new JavaScriptException(
		    ObjectType.getMessage("hotjava.javascript.error.invalidurl", args));
	    }
	}
    }

    private void pushURL(URL url) {
	HotJavaBrowserBean hjb = HotJavaBrowserBean.getContainingHotJavaBrowserBean(this.formatter.getParent());
	DocumentPanel docPanel = (DocumentPanel)this.formatter.getParent().getParent();
	// Navigation goes through the bean's link handling, aimed by name at this document panel.
	hjb.handleLinkEvent(new LinkEvent(docPanel.getName(), docPanel.getName(), url.toExternalForm()));
    }

    /**
      * Send a pseudo-URL of the form javascript:... to our interpreter.
      */
    private void processJavaScriptRef(String url) throws JavaScriptException {
	
	// A fresh ScriptContext at this object's root object runs the code with the formatter's
	// security support and its current security context.
	JavaScriptSecuritySupport sps = (JavaScriptSecuritySupport)((DocumentFormatter)this.formatter).getSecuritySupport();
	ObjectType rootObj = this.thisObject.getRootObject();
	ScriptContext cx = new ScriptContext(rootObj, sps);
	Object docSecurityContext = sps.getCurrentSecurityContext();
	ValueType result;
	try {
	    result = cx.evaluateString(url, "Location", 0,
				    docSecurityContext, 0);

	    // An undefined result shows an empty page; any other result's string becomes the panel's
	    // HTML source.
	    String urlCode = "<html></html>";
	    if (result != UndefinedType.undefinedValue) {
		urlCode = result.toStringType().toString();
	    }
	    DocumentPanel docPanel = (DocumentPanel)this.formatter.getParent().getParent();
	    docPanel.setDocumentSource(new StringReader(urlCode));
	} catch (Throwable t) {
	    // Any Throwable is recorded on the context, and showErrors then runs whether or not
	    // evaluation failed.
	    cx.error(t);
	} finally {
	    cx.showErrors();
	}
    }

    // Property accessors check domain access against the current URL.
    private void checkDomain() {
	// Skipped until init has set _init_; after that the check is against the current URL.
	if (this.thisObject._init_ != null) {
	    this.thisObject.checkDomain(getURL());
	}
    }

    /**
      * Return the current URL as external form.
      */
    public String toString() {
	// Gives the same string as href, but without the domain check.
	return getURL().toExternalForm();
    }
}
