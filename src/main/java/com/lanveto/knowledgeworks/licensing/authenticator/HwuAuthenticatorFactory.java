/*
 * Registers with Keycloak the authentication step that checks out a license for the signing-in
 * user. Keycloak calls create for each session, and every authenticator it returns shares the one
 * LicensingClient.INSTANCE, so client state spans all logins. The step takes no settings, and the
 * init, postInit and close hooks do nothing.
 */
package com.lanveto.knowledgeworks.licensing.authenticator;

import com.lanveto.knowledgeworks.licensing.client.LicensingClient;

import java.util.Collections;
import java.util.List;

import org.keycloak.Config;
import org.keycloak.authentication.Authenticator;
import org.keycloak.authentication.AuthenticatorFactory;
import org.keycloak.models.AuthenticationExecutionModel;
import org.keycloak.models.KeycloakSession;
import org.keycloak.models.KeycloakSessionFactory;
import org.keycloak.provider.ProviderConfigProperty;

public class HwuAuthenticatorFactory implements AuthenticatorFactory {

    /**
     * Keycloak stores this id in realm flow definitions, so renaming it detaches flows that
     * already use the step.
     */
    public static final String PROVIDER_ID = "hwu-license-authenticator";

    /**
     * Only these two choices are offered, so the step can be enforced or switched off but never
     * made alternative or conditional.
     */
    private static final AuthenticationExecutionModel.Requirement[] REQUIREMENT_CHOICES = {
            AuthenticationExecutionModel.Requirement.REQUIRED,
            AuthenticationExecutionModel.Requirement.DISABLED
    };

    @Override
    public Authenticator create(KeycloakSession keycloakSession) {
        // A new authenticator per session is cheap because the licensing client is the shared
        // singleton.
        return new HwuAuthenticator(LicensingClient.INSTANCE);
    }

    @Override
    public String getId() {
        return PROVIDER_ID;
    }

    @Override
    public String getDisplayType() {
        return "HWU License Checkout";
    }

    @Override
    public String getReferenceCategory() {
        return "license";
    }

    /**
     * Returning false matches the empty property list below, so admins see no config form.
     */
    @Override
    public boolean isConfigurable() {
        return false;
    }

    @Override
    public AuthenticationExecutionModel.Requirement[] getRequirementChoices() {
        return REQUIREMENT_CHOICES;
    }

    /**
     * False because a missing license cannot be fixed by a required action on the user.
     */
    @Override
    public boolean isUserSetupAllowed() {
        return false;
    }

    @Override
    public String getHelpText() {
        return "Checks out a license for the user from the licensing server";
    }

    @Override
    public List<ProviderConfigProperty> getConfigProperties() {
        return Collections.emptyList();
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
