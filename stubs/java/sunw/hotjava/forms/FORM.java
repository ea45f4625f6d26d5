/* Stand-in for the browser host: a FORM start tag; it knows its controls and its FormListeners. */
package sunw.hotjava.forms;

import java.util.Enumeration;
import java.util.Vector;

import sunw.hotjava.doc.DocItem;
import sunw.hotjava.doc.DocItemVisitor;
import sunw.hotjava.doc.Document;
import sunw.hotjava.doc.TagItem;
import sunw.html.Attributes;

public class FORM extends TagItem {
    private final Vector<FormListener> listeners = new Vector<>();

    public FORM(Attributes atts) {
        super("form", atts, false);
    }

    public boolean visit(DocItemVisitor v) {
        return v.visitFORMTag(this);
    }

    public void addFormListener(FormListener l) {
        if (!listeners.contains(l)) {
            listeners.addElement(l);
        }
    }

    public void removeFormListener(FormListener l) {
        listeners.removeElement(l);
    }

    /**
     * The form's controls (INPUT, SELECT and TEXTAREA items), in document order: those after this
     * tag and before its end tag or the next form, i.e. those whose getFormParent() is this form.
     */
    public Enumeration<TagItem> getFormElements() {
        Vector<TagItem> elements = new Vector<>();
        Document doc = getDocument();
        if (doc != null) {
            DocItem[] items;
            int n;
            synchronized (doc) {
                items = doc.items;
                n = doc.nitems;
            }
            for (int i = getIndex() + 1; i < n; i++) {
                DocItem item = items[i];
                if (item instanceof FORM || isFormEnd(item)) {
                    break;
                }
                if (item instanceof INPUT || item instanceof SELECT || item instanceof TEXTAREA) {
                    elements.addElement((TagItem) item);
                }
            }
        }
        return elements.elements();
    }

    /** Tells the listeners the form is to be submitted; false if one cancelled it. */
    boolean fireSubmit(Object source) {
        FormEvent e = new FormEvent(source, this);
        Vector<FormListener> copy = new Vector<>(listeners);
        for (FormListener l : copy) {
            l.submitEvent(e);
            if (e.isCancelled()) {
                return false;
            }
        }
        return true;
    }

    /** Tells the listeners the form is to be reset; false if one cancelled it. */
    boolean fireReset(Object source) {
        FormEvent e = new FormEvent(source, this);
        Vector<FormListener> copy = new Vector<>(listeners);
        for (FormListener l : copy) {
            l.resetEvent(e);
            if (e.isCancelled()) {
                return false;
            }
        }
        return true;
    }

    /** The FORM enclosing an item: the nearest FORM before it, unless a form end tag comes first. */
    static FORM formOf(TagItem item) {
        Document doc = item.getDocument();
        if (doc == null) {
            return null;
        }
        DocItem[] items;
        synchronized (doc) {
            items = doc.items;
        }
        for (int i = item.getIndex() - 1; i >= 0; i--) {
            if (items[i] instanceof FORM) {
                return (FORM) items[i];
            }
            if (isFormEnd(items[i])) {
                return null;
            }
        }
        return null;
    }

    private static boolean isFormEnd(DocItem item) {
        return item instanceof TagItem && item.isEnd()
            && "form".equals(((TagItem) item).getElement().getName());
    }
}
