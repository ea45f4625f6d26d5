/* Stand-in for the browser host: a run of text. */
package sunw.hotjava.doc;

public class TextItem extends DocItem {
    private final String text;

    public TextItem(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public boolean isText() {
        return true;
    }
}
