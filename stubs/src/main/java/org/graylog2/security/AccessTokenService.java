// Stand-in for the host server API: holds only what the plugin and the runner call.
package org.graylog2.security;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.inject.Singleton;

import org.apache.shiro.SecurityUtils;
import org.apache.shiro.authc.AuthenticationInfo;
import org.apache.shiro.authc.AuthenticationToken;
import org.apache.shiro.authc.SimpleAuthenticationInfo;
import org.apache.shiro.mgt.DefaultSecurityManager;
import org.apache.shiro.realm.AuthenticatingRealm;
import org.apache.shiro.session.Session;
import org.apache.shiro.session.SessionException;
import org.apache.shiro.session.mgt.DefaultSessionKey;
import org.apache.shiro.subject.support.DefaultSubjectContext;

/**
 * Issues access tokens. Sign-in is not rebuilt: the host's security manager is a plain Shiro one whose only
 * realm accepts a user name with a token issued to that user, and keeps the sessions in memory.
 */
@Singleton
public class AccessTokenService {
    private final Map<String, AccessToken> tokens = new ConcurrentHashMap<>();
    private final DefaultSecurityManager securityManager = new DefaultSecurityManager(new AuthenticatingRealm() {
        @Override
        protected AuthenticationInfo doGetAuthenticationInfo(AuthenticationToken token) {
            final AccessToken accessToken = tokens.get(new String((char[]) token.getCredentials()));
            return accessToken == null || !accessToken.getUserName().equals(token.getPrincipal()) ? null
                    : new SimpleAuthenticationInfo(token.getPrincipal(), accessToken.getToken(), getName());
        }
    });

    public AccessTokenService() {
        SecurityUtils.setSecurityManager(securityManager);
    }

    public AccessToken create(String userName, String name) {
        final AccessToken token = new AccessToken(UUID.randomUUID().toString(), userName);
        tokens.put(token.getToken(), token);
        return token;
    }

    public void destroy(AccessToken token) {
        tokens.remove(token.getToken());
    }

    /** Whether the id names a live session of a signed-in user, as the host checks its session cookie. */
    public boolean isSignedIn(String sessionId) {
        try {
            final Session session = securityManager.getSession(new DefaultSessionKey(sessionId));
            return session != null && session.getAttribute(DefaultSubjectContext.PRINCIPALS_SESSION_KEY) != null;
        } catch (SessionException e) {
            return false;
        }
    }
}
