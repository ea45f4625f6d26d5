/* Stand-in for the browser host: a TEXTAREA tag; its initial text follows it. */
package sunw.hotjava.forms;

import sunw.hotjava.doc.DocItemVisitor;
import sunw.hotjava.doc.TagItem;
import sunw.html.Attributes;

public class TEXTAREA extends TagItem {
    public TEXTAREA(Attributes atts) {
        super("textarea", atts, false);
    }

    public boolean visit(DocItemVisitor v) {
        return v.visitTEXTAREATag(this);
    }

    /** The enclosing FORM, or null outside a form. */
    public FORM getFormParent() {
        return FORM.formOf(this);
    }
}
