/* Stand-in for the browser host: an OPTION tag of a SELECT. */
package sunw.hotjava.forms;

import sunw.hotjava.doc.DocItemVisitor;
import sunw.hotjava.doc.TagItem;
import sunw.html.Attributes;

public class OPTION extends TagItem {
    public OPTION(Attributes atts) {
        super("option", atts, false);
    }

    public boolean visit(DocItemVisitor v) {
        return v.visitOPTIONTag(this);
    }

    /** The FORM enclosing its SELECT, or null outside a form. */
    public FORM getFormParent() {
        return FORM.formOf(this);
    }
}
