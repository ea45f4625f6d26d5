/* Stand-in for the browser host: a one-line list of items with one selected; the host makes none. */
package sunw.hotjava.forms;

import java.awt.AWTEventMulticaster;
import java.awt.Component;
import java.awt.event.ItemListener;
import java.util.Vector;

public class ComboBox extends Component {
    private final Vector<String> items = new Vector<>();
    private int selectedIndex = -1;
    private ItemListener itemListener;

    public synchronized int getItemCount() {
        return items.size();
    }

    public synchronized String getItem(int index) {
        return items.elementAt(index);
    }

    /** The selected item's index, -1 when there is none. */
    public synchronized int getSelectedIndex() {
        return selectedIndex;
    }

    /** Selects an item; like Choice.select, no ItemEvent is sent. */
    public synchronized void select(int index) {
        if (index < 0 || index >= items.size()) {
            throw new IllegalArgumentException("index " + index + " out of range");
        }
        selectedIndex = index;
    }

    public synchronized void addItemListener(ItemListener l) {
        itemListener = AWTEventMulticaster.add(itemListener, l);
    }

    public synchronized void removeItemListener(ItemListener l) {
        itemListener = AWTEventMulticaster.remove(itemListener, l);
    }
}
