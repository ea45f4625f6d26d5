/* Stand-in for the browser host: an AREA tag of an image map. */
package sunw.hotjava.tags;

import sunw.hotjava.doc.DocItemVisitor;
import sunw.hotjava.doc.TagItem;
import sunw.html.Attributes;

public class AREA extends TagItem {
    public AREA(Attributes atts) {
        super("area", atts, false);
    }

    public boolean visit(DocItemVisitor v) {
        return v.visitAREATag(this);
    }
}
