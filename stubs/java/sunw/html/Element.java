/* Stand-in for the browser host: the element type of a tag. */
package sunw.html;

public class Element {
    private final String name;

    public Element(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
