/*
 * JAX-RS calls configure for each resource method. For an annotated one, it registers a request
 * filter that asks the license manager on every call. When no valid license covers the subject,
 * the filter aborts the call with 402 Payment Required and the JSON body {"message": <annotation
 * message>}.
 */
package org.zennoren.plugins.license;

import java.net.URI;
import java.util.Map;

import javax.inject.Inject;
import javax.ws.rs.container.ContainerRequestFilter;
import javax.ws.rs.container.DynamicFeature;
import javax.ws.rs.container.ResourceInfo;
import javax.ws.rs.core.FeatureContext;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.zennoren.plugins.license.api.LicenseManager;
import org.zennoren.plugins.license.api.annotation.RequiresLicense;

/**
 * Enforces @RequiresLicense: a call to an annotated resource method or class is refused with the
 * annotation's message unless a valid license covers its subject.
 */
public class RequiresLicenseFeature implements DynamicFeature {
    private final LicenseManager licenseManager;

    @Inject
    public RequiresLicenseFeature(LicenseManager licenseManager) {
        this.licenseManager = licenseManager;
    }

    @Override
    public void configure(ResourceInfo resourceInfo, FeatureContext context) {
        // An annotation on the method takes precedence; the class annotation is used only when the
        // method has none.
        RequiresLicense requiresLicense = resourceInfo.getResourceMethod().getAnnotation(RequiresLicense.class);
        if (requiresLicense == null) {
            requiresLicense = resourceInfo.getResourceClass().getAnnotation(RequiresLicense.class);
        }
        if (requiresLicense != null) {
            // The subject and message are read once, at configure time. A malformed subject makes
            // URI.create throw IllegalArgumentException here, not on each request.
            final URI subject = URI.create(requiresLicense.subject());
            final String message = requiresLicense.message();
            context.register((ContainerRequestFilter) request -> {
                if (!licenseManager.hasValidLicense(subject)) {
                    request.abortWith(Response.status(Response.Status.PAYMENT_REQUIRED)
                            .type(MediaType.APPLICATION_JSON_TYPE)
                            .entity(Map.of("message", message))
                            .build());
                }
            });
        }
    }
}
