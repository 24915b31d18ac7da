/*
 * Stand-in for the nginx push-stream server that the app's push client (com.zalmevik.ngxpushstream)
 * subscribes to; that server is not part of this project. Plain TCP on 127.0.0.1 at a port of its
 * own (start() returns it):
 *   /ws/<ch1>/<ch2>...?token=T  websocket upgrade; each message published from then on to one of
 *                               the channels goes out as one unmasked, final text frame
 *   /lp/<ch1>/<ch2>...?token=T  long polling: answers with the lines of every message on the channels
 *                               after the If-None-Match tag (all when it is empty), with Etag and
 *                               Last-Modified, holding the request until there is one
 * A message is one line of JSON {"id","channel","text","tag","time"}; publish() puts the text in as
 * given (the app expects the Base64 of its JSON there). The tag is the message's number on this
 * server, so it alone marks a long-poll client's place. A request without a token gets 403.
 * Per channel, for the websocket: fragment() splits its messages into a text frame and continuation
 * frames, header() sends a text frame in the same write as the upgrade reply (nginx's
 * push_stream_header_template), and drop() cuts the connection in the middle of its next message.
 */
package standin;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import org.json.JSONObject;

public final class PushStreamStandIn {
    // Robolectric loads this class once per sandbox: the server's state is held in JDK objects kept
    // in the system properties, so every sandbox reaches the same server
    private static final String PORT = "pushstream.port";
    private static final String MESSAGES = "pushstream.messages";
    private static final String SUBSCRIBERS = "pushstream.subscribers";
    private static final String FRAGMENTS = "pushstream.fragments";
    private static final String HEADERS = "pushstream.headers";
    private static final String DROPS = "pushstream.drops";

    private PushStreamStandIn() { }

    /** Starts the server once per JVM; returns its port. */
    public static synchronized int start() throws IOException {
        Object port = System.getProperties().get(PORT);
        if (port != null) {
            return (Integer) port;
        }
        System.getProperties().put(MESSAGES, new ArrayList<String[]>());
        System.getProperties().put(SUBSCRIBERS, new ConcurrentHashMap<String, Integer>());
        System.getProperties().put(FRAGMENTS, new ConcurrentHashMap<String, Integer>());
        System.getProperties().put(HEADERS, new ConcurrentHashMap<String, String>());
        System.getProperties().put(DROPS, ConcurrentHashMap.newKeySet());
        ServerSocket server = new ServerSocket(0, 50, InetAddress.getByAddress(new byte[] {127, 0, 0, 1}));
        daemon(() -> {
            while (true) {
                try {
                    Socket socket = server.accept();
                    daemon(() -> serve(socket));
                } catch (IOException e) {
                    return;
                }
            }
        });
        System.getProperties().put(PORT, server.getLocalPort());
        return server.getLocalPort();
    }

    /** Publishes text to the channel. */
    public static void publish(String channel, String text) throws IOException {
        start();
        List<String[]> messages = messages();
        synchronized (messages) {
            int id = messages.size() + 1;
            String time = DateTimeFormatter.ofPattern("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US)
                    .format(ZonedDateTime.now(ZoneOffset.UTC));
            messages.add(new String[] {channel, "{\"id\":" + id + ",\"channel\":" + JSONObject.quote(channel)
                    + ",\"text\":" + JSONObject.quote(text) + ",\"tag\":\"" + id + "\",\"time\":\"" + time + "\"}", time});
        }
    }

    /** Websocket messages to the channel go out in frames of at most size payload bytes. */
    public static void fragment(String channel, int size) throws IOException {
        start();
        setting(FRAGMENTS).put(channel, size);
    }

    /** A websocket subscriber of the channel gets text as a frame right behind the upgrade reply. */
    public static void header(String channel, String text) throws IOException {
        start();
        setting(HEADERS).put(channel, text);
    }

    /** The next websocket message to the channel goes out only in its first half, then the connection closes. */
    public static void drop(String channel) throws IOException {
        start();
        drops().add(channel);
    }

    /** How many websocket connections and held long polls are subscribed to the channel now. */
    public static int subscribers(String channel) {
        Integer n = subscriberCounts().get(channel);
        return n == null ? 0 : n;
    }

    @SuppressWarnings("unchecked")
    private static List<String[]> messages() {
        return (List<String[]>) System.getProperties().get(MESSAGES);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Integer> subscriberCounts() {
        return (Map<String, Integer>) System.getProperties().get(SUBSCRIBERS);
    }

    @SuppressWarnings("unchecked")
    private static <T> Map<String, T> setting(String name) {
        return (Map<String, T>) System.getProperties().get(name);
    }

    @SuppressWarnings("unchecked")
    private static Set<String> drops() {
        return (Set<String>) System.getProperties().get(DROPS);
    }

    private static void daemon(Runnable r) {
        Thread t = new Thread(r, "pushstream-standin");
        t.setDaemon(true);
        t.start();
    }

    private static void serve(Socket s) {
        try (Socket socket = s) {
            DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
            OutputStream out = socket.getOutputStream();
            // "GET ws://host:port/ws/a/b?token=T HTTP/1.1": the target may be absolute or a path
            URI target = new URI(readLine(in).split(" ")[1]);
            Map<String, String> headers = new HashMap<>();
            for (String line = readLine(in); !line.isEmpty(); line = readLine(in)) {
                int colon = line.indexOf(':');
                headers.put(line.substring(0, colon).trim().toLowerCase(Locale.ROOT), line.substring(colon + 1).trim());
            }
            String[] path = target.getRawPath().split("/");
            boolean ws = path.length > 2 && path[1].equals("ws");
            if (!ws && !(path.length > 2 && path[1].equals("lp"))) {
                write(out, "HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\nConnection: close\r\n\r\n");
                return;
            }
            String query = target.getRawQuery();
            if (query == null || !query.matches("(.*&)?token=[^&]+.*")) {
                write(out, "HTTP/1.1 403 Forbidden\r\n" + (ws ? "" : "X-Nginx-PushStream-Explain: token isn't set.\r\n")
                        + "Content-Length: 0\r\nConnection: close\r\n\r\n");
                return;
            }
            List<String> channels = Arrays.asList(path).subList(2, path.length);
            int seen;
            if (ws) {
                byte[] key = (headers.get("sec-websocket-key") + "258EAFA5-E914-47DA-95CA-C5AB0DC85B11")
                        .getBytes(StandardCharsets.US_ASCII);
                ByteArrayOutputStream reply = new ByteArrayOutputStream();
                reply.write(("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\n"
                        + "Sec-WebSocket-Accept: "
                        + Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-1").digest(key)) + "\r\n\r\n")
                        .getBytes(StandardCharsets.UTF_8));
                for (String channel : channels) {
                    String header = PushStreamStandIn.<String>setting(HEADERS).get(channel);
                    if (header != null) {
                        reply.write(frame(0x81, header.getBytes(StandardCharsets.UTF_8)));
                    }
                }
                out.write(reply.toByteArray());
                out.flush();
                synchronized (messages()) {
                    seen = messages().size();
                }
            } else {
                String tag = headers.get("if-none-match");
                seen = tag == null || tag.isEmpty() ? 0 : Integer.parseInt(tag);
            }
            for (String channel : channels) {
                subscriberCounts().merge(channel, 1, Integer::sum);
            }
            try {
                deliver(socket, in, out, ws, channels, seen);
            } finally {
                for (String channel : channels) {
                    subscriberCounts().merge(channel, -1, Integer::sum);
                }
            }
        } catch (Exception e) {
            // the client went away or sent something else than a push-stream request: drop it
        }
    }

    /** Sends the channels' messages after seen until the client leaves (websocket) or one answer went out. */
    private static void deliver(Socket socket, DataInputStream in, OutputStream out, boolean ws,
            List<String> channels, int seen) throws IOException {
        socket.setSoTimeout(100);
        while (true) {
            List<String> lines = new ArrayList<>();
            List<String> to = new ArrayList<>();
            String time = null;
            List<String[]> messages = messages();
            synchronized (messages) {
                for (; seen < messages.size(); seen++) {
                    String[] m = messages.get(seen);
                    if (channels.contains(m[0])) {
                        lines.add(m[1]);
                        to.add(m[0]);
                        time = m[2];
                    }
                }
            }
            if (!lines.isEmpty() && ws) {
                for (int i = 0; i < lines.size(); i++) {
                    byte[] text = lines.get(i).getBytes(StandardCharsets.UTF_8);
                    int size = PushStreamStandIn.<Integer>setting(FRAGMENTS).getOrDefault(to.get(i), text.length);
                    ByteArrayOutputStream frames = new ByteArrayOutputStream();
                    for (int at = 0; at < text.length; at += size) {
                        frames.write(frame((at + size >= text.length ? 0x80 : 0) | (at == 0 ? 1 : 0),
                                Arrays.copyOfRange(text, at, Math.min(at + size, text.length))));
                    }
                    if (drops().remove(to.get(i))) {
                        out.write(frames.toByteArray(), 0, frames.size() / 2);
                        out.flush();
                        return;
                    }
                    out.write(frames.toByteArray());
                    out.flush();
                }
            } else if (!lines.isEmpty()) {
                byte[] body = String.join("\r\n", lines).getBytes(StandardCharsets.UTF_8);
                write(out, "HTTP/1.1 200 OK\r\nContent-Type: text/plain; charset=utf-8\r\nContent-Length: " + body.length
                        + "\r\nLast-Modified: " + time + "\r\nEtag: " + seen + "\r\nConnection: close\r\n\r\n");
                out.write(body);
                out.flush();
                return;
            }
            try {
                int b0 = in.read();
                if (b0 < 0) {
                    return;
                }
                if (ws) {
                    // a client frame: masked, with a 7, 16 or 64-bit length; a close ends the connection
                    int len = in.read() & 0x7f;
                    long length = len == 126 ? in.readUnsignedShort() : len == 127 ? in.readLong() : len;
                    in.readFully(new byte[4 + (int) length]);
                    if ((b0 & 0x0f) == 8) {
                        out.write(frame(0x88, new byte[] {0x03, (byte) 0xe8}));
                        out.flush();
                        return;
                    }
                }
            } catch (SocketTimeoutException e) {
                // nothing from the client: look for new messages again
            }
        }
    }

    /** One unmasked frame; b0 holds the FIN bit and the opcode. */
    private static byte[] frame(int b0, byte[] payload) throws IOException {
        ByteArrayOutputStream f = new ByteArrayOutputStream();
        f.write(b0);
        if (payload.length < 126) {
            f.write(payload.length);
        } else if (payload.length < 65536) {
            f.write(126);
            f.write(payload.length >> 8);
            f.write(payload.length);
        } else {
            f.write(127);
            for (int shift = 56; shift >= 0; shift -= 8) {
                f.write((int) ((long) payload.length >> shift));
            }
        }
        f.write(payload);
        return f.toByteArray();
    }

    private static void write(OutputStream out, String head) throws IOException {
        out.write(head.getBytes(StandardCharsets.UTF_8));
        out.flush();
    }

    private static String readLine(InputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        for (int c = in.read(); c != '\n'; c = in.read()) {
            if (c < 0) {
                throw new EOFException();
            }
            if (c != '\r') {
                line.append((char) c);
            }
        }
        return line.toString();
    }
}
