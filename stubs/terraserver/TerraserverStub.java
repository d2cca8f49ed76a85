// Stands in for the Terraserver USA tile server (terraserver-usa.com), which
// no longer serves tiles. Draws a labelled 200x200 JPEG for every tile asked for.
//
// Run (JDK 17, nothing to build):
//   java stubs/terraserver/TerraserverStub.java 8642
// and point gpx2map at it:
//   java -Dgpx2map.terraserver.url='http://localhost:8642/tile.ashx?T=%t&S=%s&X=%x&Y=%y&Z=%z' \
//       -jar target/gpx2map.jar ...

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;
import javax.imageio.ImageIO;

public class TerraserverStub {
    public static void main(String[] args) throws IOException {
        System.setProperty("java.awt.headless", "true");
        int port = Integer.parseInt(args[0]);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", TerraserverStub::handle);
        server.start();
        System.out.println("TerraserverStub listening on http://127.0.0.1:" + port + "/");
        System.out.flush();
    }

    static void handle(HttpExchange ex) throws IOException {
        if (!ex.getRequestURI().getPath().equals("/tile.ashx")) {
            send(ex, 404, "text/plain", "not found\n".getBytes());
            return;
        }
        Map<String, String> q = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        for (String kv : raw == null ? new String[0] : raw.split("&")) {
            int i = kv.indexOf('=');
            q.put(i < 0 ? kv : kv.substring(0, i), i < 0 ? "" : kv.substring(i + 1));
        }
        int[] v = new int[5];
        String names = "TSXYZ";
        for (int i = 0; i < 5; i++) {
            String n = names.substring(i, i + 1);
            try {
                v[i] = Integer.parseInt(q.get(n));
            } catch (NumberFormatException e) {
                send(ex, 400, "text/plain", ("missing or bad parameter " + n + "\n").getBytes());
                return;
            }
        }
        send(ex, 200, "image/jpeg", draw(v[0], v[1], v[2], v[3], v[4]));
    }

    static byte[] draw(int t, int s, int x, int y, int z) throws IOException {
        BufferedImage img = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        float hue = t * 0.3f;
        g.setColor(Color.getHSBColor(hue, 0.2f, 1f));
        g.fillRect(0, 0, 200, 200);
        g.setColor(Color.getHSBColor(hue, 0.6f, 0.5f));
        g.drawRect(0, 0, 199, 199);
        g.setColor(Color.BLACK);
        g.drawString("T" + t + " S" + s + " Z" + z, 10, 90);
        g.drawString("X" + x + " Y" + y, 10, 115);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "jpg", out);
        return out.toByteArray();
    }

    static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }
}
