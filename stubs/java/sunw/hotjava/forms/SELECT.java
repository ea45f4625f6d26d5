/* Stand-in for the browser host: a SELECT tag; its OPTION items follow it. */
package sunw.hotjava.forms;

import sunw.hotjava.doc.DocItemVisitor;
import sunw.hotjava.doc.TagItem;
import sunw.html.Attributes;

public class SELECT extends TagItem {
    public SELECT(Attributes atts) {
        super("select", atts, false);
    }

    public boolean visit(DocItemVisitor v) {
        return v.visitSELECTTag(this);
    }

    /** The enclosing FORM, or null outside a form. */
    public FORM getFormParent() {
        return FORM.formOf(this);
    }
}
