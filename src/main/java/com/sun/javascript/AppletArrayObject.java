/*
 * Builds the script applets collection for a document. init counts the APPLET items to seed a
 * read-only length. addApplet finds each applet's panel through the formatter and registers the
 * applet at once if it is already loaded. Otherwise it attaches a listener that registers the
 * applet when the load event arrives. Registering wraps the applet for scripts and stores it under
 * its index and, when named, under its name on both this collection and the parent. destroy drops
 * the formatter and parent references.
 */
package com.sun.javascript;

import org.mozilla.javascript.JavaScriptException;
import org.mozilla.javascript.NativeJavaObject;

import java.applet.Applet;

import sunw.hotjava.applet.AppletEvent;
import sunw.hotjava.applet.AppletListener;
import sunw.hotjava.applet.AppletPanel;
import sunw.hotjava.doc.Document;
import sunw.hotjava.doc.DocumentFormatter;
import sunw.hotjava.tags.APPLET;
import sunw.hotjava.tags.TagAppletPanel;

public class AppletArrayObject implements Init {
    private DocumentFormatter formatter;
    private ObjectType parent;
    private ObjectType thisObject;
    private int appletIndex;

    public AppletArrayObject(DocumentFormatter formatter, ObjectType parent) {
	this.formatter = formatter;
	this.parent = parent;
    }

    public void init(ObjectType self) {
	this.thisObject = self;
	self._initialized_ = true;
	self._classname_ = "AppletArray";
	// With no formatter there is no document to count, so the object stays marked uninitialized.
	// addApplet calls init again while that flag is false.
	if (formatter == null) {
	    self._initialized_ = false;
	    return;
	}
	self._init_ = this;

	try {
	    Document doc = formatter.getDocument();

	    // The scan stops at the first null slot. length starts from this count; addApplet then
	    // sets it to the number of applets added.
	    int count = 0;
	    for (int i = 0; (i < doc.items.length) && (doc.items[i] != null);
		                                                           i++) {
	        if (doc.items[i] instanceof APPLET)
		    count++;
	    }
	    self.declare("length", new NumberType(count), PropertyAttributes.ReadOnly);
	}
	catch (JavaScriptException e) {
	    throw new RuntimeException(e.toString());
	}
    }

    // add appletpanel to this collection
    public boolean addApplet(APPLET applet) {
	if (thisObject != null && !thisObject._initialized_)
	    init(thisObject);

	AppletPanel appletpanel = (TagAppletPanel)formatter.getCorrectFormatter(
								applet.getIndex() << 12).getPanel(applet);

	// When no panel is found, the call returns false and leaves the index counter and length
	// unchanged.
	if (appletpanel == null)
	    return false;

	String name = applet.getAttributes().get("name");

	// the applet may not be loaded yet; register it once it is
	Applet a = appletpanel.getApplet();
	if (a == null) 
	    appletpanel.addAppletListener(new AppletLoadedListener(appletIndex, name));
	else
	    putApplet(a, appletIndex, name);

	// The index advances even while the applet is still loading, which reserves its slot. If the
	// first applet loads late and the second is already loaded, the second goes to slot 1 at once
	// and the first fills slot 0 when its event arrives.
	appletIndex++;
	try {
	    // length is read-only, so it is taken off and declared anew
	    thisObject.delete("length");
	    thisObject.declare("length", new NumberType(appletIndex), PropertyAttributes.ReadOnly);
	}
	catch (JavaScriptException e) {
	    throw new RuntimeException(e.toString());
	}
	return true;
    }

    /**
     * Captures the index and name when addApplet runs, so a late load lands in the slot that was
     * reserved for it.
     */
    private class AppletLoadedListener implements AppletListener {
	final int index;
	final String name;

	AppletLoadedListener(int index, String name) {
	    this.index = index;
	    this.name = name;
	}

	public void appletStateChanged(AppletEvent e) {
	    // 51236: applet loaded
	    if (e.getID() == 51236) {
		TagAppletPanel panel = (TagAppletPanel)e.getSource();
		Applet a = panel.getApplet();
		if (a != null)
		    putApplet(a, index, name);
	    }
	}
    }

    private void putApplet(Object a, int index, String name) {
	// Wraps the Java applet object with no declared static type so scripts can call it.
	a = NativeJavaObject.wrap(thisObject, a, null);
	if (name != null) {
	    thisObject.put(name, thisObject, a);
	    // The named applet is also set on the parent, so scripts can reach it by name there
	    // without going through this collection.
	    parent.put(name, thisObject, a);
	}
	thisObject.put(index, thisObject, a);
    }

    public void destroy(ObjectType self) {
	formatter = null;
	parent = null;
    }
}
