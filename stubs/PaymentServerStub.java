// A plain stand-in for the payment gateway's server, for tests and tries on this machine: it takes
// no payment. It serves the payment page and answers the two cancel requests from what was posted.
// Run: java stubs/PaymentServerStub.java <port>
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

public class PaymentServerStub {

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/v2/pay/", PaymentServerStub::paymentPage);
        server.createContext("/webservice/", PaymentServerStub::userCancel);
        server.createContext("/cancel", PaymentServerStub::autoCollectCancel);
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]));
        System.out.println("Payment server stand-in on http://127.0.0.1:" + server.getAddress().getPort());
    }

    // GET /v2/pay/<access_key>: a page whose buttons report a status for that key.
    private static void paymentPage(HttpExchange exchange) throws IOException {
        String key = escape(exchange.getRequestURI().getPath().substring("/v2/pay/".length()));
        StringBuilder page = new StringBuilder("<html><body><h3>Payment " + key + "</h3>");
        for (String status : new String[]{"success", "failure", "userCancelled"}) {
            page.append("<button onclick=\"PwePayStatus.onResponse(JSON.stringify({status:'").append(status)
                    .append("',access_key:'").append(key).append("'}))\">").append(status).append("</button>");
        }
        reply(exchange, "text/html", page.append("</body></html>").toString());
    }

    // POST <base>/webservice/...: form with access_key; the answer's final_response names that key.
    private static void userCancel(HttpExchange exchange) throws IOException {
        String accessKey = "";
        for (String pair : readBody(exchange).split("&")) {
            String[] field = pair.split("=", 2);
            if (field.length == 2 && field[0].equals("access_key")) {
                accessKey = URLDecoder.decode(field[1], StandardCharsets.UTF_8);
            }
        }
        String finalResponse = "{\"status\":\"userCancelled\",\"access_key\":\"" + escape(accessKey) + "\"}";
        reply(exchange, "application/json", "{\"final_response\":\"" + finalResponse.replace("\"", "\\\"") + "\"}");
    }

    // POST <AUTOCOLLECT_BASE_URL>cancel: JSON body; the answer carries that body back.
    private static void autoCollectCancel(HttpExchange exchange) throws IOException {
        reply(exchange, "application/json", "{\"status\":\"cancelled\",\"request\":" + readBody(exchange) + "}");
    }

    private static String readBody(HttpExchange exchange) throws IOException {
        return new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&#39;").replace("\\", "&#92;");
    }

    private static void reply(HttpExchange exchange, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
