// Stand-in for the mod's web data servers (api.syrebex.net, api.github.com, github.com): HTTPS on this machine, answered from a data folder.
package standin.web;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.Comparator;
import java.util.HexFormat;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

// GET https://<host>/<path> answers the file <data>/<host>/<path> (404 if missing); a file <data>/<host>/<path>.status
// holding a code makes it answer that code instead. A GitHub repository is the folder <data>/github/<owner>/<repo>:
// api.github.com/repos/<owner>/<repo>/commits/main answers {"sha": sha(folder)}, and
// github.com/<owner>/<repo>/archive/<sha>.zip answers the folder zipped under <repo>-<sha>/ (404 for another sha).
public final class WebServer implements AutoCloseable {
    static final String PASSWORD = "standin";
    private static final Pattern COMMIT = Pattern.compile("/repos/([^/]+)/([^/]+)/commits/main");
    private static final Pattern ARCHIVE = Pattern.compile("/([^/]+)/([^/]+)/archive/([0-9a-f]{40})\\.zip");
    private final Path data;
    private final HttpsServer server;

    private WebServer(Path data, int port) throws Exception {
        this.data = data.toAbsolutePath().normalize();
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(KeyStore.getInstance(keyStore().toFile(), PASSWORD.toCharArray()), PASSWORD.toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keys.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.setExecutor(Executors.newVirtualThreadPerTaskExecutor());
        server.createContext("/", this::handle);
        server.start();
    }

    /** Serves the data folder on 127.0.0.1:port until closed. */
    public static WebServer start(Path data, int port) throws Exception { return new WebServer(data, port); }

    @Override public void close() { server.stop(0); }

    public static void main(String[] args) throws Exception {
        if (args.length < 1) { System.err.println("usage: standin.web.WebServer <data folder> [port, default 443]"); System.exit(2); }
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 443;
        start(Path.of(args[0]), port);
        System.out.println("Web stand-in on https://127.0.0.1:" + port + " serving " + Path.of(args[0]).toAbsolutePath()
                + "; clients: -Dstandin.web=on" + (System.getProperty("standin.web.keystore") == null ? "" : " -Dstandin.web.keystore=" + keyStore()));
    }

    /** The PKCS12 key store the server uses and clients trust; made once with the JDK's keytool (-Dstandin.web.keystore, default <tmpdir>/standin-web.p12). */
    public static synchronized Path keyStore() throws IOException, InterruptedException {
        Path file = Path.of(System.getProperty("standin.web.keystore", System.getProperty("java.io.tmpdir") + "/standin-web.p12")).toAbsolutePath();
        if (Files.isRegularFile(file)) return file;
        Files.createDirectories(file.getParent());
        Path temp = file.resolveSibling(file.getFileName() + "." + ProcessHandle.current().pid());
        Process keytool = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(), "-genkeypair",
                "-keystore", temp.toString(), "-storetype", "PKCS12", "-storepass", PASSWORD, "-alias", "standin-web", "-keyalg", "EC",
                "-dname", "CN=standin-web", "-validity", "3650", "-ext", "SAN=dns:api.syrebex.net,dns:api.github.com,dns:github.com")
                .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        if (keytool.waitFor() != 0) throw new IOException("keytool could not create " + file);
        Files.move(temp, file, StandardCopyOption.ATOMIC_MOVE);
        return file;
    }

    /** For clients (the agent calls it under -Dstandin.web): trust the key store's certificate, unless a trust store is named. */
    public static void trust() throws IOException, InterruptedException {
        if (System.getProperty("javax.net.ssl.trustStore") != null) return;
        System.setProperty("javax.net.ssl.trustStore", keyStore().toString());
        System.setProperty("javax.net.ssl.trustStorePassword", PASSWORD);
    }

    /** The commit hash of a repository folder: SHA-1 over each file's path, size and bytes, in path order. */
    public static String sha(Path repo) throws IOException {
        // Not a git commit hash: GitHub's sha is the SHA-1 of a commit object, so it will not
        // match one GitHub gives for the same files.
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            for (Path file : files(repo)) {
                byte[] bytes = Files.readAllBytes(file);
                digest.update((name(repo, file) + "\n" + bytes.length + "\n").getBytes(StandardCharsets.UTF_8));
                digest.update(bytes);
            }
            return HexFormat.of().formatHex(digest.digest());
        } catch (java.security.NoSuchAlgorithmException e) { throw new IOException(e); }
    }

    private void handle(HttpExchange exchange) throws IOException {
        try (exchange) {
            String host = String.valueOf(exchange.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "").toLowerCase(Locale.ROOT);
            String path = exchange.getRequestURI().getPath();
            Path status = local(host + path + ".status"), file = local(host + path);
            if (status != null && Files.isRegularFile(status)) { exchange.sendResponseHeaders(Integer.parseInt(Files.readString(status).trim()), -1); return; }
            Matcher commit = COMMIT.matcher(path), archive = ARCHIVE.matcher(path);
            byte[] body = null;
            // Answers only a sha field, unlike GitHub's commits endpoint, which returns the whole
            // commit with its author, message, tree, parents and files.
            if (host.equals("api.github.com") && commit.matches()) {
                Path repo = repo(commit);
                if (repo != null) body = ("{\"sha\":\"" + sha(repo) + "\"}").getBytes(StandardCharsets.UTF_8);
            } else if (host.equals("github.com") && archive.matches()) {
                Path repo = repo(archive);
                if (repo != null && sha(repo).equals(archive.group(3))) body = zip(repo, archive.group(2) + "-" + archive.group(3) + "/");
            } else if (file != null && Files.isRegularFile(file)) body = Files.readAllBytes(file);
            if (body == null) { exchange.sendResponseHeaders(404, -1); return; }
            exchange.getResponseHeaders().set("Content-Type", path.endsWith(".zip") ? "application/zip" : "application/json");
            exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
            exchange.getResponseBody().write(body);
        }
    }

    /** A path below the data folder, or null if the request would leave it. */
    private Path local(String relative) {
        Path path = data.resolve(relative).normalize();
        return path.startsWith(data) ? path : null;
    }

    private Path repo(Matcher match) {
        Path repo = local("github/" + match.group(1) + "/" + match.group(2));
        return repo != null && Files.isDirectory(repo) ? repo : null;
    }

    private static byte[] zip(Path repo, String top) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            // Writes file entries only; archives from GitHub also hold an entry for each folder.
            for (Path file : files(repo)) { zip.putNextEntry(new ZipEntry(top + name(repo, file))); zip.write(Files.readAllBytes(file)); }
        }
        return bytes.toByteArray();
    }

    private static List<Path> files(Path repo) throws IOException {
        try (Stream<Path> walk = Files.walk(repo)) {
            return walk.filter(Files::isRegularFile).sorted(Comparator.comparing(file -> name(repo, file))).toList();
        }
    }

    private static String name(Path repo, Path file) { return repo.relativize(file).toString().replace(File.separatorChar, '/'); }
}
