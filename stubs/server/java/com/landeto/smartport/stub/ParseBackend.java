/*
 * Part of the stand-in backend (test code, not the app): it brings up the app's Parse backend, the
 * real npm parse-server of stubs/parse (`npm ci` there first), on a throw-away PostgreSQL cluster in
 * a temp folder of its own, both on loopback (parse-server on 127.0.0.1:1337, where the app's
 * parse_server_url points); seeds it from stubs/parse/seed.json and stops both (and removes the
 * cluster) when the JVM ends. parse-server's log goes to target/parse.
 * PostgreSQL refuses to run as root: as root its programs run as the `postgres` user, from the temp
 * folder handed to it, since the checkout may lie in a folder that `postgres` cannot enter.
 */
package com.landeto.smartport.stub;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.Proxy;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class ParseBackend {
    public static final String URL = "http://127.0.0.1:1337/parse";
    private static boolean started;
    /** The throw-away cluster's folder, where the PostgreSQL programs run. */
    private static File pgDir;

    private ParseBackend() {
    }

    /** Starts once per JVM (later calls do nothing). */
    static synchronized void start() {
        if (started) {
            return;
        }
        started = true;
        File parse = new File("stubs/parse").getAbsoluteFile();
        if (!new File(parse, "node_modules/parse-server").isDirectory()) {
            throw new IllegalStateException("parse-server is not installed: run `npm ci` in " + parse);
        }
        File dir = new File("target/parse").getAbsoluteFile();
        try {
            run(null, "rm", "-rf", dir.getPath());
            dir.mkdirs();
            pgDir = Files.createTempDirectory("smartport-pg").toFile();
            File pg = new File(pgDir, "data");
            boolean root = "root".equals(System.getProperty("user.name"));
            if (root) {
                run(null, "chown", "postgres", pgDir.getPath());
            }
            int pgPort;
            try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
                pgPort = s.getLocalPort();
            }
            run(root, pgBin("initdb"), "-D", pg.getPath(), "-A", "trust", "-U", "postgres", "-E", "UTF8",
                    "--locale=C", "-N");
            run(root, pgBin("pg_ctl"), "-D", pg.getPath(), "-w", "-l", new File(pgDir, "pg.log").getPath(),
                    "-o", "-p " + pgPort + " -c listen_addresses=127.0.0.1 -k ''", "start");
            ProcessBuilder pb = new ProcessBuilder("node", new File(parse, "server.js").getPath())
                    .directory(dir).redirectErrorStream(true)
                    .redirectOutput(new File(dir, "server.log"));
            pb.environment().put("PARSE_DB", "postgres://postgres@127.0.0.1:" + pgPort + "/postgres");
            Process node = pb.start();
            Runtime.getRuntime().addShutdownHook(new Thread(() -> {
                node.destroy();
                try {
                    run(root, pgBin("pg_ctl"), "-D", pg.getPath(), "-m", "immediate", "stop");
                    run(null, "rm", "-rf", pgDir.getPath());
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }));
            for (int i = 0; !health(); i++) {
                if (!node.isAlive() || i > 600) {
                    throw new IOException("parse-server did not start, see " + dir + "/server.log");
                }
                Thread.sleep(100);
            }
            run(null, "node", new File(parse, "seed.js").getPath(), URL);
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException("Parse backend: " + e.getMessage(), e);
        }
    }

    /** GET of a path under /parse with the master key (e.g. "/installations"), parsed. */
    public static JsonElement get(String path) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(URL + path).openConnection(Proxy.NO_PROXY);
            c.setRequestProperty("X-Parse-Application-Id", "smartport");
            c.setRequestProperty("X-Parse-Master-Key", "smartport-master");
            try (InputStreamReader r = new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8)) {
                return JsonParser.parseReader(r);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean health() {
        try {
            return get("/health").getAsJsonObject().get("status").getAsString().equals("ok");
        } catch (RuntimeException e) {
            return false;
        }
    }

    /** Debian keeps the PostgreSQL programs off the PATH, in /usr/lib/postgresql/<version>/bin. */
    private static String pgBin(String name) {
        String[] versions = new File("/usr/lib/postgresql").list();
        if (versions == null || versions.length == 0) {
            return name;
        }
        Arrays.sort(versions, (a, b) -> Double.compare(Double.parseDouble(b), Double.parseDouble(a)));
        return "/usr/lib/postgresql/" + versions[0] + "/bin/" + name;
    }

    /** Runs a command to its end (as user postgres when asPostgres), failing on a non-zero exit. */
    private static void run(Boolean asPostgres, String... cmd) throws IOException {
        List<String> c = new ArrayList<>();
        if (Boolean.TRUE.equals(asPostgres)) {
            c.addAll(Arrays.asList("runuser", "-u", "postgres", "--"));
        }
        c.addAll(Arrays.asList(cmd));
        Process p = new ProcessBuilder(c).directory(asPostgres == null ? null : pgDir).redirectErrorStream(true).start();
        String out = new String(readFully(p), StandardCharsets.UTF_8);
        try {
            if (p.waitFor() != 0) {
                throw new IOException(String.join(" ", c) + " failed: " + out);
            }
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
    }

    private static byte[] readFully(Process p) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = p.getInputStream().read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
