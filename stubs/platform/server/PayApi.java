/*
 * Part of the platform server stand-in (see PlatformServer): orders, qibi and vouchers.
 */
package platform.server;

public class PayApi {
    private final PlatformServer server;

    PayApi(PlatformServer server) {
        this.server = server;
    }
}
