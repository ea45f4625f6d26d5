/* Stand-in for the browser host: a FRAMESET: its frames and nested framesets, in order. */
package sunw.hotjava.tags;

import java.awt.Component;
import java.awt.Container;
import java.awt.GridLayout;

public class FrameSetPanel extends Container {
    public FrameSetPanel() {
        setLayout(new GridLayout(1, 0));
    }

    public Component[] getFrameList() {
        return getComponents();
    }
}
