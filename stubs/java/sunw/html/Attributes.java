/* Stand-in for the browser host: a tag's attributes, names in lower case, in document order. */
package sunw.html;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class Attributes {
    private final LinkedHashMap<String, String> map = new LinkedHashMap<>();

    public Attributes() {
    }

    public synchronized String get(String name) {
        return map.get(name.toLowerCase());
    }

    public synchronized void put(String name, String value) {
        map.put(name.toLowerCase(), value);
    }

    public synchronized int length() {
        return map.size();
    }

    public synchronized String getName(int i) {
        return new ArrayList<>(map.keySet()).get(i);
    }

    public synchronized String toString() {
        return map.toString();
    }
}
