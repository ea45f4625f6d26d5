/*
 * Backs the script-visible Anchor object for one anchor tag in a formatted document. init makes
 * the wrapping ObjectType use this class as its property getter and sets its parent scope. get
 * answers "text" and "name" from the document's items and the tag's attributes. Every other field
 * reads as the undefined reference.
 */
package com.sun.javascript;

import org.mozilla.javascript.JavaScriptException;

import sunw.hotjava.doc.DocItem;
import sunw.hotjava.doc.Formatter;
import sunw.hotjava.doc.TagItem;
import sunw.hotjava.doc.TextItem;

public class AnchorObject implements Init, Get {
    private static final boolean debug = false;
    private Formatter formatter;	// runtime state
    private TagItem item;				// the Anchor
    private ObjectType parent;
    private ObjectType thisObject;
    public AnchorObject(Formatter formatter, TagItem item, ObjectType parent) {
	this.parent = parent;
        this.formatter = formatter;
        this.item = item;
    }
    public void init(ObjectType self) {
        self._initialized_ = true;
        self.setParentScope(parent);
        this.thisObject = self;
        self._get_ = this;
        self._classname_ = "Anchor";
    }
    public void destroy(ObjectType self) {
    }
    public ValueType get(ObjectType self, String field) 
		throws JavaScriptException {
        PrimitiveType pt =  UndefinedType.undefinedReference;
        // The text is taken from the item right after the anchor tag in the document's item array.
        // For an anchor at index 7 whose item 8 is a TextItem with text "Top", text is "Top". If
        // item 8 is any other kind of item, text is "".
        if (field.equals("text")) {
            int index = item.getIndex();
            DocItem next = formatter.getDocument().items[index + 1];
            if (next instanceof TextItem) {
                pt = new StringType(((TextItem) next).getText());
            } else {
                pt = new StringType("");
            }
        } else if (field.equals("name")) {
            pt = new StringType(item.getAttributes().get("name"));
        }
        return pt;
    }
}
