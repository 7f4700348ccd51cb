/*
 * Stand-in for the word clock, a device that is not rebuilt here: it lets the app's code run.
 * Start: java stubs/ClockStandIn.java stubs/clock-settings.xml
 * It serves the given settings file at http://<this machine>/get_settings (port 80) and listens on
 * UDP port 2424 on all addresses: it answers the discovery datagram with its response, sent back to
 * the sender, and prints every other datagram on a line of its own, the first byte as a letter and
 * the rest as numbers (for example "D 2").
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class ClockStandIn {
    static final String DISCOVER = "UDISCOVER_WC24h\0";
    static final String RESPONSE = "URESPONSE_WC2h";

    public static void main(String[] args) throws IOException {
        final Path settings = Paths.get(args[0]);
        DatagramSocket udp = new DatagramSocket(2424);

        HttpServer http = HttpServer.create(new InetSocketAddress(80), 0);
        http.createContext("/get_settings", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                byte[] body = Files.readAllBytes(settings);
                exchange.getResponseHeaders().set("Content-Type", "text/xml");
                exchange.sendResponseHeaders(200, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        http.start();

        byte[] buffer = new byte[1500];
        while (true) {
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            udp.receive(packet);
            String text = new String(buffer, 0, packet.getLength(), StandardCharsets.ISO_8859_1);
            if (DISCOVER.equals(text)) {
                byte[] answer = RESPONSE.getBytes(StandardCharsets.ISO_8859_1);
                udp.send(new DatagramPacket(answer, answer.length, packet.getSocketAddress()));
                continue;
            }
            StringBuilder line = new StringBuilder();
            for (int i = 0; i < packet.getLength(); i++) {
                if (i == 0) {
                    line.append((char) (buffer[0] & 0xFF));
                } else {
                    line.append(' ').append(buffer[i] & 0xFF);
                }
            }
            System.out.println(line);
            System.out.flush();
        }
    }
}
