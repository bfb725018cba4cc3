/*
 * Downloads the text of a single rule file over HTTP with OkHttp and returns it as an Optional
 * that is empty on any failure. getRule builds the URL from the injected settings and the key,
 * sends a GET with the configured User-Agent header, and reads the body when the status is 2xx.
 * Non-2xx replies, a missing body and I/O errors are logged and turned into an empty result
 * instead of being thrown.
 */
package org.zennoren.plugins.securityapp.sigma;

import com.google.inject.Inject;

import java.io.IOException;
import java.util.Optional;

import javax.inject.Named;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Fetches raw rule files from the master branch of the configured GitHub repository. Base URL,
 * username, repo and User-Agent come from the sigma_github_import_* settings.
 */
public  class GithubSigmaImportClient {
    private static final Logger LOG = LoggerFactory.getLogger(GithubSigmaImportClient.class);

    private final OkHttpClient okHttpClient;
    private final String baseUrl;
    private final String username;
    private final String repo;
    private final String userAgent;

    @Inject
    public GithubSigmaImportClient(OkHttpClient okHttpClient,
                                   @Named(SigmaConfiguration.GITHUB_IMPORT_BASE_URL) String baseUrl,
                                   @Named(SigmaConfiguration.GITHUB_IMPORT_USERNAME) String username,
                                   @Named(SigmaConfiguration.GITHUB_IMPORT_REPO) String repo,
                                   @Named(SigmaConfiguration.GITHUB_IMPORT_USER_AGENT) String userAgent) {
        this.okHttpClient = okHttpClient;
        this.baseUrl = baseUrl;
        this.username = username;
        this.repo = repo;
        this.userAgent = userAgent;
    }

    public Optional<String> getRule(String key) {
        LOG.debug("Beginning Github Sigma rules for [{}/{}]", username, repo);
        return executeRequest(key);
    }

    private Optional<String> executeRequest(String key) {
        final Request webRequest = new Request.Builder()
                .addHeader("User-Agent", userAgent)
                .url(buildUrl(key))
                .build();

        // Be sure to close the response!
        try (final Response response = okHttpClient.newCall(webRequest).execute()) {
            if (response.isSuccessful()) {
                ResponseBody responseBody = response.body();
                // isSuccessful covers codes 200 to 299. The null check turns a success without a
                // body into an empty result instead of a NullPointerException.
                if(responseBody == null){
                    LOG.error("Null rule content received for [{}]", key);
                    return Optional.empty();
                }
                return Optional.of(responseBody.string());
            } else {
                // The error body is read only for the log line. An IOException while reading it
                // falls into the catch below, and the method still returns empty.
                LOG.error("Received a unsuccessful non-2xx response from Github for key [{}]. Code [{}], Body: {}",
                        key, response.code(), response.body() !=null ? response.body().string():"");
            }
        } catch (IOException e) {
            LOG.error("An error occurred while querying rule [{}] content from GitHub", key, e);
        }

        return Optional.empty();
    }

    /**
     * Joins the parts as given, with nothing encoded or trimmed. For example, base B, user u, repo
     * r and key rules/x.yml give B/u/r/master/rules/x.yml, so a base ending in a slash yields a
     * double slash.
     */
    public String buildUrl(String filePath) {
        return String.format("%s/%s/%s/master/%s", baseUrl, username, repo, filePath);
    }
}
