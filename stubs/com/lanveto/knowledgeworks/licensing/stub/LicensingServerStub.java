/*
 * Stand-in for the KnowledgeWorks licensing server (an LM-X "HWU" licence pool behind a small HTTP
 * service), which is the product's own service and cannot be had here. It holds no licences, so it
 * refuses every request: nothing makes it grant. It serves localhost at the port given as its
 * first argument and prints the path and user of each request.
 */
package com.lanveto.knowledgeworks.licensing.stub;

import com.lanveto.knowledgeworks.licensing.model.enums.HwuResponseCode;
import com.lanveto.knowledgeworks.licensing.model.request.LicenseRequest;
import com.lanveto.knowledgeworks.licensing.model.response.LicenseErrorResponse;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import kong.unirest.JsonObjectMapper;
import kong.unirest.ObjectMapper;

public final class LicensingServerStub {

    private static final int REFUSED = 403;
    private static final ObjectMapper objectMapper = new JsonObjectMapper();
    private static final Map<String, HwuResponseCode> REFUSALS = Map.of(
            "/api/checkout", HwuResponseCode.LMX_NOT_ENOUGH_LICENSES,
            "/api/heartbeat", HwuResponseCode.LMX_HEARTBEAT_LOST_LICENSE,
            "/api/checkin", HwuResponseCode.LMX_CHECKIN_NOT_ALLOWED_WITHOUT_CHECK_OUT);

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]));
    }

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        REFUSALS.forEach((path, code) -> server.createContext(path, exchange -> refuse(exchange, code)));
        server.start();
        return server;
    }

    private static void refuse(HttpExchange exchange, HwuResponseCode code) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        LicenseRequest request = objectMapper.readValue(body, LicenseRequest.class);
        System.out.println(exchange.getRequestURI().getPath() + " " + request.getUsername());

        byte[] answer = objectMapper.writeValue(new LicenseErrorResponse(code)).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.getResponseHeaders().set("Connection", "close");
        exchange.sendResponseHeaders(REFUSED, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }
}
