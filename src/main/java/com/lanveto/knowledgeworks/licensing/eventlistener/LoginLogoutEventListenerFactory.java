/*
 * Hooks a listener into Keycloak's event stream so that login, token refresh and logout events can
 * drive license calls. Keycloak calls create for each session, and each listener gets that session
 * plus the shared LicensingClient.INSTANCE; the lifecycle hooks do nothing.
 */
package com.lanveto.knowledgeworks.licensing.eventlistener;

import com.lanveto.knowledgeworks.licensing.client.LicensingClient;

import org.keycloak.Config;
import org.keycloak.events.EventListenerProvider;
import org.keycloak.events.EventListenerProviderFactory;
import org.keycloak.models.KeycloakSession;
import org.keycloak.models.KeycloakSessionFactory;

public class LoginLogoutEventListenerFactory implements EventListenerProviderFactory {

    public static final String PROVIDER_ID = "hwu-license-event-listener";

    @Override
    public EventListenerProvider create(KeycloakSession keycloakSession) {
        // The session is passed on so the listener can look up realms, users and user sessions
        // named by an event.
        return new LoginLogoutEventListener(keycloakSession, LicensingClient.INSTANCE);
    }

    @Override
    public String getId() {
        return PROVIDER_ID;
    }

    @Override
    public void init(Config.Scope scope) {
        // do nothing
    }

    @Override
    public void postInit(KeycloakSessionFactory keycloakSessionFactory) {
        // do nothing
    }

    @Override
    public void close() {
        // do nothing
    }
}
