/* Stand-in for the browser host: an INPUT tag (a form control). */
package sunw.hotjava.forms;

import sunw.hotjava.doc.DocItemVisitor;
import sunw.hotjava.doc.TagItem;
import sunw.html.Attributes;

public class INPUT extends TagItem {
    public INPUT(Attributes atts) {
        super("input", atts, false);
    }

    public boolean visit(DocItemVisitor v) {
        return v.visitINPUTTag(this);
    }

    /** The enclosing FORM, or null outside a form. */
    public FORM getFormParent() {
        return FORM.formOf(this);
    }
}
