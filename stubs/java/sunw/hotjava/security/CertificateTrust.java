/* Stand-in for the browser host: the trust given to one site. */
package sunw.hotjava.security;

public class CertificateTrust {
    private final String key;
    private final int mode;

    public CertificateTrust(String key, int mode) {
        this.key = key;
        this.mode = mode;
    }

    /** The site's host name. */
    public String getKey() {
        return key;
    }

    public int getMode() {
        return mode;
    }
}
