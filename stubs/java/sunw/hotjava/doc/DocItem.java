/* Stand-in for the browser host: one item of a parsed document. */
package sunw.hotjava.doc;

public class DocItem {
    int index;

    public int getIndex() {
        return index;
    }

    /** The number of following items that belong to this one. */
    public int getOffset() {
        return 0;
    }

    public TagItem getTag(Document doc) {
        return null;
    }

    public boolean isText() {
        return false;
    }

    public boolean isEnd() {
        return false;
    }

    public boolean visit(DocItemVisitor v) {
        return true;
    }
}
