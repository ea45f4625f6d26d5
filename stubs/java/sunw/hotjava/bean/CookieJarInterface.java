/* Stand-in for the browser host: the browser's cookies. */
package sunw.hotjava.bean;

import java.net.URL;

import sunw.hotjava.misc.HttpCookie;

public interface CookieJarInterface {
    /** The cookies sent with a request for url. */
    HttpCookie[] getCookiesForURL(URL url);

    /** Keeps a cookie set for url: "name=value; path=...; domain=...; expires=...". */
    void addToCookieJar(String cookie, URL url);
}
