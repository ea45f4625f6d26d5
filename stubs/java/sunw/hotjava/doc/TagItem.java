/* Stand-in for the browser host: a start tag (or, with end set, an end tag) of a document. */
package sunw.hotjava.doc;

import sunw.html.Attributes;
import sunw.html.Element;

public class TagItem extends DocItem {
    private final Element element;
    private final Attributes attributes;
    private final boolean end;
    Document document;

    public TagItem(String name, Attributes attributes, boolean end) {
        this.element = new Element(name);
        this.attributes = attributes == null ? new Attributes() : attributes;
        this.end = end;
    }

    public Element getElement() {
        return element;
    }

    public Attributes getAttributes() {
        return attributes;
    }

    public Object getAttribute(String name) {
        return attributes.get(name);
    }

    public TagItem getTag(Document doc) {
        return this;
    }

    public boolean isEnd() {
        return end;
    }

    /** The document holding this item. */
    public Document getDocument() {
        return document;
    }

    /** Items between this start tag and its end tag (an OPTION's text). */
    public int getOffset() {
        if (end || document == null) {
            return 0;
        }
        String name = element.getName();
        for (int i = index + 1; i < document.nitems; i++) {
            DocItem item = document.items[i];
            if (item instanceof TagItem && ((TagItem) item).getElement().getName().equals(name)
                || item instanceof TagItem && "select".equals(((TagItem) item).getElement().getName())) {
                return i - index - 1;
            }
        }
        return document.nitems - index - 1;
    }
}
