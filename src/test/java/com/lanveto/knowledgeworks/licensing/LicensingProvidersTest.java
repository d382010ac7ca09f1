/*
 * Drives the real authenticator and event listener against the local licensing server from
 * LicensingServerStub, which refuses every call and prints "path user" per request. Before each
 * test the server starts and System.out is redirected into a buffer, so its lines become
 * checkable; Keycloak lookups are mocked so realm "demo" and user id "alice-id" resolve to user
 * alice. The tests check refused logins, session removal after a refused heartbeat, and that
 * checkin happens only at the last logout.
 */
package com.lanveto.knowledgeworks.licensing;

import com.lanveto.knowledgeworks.licensing.authenticator.HwuAuthenticatorFactory;
import com.lanveto.knowledgeworks.licensing.eventlistener.LoginLogoutEventListenerFactory;
import com.lanveto.knowledgeworks.licensing.stub.LicensingServerStub;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.keycloak.authentication.AuthenticationFlowContext;
import org.keycloak.authentication.AuthenticationFlowError;
import org.keycloak.events.Event;
import org.keycloak.events.EventType;
import org.keycloak.forms.login.LoginFormsProvider;
import org.keycloak.models.KeycloakSession;
import org.keycloak.models.RealmModel;
import org.keycloak.models.UserModel;
import org.keycloak.models.UserSessionModel;
import org.keycloak.models.utils.FormMessage;
import org.mockito.ArgumentCaptor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.Mockito.RETURNS_DEEP_STUBS;
import static org.mockito.Mockito.RETURNS_SELF;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

class LicensingProvidersTest {

    /**
     * Collects the stub's printed request lines; it is never reset, so output from every call
     * within one test accumulates.
     */
    private final ByteArrayOutputStream stubOutput = new ByteArrayOutputStream();
    private final PrintStream stdout = System.out;
    /**
     * Deep stubs let chained calls such as session.realms().getRealm be stubbed in one step.
     */
    private final KeycloakSession session = mock(KeycloakSession.class, RETURNS_DEEP_STUBS);
    private final RealmModel realm = mock(RealmModel.class);
    private final UserModel user = mock(UserModel.class);
    private HttpServer licensingServer;

    @BeforeEach
    void startLicensingServer() throws Exception {
        // The port comes from the licensing.port system property; if it is unset, getInteger
        // returns null and unboxing throws before any test runs.
        licensingServer = LicensingServerStub.start(Integer.getInteger("licensing.port"));
        // Redirected only after the server starts, with autoflush on so each println reaches the
        // buffer at once.
        System.setOut(new PrintStream(stubOutput, true));
        when(user.getUsername()).thenReturn("alice");
        when(session.realms().getRealm("demo")).thenReturn(realm);
        when(session.users().getUserById("alice-id", realm)).thenReturn(user);
    }

    @AfterEach
    void stopLicensingServer() {
        // Restores the real stdout first so later tests do not write into a stale buffer.
        System.setOut(stdout);
        licensingServer.stop(0);
    }

    @Test
    void loginIsRefusedWithTheLicensingServersErrorCode() {
        // The checkout refusal carries LMX_NOT_ENOUGH_LICENSES, and the user sees its mapped code
        // as the form error.
        assertEquals("NOT_ENOUGH_LICENSES", refusedLogin());

        // With the server stopped the call cannot connect, so the same path must report the
        // network error code instead.
        licensingServer.stop(0);
        assertEquals("LICENSE_SERVER_NETWORK_ERROR", refusedLogin());
    }

    @Test
    void refusedHeartbeatAndCheckoutRemoveEverySessionOfTheUser() {
        // Two sessions check that all of them are removed, not just the current one.
        List<UserSessionModel> sessions = givenSessions(2);

        onEvent(EventType.REFRESH_TOKEN);

        sessions.forEach(us -> verify(session.sessions()).removeUserSession(realm, us));
        // The order shows a refused heartbeat is followed by one checkout retry, and sessions are
        // removed only after that is refused too.
        assertEquals("/api/heartbeat alice\n/api/checkout alice\n", stubOutput.toString());
    }

    @Test
    void logoutChecksInOnlyTheLastSession() {
        // With another session still open, logout must not return the license.
        givenSessions(2);
        onEvent(EventType.LOGOUT);
        assertFalse(stubOutput.toString().contains("/api/checkin"));

        // Re-stubbing replaces the session list; because the first logout printed nothing, the
        // buffer then holds just the one checkin line.
        givenSessions(1);
        onEvent(EventType.LOGOUT);
        assertEquals("/api/checkin alice\n", stubOutput.toString());
    }

    /**
     * Runs one login attempt and returns the text of the single form error, which must be the
     * error code.
     */
    private String refusedLogin() {
        AuthenticationFlowContext context = mock(AuthenticationFlowContext.class, RETURNS_DEEP_STUBS);
        // RETURNS_SELF keeps chained form-builder calls returning this mock, so the captured
        // addError call is on it.
        LoginFormsProvider form = mock(LoginFormsProvider.class, RETURNS_SELF);
        when(context.getUser()).thenReturn(user);
        when(context.form()).thenReturn(form);

        new HwuAuthenticatorFactory().create(session).authenticate(context);

        ArgumentCaptor<FormMessage> message = ArgumentCaptor.forClass(FormMessage.class);
        verify(form).addError(message.capture());
        // Every refusal must also be logged as an internal_license_error event and fail the flow
        // without success.
        verify(context.getEvent()).error("internal_license_error");
        verify(context).failure(AuthenticationFlowError.INVALID_CLIENT_SESSION, null);
        verify(context, never()).success();
        return message.getValue().getMessage();
    }

    /**
     * Each call stubs the user's open sessions with a fresh list of count mocks and returns it for
     * verification.
     */
    private List<UserSessionModel> givenSessions(int count) {
        List<UserSessionModel> sessions =
                Stream.generate(() -> mock(UserSessionModel.class)).limit(count).collect(Collectors.toList());
        when(session.sessions().getUserSessions(realm, user)).thenReturn(sessions);
        return sessions;
    }

    private void onEvent(EventType type) {
        // Realm and user ids match the lookups stubbed before each test, so the listener resolves
        // alice; a new listener is built for every event.
        Event event = new Event();
        event.setType(type);
        event.setRealmId("demo");
        event.setUserId("alice-id");
        new LoginLogoutEventListenerFactory().create(session).onEvent(event);
    }
}
