// Stand-in for the scale SDK's request to the vendor's licence-configuration server (the server
// can't be had): every request fails the way an unreachable server does, so QNBleApi keeps the
// licence file it holds locally.
package helper;

import java.io.IOException;
import java.net.UnknownHostException;

public final class HttpUtils {
    private HttpUtils() {
    }

    public static String request(String appId) throws IOException {
        throw new UnknownHostException("vendor configuration server unreachable");
    }
}
