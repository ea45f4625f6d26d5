/* Stand-in for the browser host: one cookie as the cookie jar keeps it. */
package sunw.hotjava.misc;

import java.util.Date;

public class HttpCookie {
    private final String name;
    private final String value;
    private final String domain;
    private final String path;
    private final Date expires;

    public HttpCookie(String name, String value, String domain, String path, Date expires) {
        this.name = name;
        this.value = value;
        this.domain = domain;
        this.path = path;
        this.expires = expires;
    }

    public String getName() {
        return name;
    }

    public String getNameValue() {
        return name + "=" + value;
    }

    public String getDomain() {
        return domain;
    }

    public String getPath() {
        return path;
    }

    public boolean isExpired() {
        return expires != null && expires.before(new Date());
    }
}
