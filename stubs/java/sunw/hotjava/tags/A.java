/* Stand-in for the browser host: an A tag (a link, or a named anchor). */
package sunw.hotjava.tags;

import java.net.URL;

import sunw.hotjava.doc.DocItemVisitor;
import sunw.hotjava.doc.TagItem;
import sunw.html.Attributes;

public class A extends TagItem {
    public A(Attributes atts) {
        super("a", atts, false);
    }

    public static String getDefaultActiveColor() {
        return "red";
    }

    public static String getDefaultOldColor() {
        return "purple";
    }

    public static String getDefaultNewColor() {
        return "blue";
    }

    public void setURL(URL url) {
        getAttributes().put("href", url.toExternalForm());
    }

    public boolean visit(DocItemVisitor v) {
        return v.visitATag(this);
    }
}
