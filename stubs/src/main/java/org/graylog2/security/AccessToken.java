// Stand-in for the host server API: holds only what the plugin and the runner call.
package org.graylog2.security;

/** A named token that signs its user in. */
public class AccessToken {
    private final String token;
    private final String userName;
    private final String name;

    public AccessToken(String token, String userName, String name) {
        this.token = token;
        this.userName = userName;
        this.name = name;
    }

    public String getToken() {
        return token;
    }

    public String getUserName() {
        return userName;
    }

    public String getName() {
        return name;
    }
}
