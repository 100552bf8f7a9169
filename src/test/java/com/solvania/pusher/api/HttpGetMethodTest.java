/*
 * Checks that HttpGetMethod throws PusherException carrying status 404 when a local HTTP server
 * answers 404 with no body.
 */
package com.solvania.pusher.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.solvania.pusher.PusherException;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A GET whose server answers with an error status and no body.
 */
@RunWith(RobolectricTestRunner.class)
public class HttpGetMethodTest {

    @Test
    public void notFoundWithoutBodyKeepsItsCode() throws Exception {
        // Port 0 lets the system pick a free port, which is read back through getAddress. A length
        // of -1 in sendResponseHeaders sends no body at all.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        server.start();
        try {
            new HttpGetMethod("http://127.0.0.1:" + server.getAddress().getPort() + "/api/v2/customers/attributes").request();
            // request must throw; if it returns normally, the test fails.
            fail();
        } catch (PusherException e) {
            assertEquals(404, e.getStatusCode().getStatusCode());
        } finally {
            server.stop(0);
        }
    }
}
