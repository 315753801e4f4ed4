/*
 * Test-scope host: the system's package manager as far as app updates need it. The app is installed
 * signed with its release key (stubs/test/resources/update/release.p12, a stand-in for the maker's
 * key); signedBuild() signs a build of the app (v1, JAR signing) with it; and an archive's signers are
 * read with the JDK's JarFile, since Robolectric's package parser lacks the native zip code that
 * collects them.
 */
package com.h3c.zhdj.app.console;

import android.app.ApplicationPackageManager;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplicationPackageManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.zip.ZipFile;

import jdk.security.jarsigner.JarSigner;

import static org.robolectric.Shadows.shadowOf;

@Implements(ApplicationPackageManager.class)
public class HostPackages extends ShadowApplicationPackageManager {

    private static final char[] PASSWORD = "release".toCharArray();

    /** The installed app carries the release key's certificate, as the system records it. */
    static void installSigned() throws Exception {
        String name = RuntimeEnvironment.getApplication().getPackageName();
        X509Certificate cert = (X509Certificate) releaseKey().getCertificate("release");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(name).signatures = new Signature[]{new Signature(cert.getEncoded())};
    }

    /** The app's build (aapt's package of its manifest and resources), signed with the release key. */
    public static byte[] signedBuild() throws Exception {
        KeyStore store = releaseKey();
        CertificateFactory factory = CertificateFactory.getInstance("X.509");
        JarSigner signer = new JarSigner.Builder((PrivateKey) store.getKey("release", PASSWORD),
                factory.generateCertPath(Arrays.asList(store.getCertificateChain("release")))).build();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipFile build = new ZipFile("target/resources.apk")) {
            signer.sign(build, out);
        }
        return out.toByteArray();
    }

    private static KeyStore releaseKey() throws Exception {
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = HostPackages.class.getResourceAsStream("/update/release.p12")) {
            store.load(in, PASSWORD);
        }
        return store;
    }

    @Implementation
    @Override
    protected PackageInfo getPackageArchiveInfo(String path, int flags) {
        PackageInfo info = super.getPackageArchiveInfo(path, flags & ~PackageManager.GET_SIGNATURES);
        if (info != null && (flags & PackageManager.GET_SIGNATURES) != 0) {
            info.signatures = signers(new File(path));
        }
        return info;
    }

    /** The certificates that sign every entry of the archive, or null when it is not signed so. */
    private static Signature[] signers(File archive) {
        try (JarFile jar = new JarFile(archive, true)) {
            List<java.security.cert.Certificate> signers = null;
            byte[] buffer = new byte[8192];
            for (Enumeration<JarEntry> e = jar.entries(); e.hasMoreElements(); ) {
                JarEntry entry = e.nextElement();
                if (entry.isDirectory() || entry.getName().startsWith("META-INF/")) {
                    continue;
                }
                try (InputStream in = jar.getInputStream(entry)) {
                    while (in.read(buffer) != -1) {
                        // reading the entry verifies its digest
                    }
                }
                java.security.cert.Certificate[] certs = entry.getCertificates();
                List<java.security.cert.Certificate> these = certs == null
                        ? Collections.<java.security.cert.Certificate>emptyList() : Arrays.asList(certs);
                if (these.isEmpty() || (signers != null && !signers.equals(these))) {
                    return null;
                }
                signers = these;
            }
            if (signers == null) {
                return null;
            }
            List<Signature> signatures = new ArrayList<>();
            for (java.security.cert.Certificate cert : signers) {
                signatures.add(new Signature(cert.getEncoded()));
            }
            return signatures.toArray(new Signature[0]);
        } catch (Exception e) {
            return null;
        }
    }
}
