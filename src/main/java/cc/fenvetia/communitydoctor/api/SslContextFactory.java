/*
 * Builds the TLS context for HTTPS: a caller opens the bundled certificate with openCertificate()
 * and passes the stream, possibly null, to createSslContext, which consumes and closes it.
 */
package cc.fenvetia.communitydoctor.api;

import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * HTTPS 的 SSLContext：有随应用打包的服务器证书（类路径 /server.cer）时只信任它，否则用系统默认
 */
public class SslContextFactory {

    /** 打包的证书，没有时为 null */
    public static InputStream openCertificate() {
        return SslContextFactory.class.getResourceAsStream("/server.cer");
    }

    public static SSLContext createSslContext(InputStream certificate) throws Exception {
        if (certificate == null) {
            return SSLContext.getDefault();
        }
        KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
        // Loading from a null stream creates an empty key store, so the one entry added below is
        // the only trusted certificate.
        keyStore.load(null, null);
        try {
            keyStore.setCertificateEntry("server",
                    CertificateFactory.getInstance("X.509").generateCertificate(certificate));
        } finally {
            // Closed even when parsing fails, so the stream cannot be reused after this call.
            certificate.close();
        }
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        factory.init(keyStore);
        SSLContext context = SSLContext.getInstance("TLS");
        // No key managers are given, so no client certificate is offered.
        context.init(null, factory.getTrustManagers(), null);
        return context;
    }
}
