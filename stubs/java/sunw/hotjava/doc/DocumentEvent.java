/* Stand-in for the browser host: the pointer moved (1001), clicked (1034), pressed (1035) or released (1036) over an item. */
package sunw.hotjava.doc;

import java.util.EventObject;

import sunw.hotjava.tags.A;
import sunw.hotjava.tags.AREA;

public class DocumentEvent extends EventObject {
    private final int id;
    private final DocItem item;
    private final int clickCount;
    private boolean cancelled;

    public DocumentEvent(Formatter source, int id, DocItem item, int clickCount) {
        super(source);
        this.id = id;
        this.item = item;
        this.clickCount = clickCount;
    }

    public int getID() {
        return id;
    }

    /** The item under the pointer, null over none. */
    public Object getArgument() {
        return item;
    }

    /** The link (A or AREA) the item stands in, else the item itself. */
    public DocItem getDocItemSource() {
        if (item == null || item instanceof A || item instanceof AREA) {
            return item;
        }
        Document doc = ((Formatter) getSource()).getDocument();
        for (int i = item.getIndex() - 1; i >= 0; i--) {
            DocItem it = doc.items[i];
            if (it instanceof A || it instanceof AREA) {
                return it;
            }
            if (it instanceof TagItem && ((TagItem) it).isEnd()
                && "a".equals(((TagItem) it).getElement().getName())) {
                break;
            }
        }
        return item;
    }

    public int getClickCount() {
        return clickCount;
    }

    public void setEventCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    public boolean isEventCancelled() {
        return cancelled;
    }
}
