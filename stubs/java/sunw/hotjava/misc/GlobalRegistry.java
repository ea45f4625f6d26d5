/* Stand-in for the browser host: the browser's shared services; its cookie jar is kept in memory. */
package sunw.hotjava.misc;

import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Vector;

import sunw.hotjava.bean.CookieJarInterface;

public class GlobalRegistry {
    private static final CookieJarInterface cookiesManager = new CookieJar();

    public static CookieJarInterface getCookiesManager() {
        return cookiesManager;
    }

    static class CookieJar implements CookieJarInterface {
        private final Vector<HttpCookie> cookies = new Vector<>();

        public synchronized HttpCookie[] getCookiesForURL(URL url) {
            Vector<HttpCookie> found = new Vector<>();
            String host = url.getHost().toLowerCase();
            String path = url.getPath().isEmpty() ? "/" : url.getPath();
            for (HttpCookie c : cookies) {
                String d = c.getDomain();
                if (!c.isExpired() && (host.equals(d) || host.endsWith("." + d))
                    && path.startsWith(c.getPath())) {
                    found.addElement(c);
                }
            }
            return found.toArray(new HttpCookie[0]);
        }

        public synchronized void addToCookieJar(String text, URL url) {
            String[] parts = text.split(";");
            int eq = parts[0].indexOf('=');
            if (eq < 0) {
                return;
            }
            String name = parts[0].substring(0, eq).trim();
            String value = parts[0].substring(eq + 1).trim();
            String domain = url.getHost().toLowerCase();
            String path = url.getPath();
            path = path.lastIndexOf('/') > 0 ? path.substring(0, path.lastIndexOf('/')) : "/";
            Date expires = null;
            for (int i = 1; i < parts.length; i++) {
                String[] av = parts[i].split("=", 2);
                String key = av[0].trim().toLowerCase();
                String v = av.length > 1 ? av[1].trim() : "";
                if (key.equals("domain")) {
                    domain = (v.startsWith(".") ? v.substring(1) : v).toLowerCase();
                } else if (key.equals("path")) {
                    path = v;
                } else if (key.equals("expires")) {
                    expires = parseDate(v);
                }
            }
            String host = url.getHost().toLowerCase();
            if (!host.equals(domain) && !host.endsWith("." + domain)) {
                return;
            }
            for (int i = cookies.size() - 1; i >= 0; i--) {
                HttpCookie c = cookies.elementAt(i);
                if (c.getName().equals(name) && c.getDomain().equals(domain) && c.getPath().equals(path)) {
                    cookies.removeElementAt(i);
                }
            }
            HttpCookie cookie = new HttpCookie(name, value, domain, path, expires);
            if (!cookie.isExpired()) {
                cookies.addElement(cookie);
            }
        }

        private static Date parseDate(String s) {
            String[] formats = {"EEE, dd-MMM-yyyy HH:mm:ss zzz", "EEE, dd MMM yyyy HH:mm:ss zzz"};
            for (String f : formats) {
                try {
                    return new SimpleDateFormat(f, Locale.US).parse(s);
                } catch (ParseException e) {
                }
            }
            return null;
        }
    }
}
