/*
 * Stand-in for the MQTT broker the app and the device meet on: the real Moquette broker on
 * 127.0.0.1:1883, accepting the code's user and password only.
 */
package com.belrivia.host;

import com.belrivia.data.CommonData;

import io.moquette.BrokerConstants;
import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;
import io.moquette.broker.security.IAuthorizatorPolicy;
import io.moquette.broker.subscriptions.Topic;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Properties;

public class Broker {
    private Server server;

    public void start() throws IOException {
        Properties props = new Properties();
        props.setProperty(BrokerConstants.HOST_PROPERTY_NAME, "127.0.0.1");
        props.setProperty(BrokerConstants.PORT_PROPERTY_NAME, "1883");
        props.setProperty(BrokerConstants.WEB_SOCKET_PORT_PROPERTY_NAME, BrokerConstants.DISABLED_PORT_BIND);
        props.setProperty(BrokerConstants.ALLOW_ANONYMOUS_PROPERTY_NAME, "false");
        props.setProperty(BrokerConstants.PERSISTENCE_ENABLED_PROPERTY_NAME, "false");
        server = new Server();
        server.startServer(new MemoryConfig(props), Collections.emptyList(), null,
                (clientId, username, password) -> CommonData.mqttUserName.equals(username) && password != null
                        && CommonData.mqttPassWord.equals(new String(password, StandardCharsets.UTF_8)),
                new IAuthorizatorPolicy() {
                    public boolean canWrite(Topic topic, String user, String client) {
                        return true;
                    }

                    public boolean canRead(Topic topic, String user, String client) {
                        return true;
                    }
                });
    }

    public void stop() {
        if (server != null) {
            server.stopServer();
            server = null;
        }
    }
}
