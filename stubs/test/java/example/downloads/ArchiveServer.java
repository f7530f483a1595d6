// Stand-in for the archive host downloads.example, which can't be reached here: a local HTTPS server that serves
// archive.zip, zipped at its start from the sample packs in stubs/archive. It listens as a proxy on the port that
// the JVM's https.proxyPort names, so HTTPS to downloads.example tunnels to it, and it answers with the key that the
// build makes for downloads.example, the one javax.net.ssl.trustStore names.
package example.downloads;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public final class ArchiveServer implements AutoCloseable {

    private final byte[] archive;
    private final SSLSocketFactory tls;
    private final ServerSocket proxy;

    public ArchiveServer() throws IOException, GeneralSecurityException {
        archive = zip(Paths.get("stubs", "archive"));
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            keys.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keyManagers.getKeyManagers(), null, null);
        tls = context.getSocketFactory();
        proxy = new ServerSocket(Integer.getInteger("https.proxyPort"), 50, InetAddress.getLoopbackAddress());
        Thread thread = new Thread(this::serve);
        thread.setDaemon(true);
        thread.start();
    }

    private void serve() {
        while (!proxy.isClosed()) {
            try (Socket client = proxy.accept()) {
                // A CONNECT for any other host or port is closed without a reply, unlike a real
                // proxy, which would open the tunnel; only downloads.example:443 reaches the
                // archive.
                if (!head(client.getInputStream()).startsWith("CONNECT downloads.example:443 ")) {
                    continue;
                }
                client.getOutputStream().write(ascii("HTTP/1.1 200 Connection established\r\n\r\n"));
                try (SSLSocket secure = (SSLSocket) tls.createSocket(client, null, client.getPort(), false)) {
                    secure.setUseClientMode(false);
                    boolean found = head(secure.getInputStream()).startsWith("GET /archive.zip ");
                    OutputStream out = secure.getOutputStream();
                    out.write(ascii((found ? "HTTP/1.1 200 OK" : "HTTP/1.1 404 Not Found") + "\r\nContent-Length: "
                            + (found ? archive.length : 0) + "\r\nConnection: close\r\n\r\n"));
                    if (found) {
                        out.write(archive);
                    }
                    out.flush();
                }
            } catch (IOException e) {
                // closed, or the client went away
            }
        }
    }

    /** Reads a request's line and headers. */
    private static String head(InputStream in) throws IOException {
        StringBuilder head = new StringBuilder();
        for (int c; head.indexOf("\r\n\r\n") < 0 && (c = in.read()) != -1; ) {
            head.append((char) c);
        }
        return head.toString();
    }

    private static byte[] ascii(String text) {
        return text.getBytes(StandardCharsets.US_ASCII);
    }

    private static byte[] zip(Path root) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes); Stream<Path> walk = Files.walk(root)) {
            List<Path> files = walk.filter(Files::isRegularFile).sorted().collect(Collectors.toList());
            for (Path file : files) {
                zip.putNextEntry(new ZipEntry(root.relativize(file).toString().replace(File.separatorChar, '/')));
                zip.write(Files.readAllBytes(file));
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    @Override
    public void close() throws IOException {
        proxy.close();
    }
}
