package org.zennoren.plugins.report.render;

import org.apache.shiro.authc.UsernamePasswordToken;
import org.apache.shiro.session.Session;
import org.apache.shiro.subject.Subject;
import org.graylog2.security.AccessToken;

/**
 * A session of the report user on the host's web interface, signed in with an access token; the browser that
 * renders a report carries its id as cookie.
 */
public class WebSession {
    private final String user;
    private final AccessToken accessToken;
    private final Subject subject;

    public WebSession(String user, AccessToken accessToken, Subject subject) {
        this.user = user;
        this.accessToken = accessToken;
        this.subject = subject;
    }

    public void login() {
        subject.login(new UsernamePasswordToken(user, accessToken.getToken()));
    }

    public void logout() {
        subject.logout();
    }

    public AccessToken getAccessToken() {
        return accessToken;
    }

    public Session getSession() {
        return subject.getSession();
    }
}
