/*
 * A stand-in for the firmware server (not the real one; that server cannot be had). It answers the
 * three calls that ui/activity/FileChooseWebActivity makes, under the context path /tbbmanager2/,
 * computing every answer from a data folder:
 *
 *   <data>/<equipmentTypeId>/<packageId>-<package name>/<firmware file>
 *   <data>/<equipmentTypeId>/<packageId>-<package name>/<firmware file>.properties
 *
 * Each .properties file describes the firmware file beside it (same name without ".properties"):
 * deviceTypeName, firmwareName, firmwareId, firmwareVersion, mark (text), mcuNum, asFlag (numbers).
 * fileMd is the MD5 of the file (the app saves the download under that name, so a changed file is
 * fetched again) and fileId is the file's path under <data> in URL-safe Base64.
 *
 *   POST firmwarePackage/listByEquipmentTypeId  (form equipmentTypeId)
 *        {"success":true,"firmwarePackageArray":[{"id":"1","name":"..."}]}
 *   POST firmwarePackage/getById                (form firmwarePackageId)
 *        {"success":true,"firmwarePackage":{"id":"1","name":"...","firmwareArray":[{...}]}}
 *   GET  firmware/dowonloadFirmware/<fileId>    the file's bytes
 *
 * Run (JDK 17, no dependencies): java stubs/server/FirmwareServer.java <data folder> <port> [bind address]
 * (port 0 takes a free one; the address is printed; the bind address defaults to 127.0.0.1).
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class FirmwareServer {

    private static final String CONTEXT = "/tbbmanager2/";
    private static Path root;

    public static void main(String[] args) throws IOException {
        root = Paths.get(args[0]).toAbsolutePath().normalize();
        String host = args.length > 2 ? args[2] : "127.0.0.1";
        HttpServer server = HttpServer.create(new InetSocketAddress(host, Integer.parseInt(args[1])), 0);
        server.createContext(CONTEXT, FirmwareServer::handle);
        server.start();
        System.out.println("Firmware server at http://" + host + ":" + server.getAddress().getPort() + CONTEXT
                + " serving " + root);
    }

    private static void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring(CONTEXT.length());
        System.out.println(ex.getRequestMethod() + " " + CONTEXT + path);
        boolean post = "POST".equals(ex.getRequestMethod());
        try {
            if (post && path.equals("firmwarePackage/listByEquipmentTypeId")) {
                String type = form(ex).get("equipmentTypeId");
                List<String> packages = new ArrayList<>();
                for (Path dir : list(root)) {
                    for (Path pkg : list(dir)) {
                        if (dir.getFileName().toString().equals(type) && Files.isDirectory(pkg)) {
                            packages.add(packageJson(pkg, null));
                        }
                    }
                }
                send(ex, 200, "{\"success\":true,\"firmwarePackageArray\":[" + String.join(",", packages) + "]}");
            } else if (post && path.equals("firmwarePackage/getById")) {
                String id = form(ex).get("firmwarePackageId");
                Path pkg = null;
                for (Path dir : list(root)) {
                    for (Path p : list(dir)) {
                        pkg = p.getFileName().toString().startsWith(id + "-") && Files.isDirectory(p) ? p : pkg;
                    }
                }
                if (pkg == null) {
                    send(ex, 200, "{\"success\":false,\"msg\":" + q("no firmware package " + id) + "}");
                    return;
                }
                List<String> firmware = new ArrayList<>();
                for (Path props : list(pkg)) {
                    if (props.toString().endsWith(".properties")) {
                        firmware.add(firmwareJson(props));
                    }
                }
                send(ex, 200, "{\"success\":true,\"firmwarePackage\":"
                        + packageJson(pkg, String.join(",", firmware)) + "}");
            } else if (path.startsWith("firmware/dowonloadFirmware/")) {
                Path file = fileOf(path.substring("firmware/dowonloadFirmware/".length()));
                if (file == null) {
                    send(ex, 404, "no such firmware file");
                    return;
                }
                ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
                ex.sendResponseHeaders(200, Files.size(file));
                try (OutputStream out = ex.getResponseBody()) {
                    Files.copy(file, out);
                }
            } else {
                send(ex, 404, "unknown call " + ex.getRequestMethod() + " " + path);
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, String.valueOf(e));
        }
    }

    /** The entries of dir, sorted; none when dir is not a folder. */
    private static List<Path> list(Path dir) throws IOException {
        if (!Files.isDirectory(dir)) {
            return List.of();
        }
        try (Stream<Path> s = Files.list(dir)) {
            return s.sorted().collect(Collectors.toList());
        }
    }

    /** {"id","name"} of a <id>-<name> folder, with its firmwareArray when firmware is not null. */
    private static String packageJson(Path pkg, String firmware) {
        String folder = pkg.getFileName().toString();
        int dash = folder.indexOf('-');
        return "{\"id\":" + q(folder.substring(0, dash)) + ",\"name\":" + q(folder.substring(dash + 1))
                + (firmware == null ? "" : ",\"firmwareArray\":[" + firmware + "]") + "}";
    }

    private static String firmwareJson(Path props) throws Exception {
        Properties p = new Properties();
        try (Reader r = Files.newBufferedReader(props, StandardCharsets.UTF_8)) {
            p.load(r);
        }
        String name = props.getFileName().toString();
        Path file = props.resolveSibling(name.substring(0, name.length() - ".properties".length()));
        StringBuilder sb = new StringBuilder("{");
        for (String key : new String[]{"deviceTypeName", "firmwareName", "firmwareId", "firmwareVersion", "mark"}) {
            sb.append(q(key)).append(':').append(q(p.getProperty(key, ""))).append(',');
        }
        for (String key : new String[]{"mcuNum", "asFlag"}) {
            sb.append(q(key)).append(':').append(Integer.parseInt(p.getProperty(key, "0").trim())).append(',');
        }
        String md5 = HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(Files.readAllBytes(file)));
        String rel = root.relativize(file).toString().replace('\\', '/');
        String fileId = Base64.getUrlEncoder().withoutPadding().encodeToString(rel.getBytes(StandardCharsets.UTF_8));
        return sb.append("\"fileMd\":").append(q(md5)).append(",\"fileId\":").append(q(fileId)).append('}').toString();
    }

    /** The firmware file that fileId names: inside the data folder, and described by a .properties file. */
    private static Path fileOf(String fileId) {
        try {
            String rel = new String(Base64.getUrlDecoder().decode(fileId), StandardCharsets.UTF_8);
            Path file = root.resolve(rel).normalize();
            boolean ok = file.startsWith(root) && Files.isRegularFile(file)
                    && Files.isRegularFile(Paths.get(file + ".properties"));
            return ok ? file : null;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private static Map<String, String> form(HttpExchange ex) throws IOException {
        Map<String, String> form = new HashMap<>();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private static String q(String s) {
        StringBuilder sb = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            sb.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
        }
        return sb.append('"').toString();
    }

    private static void send(HttpExchange ex, int code, String text) throws IOException {
        byte[] body = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", code == 200 ? "application/json;charset=utf-8" : "text/plain;charset=utf-8");
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
