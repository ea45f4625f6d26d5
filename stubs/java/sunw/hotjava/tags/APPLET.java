/* Stand-in for the browser host: an APPLET tag. */
package sunw.hotjava.tags;

import sunw.hotjava.doc.DocItemVisitor;
import sunw.hotjava.doc.TagItem;
import sunw.html.Attributes;

public class APPLET extends TagItem {
    public APPLET(Attributes atts) {
        super("applet", atts, false);
    }

    public boolean visit(DocItemVisitor v) {
        return v.visitAPPLETTag(this);
    }
}
