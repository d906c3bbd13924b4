/*
 * Serves the stub cache from an update server, cycles a client against it until loading reaches
 * 100 or ten seconds pass, then checks that one more cycle registers widget 60000.
 */
package com.fenrobex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.junit.jupiter.api.Test;

import standin.UpdateServer;
import unnamed.ClientConfig;
import unnamed.WidgetRegistry;

class ClientTest {

    @Test
    void loadsTheCacheFromTheUpdateServerAndBuildsThePanel() throws Exception {
        UpdateServer server = new UpdateServer(0, new File("stubs/cache"));
        server.start();
        try {
            ClientConfig.servicePort = server.getPort();
            // WidgetRegistry is a process-wide object, so the entry is cleared first; otherwise an
            // earlier build would satisfy the final check.
            WidgetRegistry.INSTANCE.getWidgets().remove(60000);
            Client client = new Client("127.0.0.1");
            long deadline = System.currentTimeMillis() + 10_000;
            while (client.getLoadingPercent() < 100 && System.currentTimeMillis() < deadline) {
                client.cycle();
                Thread.sleep(10);
            }
            assertEquals(100, client.getLoadingPercent());
            client.cycle();
            assertTrue(WidgetRegistry.INSTANCE.getWidgets().containsKey(60000));
        } finally {
            server.close();
        }
    }
}
