/*
 * Part of the platform server stand-in (see PlatformServer): registration, password reset, phone
 * binding and one-click login.
 */
package platform.server;

public class ProfileApi {
    private final PlatformServer server;

    ProfileApi(PlatformServer server) {
        this.server = server;
    }
}
