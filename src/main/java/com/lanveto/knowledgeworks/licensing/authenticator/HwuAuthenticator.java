/*
 * Keycloak authentication step that lets a user through only after the licensing service checks
 * out a license for them. authenticate posts the username through LicensingClient.checkout. A 2xx
 * reply marks the step successful, an error reply is parsed into a LicenseErrorResponse whose code
 * is shown on the login form, and a thrown UnirestException uses a fixed no-network-host response
 * instead. errorResponse records the failed event and ends the flow for both error paths.
 */
package com.lanveto.knowledgeworks.licensing.authenticator;

import com.lanveto.knowledgeworks.licensing.client.LicensingClient;
import com.lanveto.knowledgeworks.licensing.model.enums.HwuResponseCode;
import com.lanveto.knowledgeworks.licensing.model.response.LicenseErrorResponse;

import javax.ws.rs.core.Response;

import kong.unirest.JsonObjectMapper;
import kong.unirest.ObjectMapper;
import kong.unirest.UnirestException;

import org.keycloak.authentication.AuthenticationFlowContext;
import org.keycloak.authentication.AuthenticationFlowError;
import org.keycloak.authentication.Authenticator;
import org.keycloak.models.KeycloakSession;
import org.keycloak.models.RealmModel;
import org.keycloak.models.UserModel;
import org.keycloak.models.utils.FormMessage;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HwuAuthenticator implements Authenticator {

    private static final Logger log = LoggerFactory.getLogger(HwuAuthenticator.class);

    private static final LicenseErrorResponse LICENSE_TIMEOUT_ERROR_RESPONSE = new LicenseErrorResponse(HwuResponseCode.LMX_NO_NETWORK_HOST);

    private final LicensingClient licenseClient;
    private final ObjectMapper objectMapper = new JsonObjectMapper();

    public HwuAuthenticator(LicensingClient licenseClient) {
        this.licenseClient = licenseClient;
    }

    @Override
    public void authenticate(AuthenticationFlowContext context) {
        String username = context.getUser().getUsername();

        log.info("Attempt to login user {}", username);

        try {
            // Unirest runs ifSuccess for 2xx statuses and ifFailure otherwise, so exactly one of
            // the two handlers runs per reply.
            this.licenseClient.checkout(username)
                    .ifSuccess(cr -> {
                        log.info("License checkout success for user {}", username);
                        context.success();
                    })
                    .ifFailure(cr -> {
                        // The error body is mapped onto LicenseErrorResponse; only its code
                        // reaches the login form, while its message goes to the log.
                        LicenseErrorResponse error = objectMapper.readValue(cr.getBody().toString(),
                                LicenseErrorResponse.class);

                        log.error("Error during authentication user {}: {}", username, error.getMessage());
                        errorResponse(context, error.getCode());
                    });
        } catch (UnirestException e) {
            log.error("Error during authentication user {}", username);
            errorResponse(context, LICENSE_TIMEOUT_ERROR_RESPONSE.getCode());
        }
    }

    /**
     * Sets the event's user before error() so the recorded failure names the user. The login form
     * is rebuilt with the code as its message, and failure() ends the flow and returns that form.
     */
    private void errorResponse(AuthenticationFlowContext context, String error) {
        context.getEvent().user(context.getUser());
        context.getEvent().error("internal_license_error");
        Response response = context.form()
                .addError(new FormMessage(error))
                .createLoginUsernamePassword();
        context.failure(AuthenticationFlowError.INVALID_CLIENT_SESSION, response);
    }

    @Override
    public void action(AuthenticationFlowContext context) {
        // do nothing
    }

    @Override
    public boolean requiresUser() {
        // authenticate reads context.getUser(), so an earlier step must already have identified
        // the user.
        return true;
    }

    @Override
    public boolean configuredFor(KeycloakSession keycloakSession, RealmModel realmModel, UserModel userModel) {
        return true;
    }

    @Override
    public void setRequiredActions(KeycloakSession keycloakSession, RealmModel realmModel, UserModel userModel) {
        // do nothing
    }

    @Override
    public void close() {
        // do nothing
    }
}
