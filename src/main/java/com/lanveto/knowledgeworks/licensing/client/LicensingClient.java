/*
 * Singleton HTTP client for the licensing service. Each call posts a JSON LicenseRequest built
 * from the username to a path under the base URL read once from the LICENSING_URL environment
 * variable.
 */
package com.lanveto.knowledgeworks.licensing.client;

import com.lanveto.knowledgeworks.licensing.model.request.LicenseRequest;

import kong.unirest.ContentType;
import kong.unirest.HttpResponse;
import kong.unirest.JsonNode;
import kong.unirest.Unirest;

public enum LicensingClient {
    INSTANCE;

    private final static String LICENSING_URL = "LICENSING_URL";
    private final String licenseMsUrl;

    LicensingClient() {
        this.licenseMsUrl = System.getenv(LICENSING_URL);
        // This changes Unirest's process-wide configuration, so the 30-second connect and socket
        // timeouts apply to every Unirest call, not only these.
        Unirest.config().connectTimeout(30000).socketTimeout(30000);
    }

    public HttpResponse<JsonNode> checkout(String username) {
        return Unirest.post(licenseMsUrl + "/api/checkout")
                .header("Content-Type", ContentType.APPLICATION_JSON.getMimeType())
                .body(new LicenseRequest(username))
                .asJson();
    }

    /**
     * The reply is discarded; only a thrown UnirestException reaches the caller.
     */
    public void checkin(String username) {
        Unirest.post(licenseMsUrl + "/api/checkin")
                .header("Content-Type", ContentType.APPLICATION_JSON.getMimeType())
                .body(new LicenseRequest(username))
                .asJson();
    }

    public HttpResponse<JsonNode> heartbeat(String username) {
        return Unirest.post(licenseMsUrl + "/api/heartbeat")
                .header("Content-Type", ContentType.APPLICATION_JSON.getMimeType())
                .body(new LicenseRequest(username))
                .asJson();
    }
}
