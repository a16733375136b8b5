package mobi.zendanix.host;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.InflaterInputStream;

/**
 * Stand-in for the billing server (api.billing.example) and the stat server
 * (stats.gamestat.example), which stubs/hosts points at 127.0.0.1. It prints each request decoded:
 * the billing request's JSON, and the stat upload inflated (header fields, message count, and each
 * message's length, type and values). It answers each with {"code":0,"message":"ok"}.
 */
public class StubServer {
    /** Each request as printed, for the tests. */
    public static final List<String> received = new CopyOnWriteArrayList<>();

    private static HttpServer server;

    public static void main(String[] args) throws IOException {
        start();
    }

    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        server.createContext("/", exchange -> {
            byte[] body = exchange.getRequestBody().readAllBytes();
            String path = exchange.getRequestHeaders().getFirst("Host") + exchange.getRequestURI();
            String text = path + " " + (path.startsWith("stats.") ? decodeStat(body)
                    : new String(body, StandardCharsets.UTF_8));
            System.out.println("server got " + text);
            received.add(text);
            byte[] reply = "{\"code\":0,\"message\":\"ok\"}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        server.start();
    }

    public static synchronized void stop() {
        server.stop(0);
        server = null;
    }

    private static String decodeStat(byte[] body) throws IOException {
        DataInputStream in = new DataInputStream(
                new InflaterInputStream(new ByteArrayInputStream(body)));
        DataInputStream header = new DataInputStream(new ByteArrayInputStream(read(in)));
        StringBuilder text = new StringBuilder("package=" + header.readUTF() + " device="
                + header.readUTF() + " channel=" + header.readUTF());
        int count = in.readInt();
        text.append(" messages=").append(count);
        for (int i = 0; i < count; i++) {
            byte[] message = read(in);
            text.append("\n  length=").append(message.length);
            if (message.length > 0) {
                DataInputStream fields = new DataInputStream(new ByteArrayInputStream(message));
                text.append(" type=").append(fields.readInt()).append(" time=")
                        .append(fields.readLong()).append(" values=[");
                for (int n = fields.readByte(); n > 0; n--) {
                    text.append(fields.readUTF()).append(n > 1 ? ", " : "");
                }
                text.append(']');
            }
        }
        return text.toString();
    }

    private static byte[] read(DataInputStream in) throws IOException {
        byte[] bytes = new byte[in.readInt()];
        in.readFully(bytes);
        return bytes;
    }
}
