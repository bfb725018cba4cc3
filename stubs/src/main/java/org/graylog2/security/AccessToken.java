// Stand-in for the host server API: holds only what the plugin and the runner call.
package org.graylog2.security;

/** A token that signs its user in. */
public class AccessToken {
    private final String token;
    private final String userName;

    public AccessToken(String token, String userName) {
        this.token = token;
        this.userName = userName;
    }

    public String getToken() {
        return token;
    }

    public String getUserName() {
        return userName;
    }
}
