/* Stand-in for the browser host: the sites trusted (or not) for this session; none unless the host adds some. */
package sunw.hotjava.security;

import java.util.Vector;

public class TrustManager {
    private static final TrustManager trustManager = new TrustManager();
    private final Vector<CertificateTrust> sessionSites = new Vector<>();

    public static TrustManager getTrustManager() {
        return trustManager;
    }

    public CertificateTrust[] getSessionSites() {
        return sessionSites.toArray(new CertificateTrust[0]);
    }

    public void addSessionSite(CertificateTrust site) {
        sessionSites.addElement(site);
    }

    public void removeSessionSite(CertificateTrust site) {
        sessionSites.removeElement(site);
    }
}
