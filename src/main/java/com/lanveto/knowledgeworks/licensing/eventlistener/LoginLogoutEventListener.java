/*
 * Keycloak event listener that keeps license usage in step with token activity. Each event is
 * resolved to its user through the session's realm and user stores. Token issue and refresh send a
 * heartbeat, and a failed heartbeat triggers a fresh checkout; if that checkout also fails, or the
 * service cannot be reached, every session of the user is removed. Logout and refresh-token errors
 * check the license back in unless the user still holds two or more sessions.
 */
package com.lanveto.knowledgeworks.licensing.eventlistener;

import com.lanveto.knowledgeworks.licensing.client.LicensingClient;
import com.lanveto.knowledgeworks.licensing.model.response.LicenseErrorResponse;

import java.util.List;

import kong.unirest.JsonNode;
import kong.unirest.JsonObjectMapper;
import kong.unirest.ObjectMapper;
import kong.unirest.UnirestException;

import org.keycloak.events.Event;
import org.keycloak.events.EventListenerProvider;
import org.keycloak.events.admin.AdminEvent;
import org.keycloak.models.KeycloakSession;
import org.keycloak.models.RealmModel;
import org.keycloak.models.UserModel;
import org.keycloak.models.UserSessionModel;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LoginLogoutEventListener implements EventListenerProvider {

    private static final Logger log = LoggerFactory.getLogger(LoginLogoutEventListener.class);

    private final KeycloakSession keycloakSession;
    private final LicensingClient licenseClient;
    private final ObjectMapper objectMapper = new JsonObjectMapper();

    public LoginLogoutEventListener(KeycloakSession keycloakSession, LicensingClient licenseClient) {
        this.keycloakSession = keycloakSession;
        this.licenseClient = licenseClient;
    }

    @Override
    public void onEvent(Event event) {
        UserModel user = user(event);
        String username = user.getUsername();

        log.info("Event {} received for username: {}", event.getType(), username);

        String realmId = event.getRealmId();

        switch (event.getType()) {
            // When a token is issued or refreshed for a user, we check the
            // user heartbeat against the license server. If the heartbeat fails,
            // we try to check out a license for the user.
            case CODE_TO_TOKEN:
            case REFRESH_TOKEN:
                checkLicense(realmId, user);
                break;
            // Check in the user's license only if the user has no other sessions.
            case LOGOUT:
            case REFRESH_TOKEN_ERROR:
                if (shouldCheckin(realmId, user)) {
                    log.info("Checkin attempt for user {}", username);
                    licenseClient.checkin(username);
                }
            default:
                break;
        }
    }

    @Override
    public void onEvent(AdminEvent adminEvent, boolean includeRepresentation) {
        // do nothing
    }

    @Override
    public void close() {
        // do nothing
    }

    private void checkLicense(String realmId, UserModel user) {
        String username = user.getUsername();
        log.info("Refresh token attempt for user {}", username);
        try {
            // The failure handler runs inside this try, so a UnirestException thrown by its
            // checkout call also lands in the catch below and removes the sessions.
            licenseClient.heartbeat(username)
                    .ifFailure(hr -> heartbeatFailureHandler(realmId, user, hr.getBody()));
        } catch (UnirestException e) {
            log.error("Error with license ms during refresh token for user {}", username);
            // An unreachable licensing service is treated like a lost license, and every session
            // the user has in the realm is ended.
            removeUserSessions(realmId, user);
        }
    }

    private void heartbeatFailureHandler(String realmId, UserModel user, JsonNode heartbeatResult) {
        LicenseErrorResponse error = licenseErrorResponse(heartbeatResult);
        log.warn("Error {} during heartbeat for user {}", error.getMessage(), user.getUsername());

        // A successful checkout leaves the sessions in place; only a non-2xx reply removes them.
        this.licenseClient.checkout(user.getUsername())
                .ifFailure(cr -> {
                    LicenseErrorResponse checkoutError = licenseErrorResponse(cr.getBody());

                    log.error(
                            "Error during licensing checkout of user {}: {}",
                            user.getUsername(),
                            checkoutError.getMessage() );
                    removeUserSessions(realmId, user);
                });
    }

    private LicenseErrorResponse licenseErrorResponse(JsonNode responseBody) {
        // Turns the JSON body back into text and maps it onto LicenseErrorResponse.
        return objectMapper.readValue(responseBody.toString(), LicenseErrorResponse.class);
    }

    private UserModel user(Event event) {
        RealmModel realm = keycloakSession.realms().getRealm(event.getRealmId());
        return keycloakSession.users().getUserById(event.getUserId(), realm);
    }

    private boolean shouldCheckin(String realmId, UserModel user) {
        RealmModel realm = keycloakSession.realms().getRealm(realmId);
        // With 0 or 1 stored sessions the license is checked in; with 2 or more it is kept for the
        // remaining ones. For example, logging out of one of three sessions leaves the license
        // checked out.
        return getUserSessions(user, realm).size() < 2;
    }

    private List<UserSessionModel> getUserSessions(UserModel user, RealmModel realm) {
        return keycloakSession.sessions().getUserSessions(realm, user);
    }

    private void removeUserSessions(String realmId, UserModel user) {
        RealmModel realm = keycloakSession.realms().getRealm(realmId);
        // Removes each of the user's sessions in the realm through the session provider.
        getUserSessions(user, realm).forEach(us -> keycloakSession.sessions().removeUserSession(realm, us));
    }
}
