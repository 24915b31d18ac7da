/*
 * Stand-in for the cameras of the video cloud that VedioActivity plays (devices): each with its serial
 * number, its verification code, the account token that may watch it and a picture colour; it counts the
 * live streams open on it.
 */
package standin;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public final class CloudCamera {
    private static final Map<String, CloudCamera> ONLINE = new ConcurrentHashMap<>();
    private final String verifyCode;
    private final String accountToken;
    private final int colour;
    private final AtomicInteger streams = new AtomicInteger();

    private CloudCamera(String verifyCode, String accountToken, int colour) {
        this.verifyCode = verifyCode;
        this.accountToken = accountToken;
        this.colour = colour;
    }

    /** Puts a camera online on the account the token belongs to. */
    public static CloudCamera place(String serial, String verifyCode, String accountToken, int colour) {
        CloudCamera camera = new CloudCamera(verifyCode, accountToken, colour);
        ONLINE.put(serial, camera);
        return camera;
    }

    public static CloudCamera find(String serial) {
        return serial == null ? null : ONLINE.get(serial);
    }

    /** Whether the token belongs to an account with a camera online. */
    public static boolean knowsToken(String token) {
        for (CloudCamera camera : ONLINE.values()) {
            if (camera.accountToken.equals(token)) {
                return true;
            }
        }
        return false;
    }

    public boolean mayWatch(String token) {
        return accountToken.equals(token);
    }

    public boolean verify(String code) {
        return verifyCode.equals(code);
    }

    public int colour() {
        return colour;
    }

    public void openStream() {
        streams.incrementAndGet();
    }

    public void closeStream() {
        streams.decrementAndGet();
    }

    public int openStreams() {
        return streams.get();
    }
}
