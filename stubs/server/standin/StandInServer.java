// Stand-in for the cop, statistics and CDK servers the SDK calls (plain JDK com.sun.net.httpserver on 127.0.0.1).
package standin;

import com.eclipsesource.json.JsonArray;
import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class StandInServer {
    private static final int DEFAULT_PORT = 8611;

    // 收到的统计数据，按收到的顺序
    public final List<String> rows = new CopyOnWriteArrayList<String>();

    private final HttpServer server;
    private final JsonObject cop;
    private final JsonObject cdk;
    private final Set<String> usedCdk = new HashSet<String>();

    private StandInServer(int port, File dir) throws IOException {
        cop = readJson(new File(dir, "cop.json"));
        cdk = readJson(new File(dir, "cdk.json"));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    answer(exchange);
                } finally {
                    exchange.close();
                }
            }
        });
    }

    public static StandInServer start(int port) {
        File dir = new File(System.getProperty("standin.dir", "stubs/server"));
        try {
            StandInServer s = new StandInServer(port, dir);
            s.server.start();
            return s;
        } catch (IOException e) {
            throw new UncheckedIOException("stand-in server on 127.0.0.1:" + port + " (data " + dir + ")", e);
        }
    }

    public void stop() {
        server.stop(0);
    }

    private static JsonObject readJson(File f) throws IOException {
        Reader r = new InputStreamReader(Files.newInputStream(f.toPath()), StandardCharsets.UTF_8);
        try {
            return JsonObject.readFrom(r);
        } finally {
            r.close();
        }
    }

    private void answer(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod();
        String path = ex.getRequestURI().getPath();
        String query = ex.getRequestURI().getRawQuery();
        String line = method + " " + path + (query == null ? "" : "?" + query);

        if (("/getdata/".equals(path) || "/getdata".equals(path)) && "GET".equals(method)) {
            Map<String, String> q = parseForm(query);
            JsonValue game = cop.get(q.get("gameid") + "_" + q.get("qudao"));
            String body = game != null ? game.toString()
                    : new JsonObject().add("code", -1).add("mess", "no cop for this game").toString();
            send(ex, line, 200, "application/json; charset=utf-8", body);
        } else if ("/batchuploaddata".equals(path) && "POST".equals(method)) {
            String body = "Failed";
            try {
                String updata = parseForm(readBody(ex.getRequestBody())).get("updata");
                if (updata != null) {
                    JsonArray array = JsonArray.readFrom(updata);
                    for (JsonValue row : array) {
                        rows.add(row.toString());
                        System.out.println("[server] row " + row);
                    }
                    body = "Successful";
                }
            } catch (RuntimeException e) {
                // updata 不是JSON数组
                body = "Failed";
            }
            send(ex, line, 200, "text/plain; charset=utf-8", body);
        } else if ("/commoncdk/usecdk".equals(path) && "GET".equals(method)) {
            String cdkStr = parseForm(query).get("cdkStr");
            JsonValue gifts = cdkStr == null ? null : cdk.get(cdkStr);
            JsonObject res = new JsonObject();
            synchronized (usedCdk) {
                if (gifts == null) {
                    res.add("code", "3").add("message", "cdk not found");
                } else if (usedCdk.contains(cdkStr)) {
                    res.add("code", "2").add("message", "cdk already used");
                } else {
                    usedCdk.add(cdkStr);
                    res.add("code", "0").add("message", gifts.toString());
                }
            }
            send(ex, line, 200, "application/json; charset=utf-8", res.toString());
        } else if ("/h5ad.html".equals(path) && "GET".equals(method)) {
            send(ex, line, 200, "text/html; charset=utf-8",
                    "<!DOCTYPE html><html><head><title>H5 Ad</title></head><body><p>stand-in h5 ad</p></body></html>");
        } else if ("/moregame.html".equals(path) && "GET".equals(method)) {
            send(ex, line, 200, "text/html; charset=utf-8",
                    "<!DOCTYPE html><html><head><title>More Games</title></head><body><p>stand-in more games</p></body></html>");
        } else {
            send(ex, line, 404, "text/plain; charset=utf-8", "Not Found");
        }
    }

    private void send(HttpExchange ex, String line, int status, String type, String body) throws IOException {
        System.out.println("[server] " + line + " -> " + status + " " + body);
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        OutputStream out = ex.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        int n;
        while ((n = in.read(b)) != -1) {
            buf.write(b, 0, n);
        }
        return new String(buf.toByteArray(), StandardCharsets.UTF_8);
    }

    // 解析 a=1&b=2 形式（查询串或表单）
    private static Map<String, String> parseForm(String s) {
        Map<String, String> map = new HashMap<String, String>();
        if (s == null || s.isEmpty()) {
            return map;
        }
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i);
            String v = i < 0 ? "" : pair.substring(i + 1);
            try {
                map.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
            } catch (Exception e) {
                // 编码不对的字段跳过
            }
        }
        return map;
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        start(port);
        System.out.println("[server] listening on 127.0.0.1:" + port);
    }
}
