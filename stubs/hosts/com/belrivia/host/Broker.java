/*
 * Stand-in for the MQTT broker the app and the device meet on: the real Moquette broker on
 * 127.0.0.1:1883, accepting the code's user and password only. It keeps the topic filters
 * clients have subscribed to, so a test can tell when a client's subscription is in place.
 */
package com.belrivia.host;

import com.belrivia.data.CommonData;

import io.moquette.BrokerConstants;
import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;
import io.moquette.broker.security.IAuthorizatorPolicy;
import io.moquette.broker.subscriptions.Topic;
import io.moquette.interception.AbstractInterceptHandler;
import io.moquette.interception.messages.InterceptSubscribeMessage;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class Broker {
    private Server server;
    private final Set<String> subscribed = ConcurrentHashMap.newKeySet();

    public void start() throws IOException {
        Properties props = new Properties();
        props.setProperty(BrokerConstants.HOST_PROPERTY_NAME, "127.0.0.1");
        props.setProperty(BrokerConstants.PORT_PROPERTY_NAME, "1883");
        props.setProperty(BrokerConstants.WEB_SOCKET_PORT_PROPERTY_NAME, BrokerConstants.DISABLED_PORT_BIND);
        props.setProperty(BrokerConstants.ALLOW_ANONYMOUS_PROPERTY_NAME, "false");
        props.setProperty(BrokerConstants.PERSISTENCE_ENABLED_PROPERTY_NAME, "false");
        server = new Server();
        // Told after the subscription is stored, so a message published from then on reaches the client.
        AbstractInterceptHandler subscriptions = new AbstractInterceptHandler() {
            public String getID() {
                return "subscriptions";
            }

            public void onSubscribe(InterceptSubscribeMessage message) {
                subscribed.add(message.getTopicFilter());
            }

            public void onSessionLoopError(Throwable error) {
            }
        };
        server.startServer(new MemoryConfig(props), Collections.singletonList(subscriptions), null,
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

    /** Whether a client has subscribed to this topic filter. */
    public boolean subscribed(String topic) {
        return subscribed.contains(topic);
    }

    public void stop() {
        if (server != null) {
            server.stopServer();
            server = null;
        }
    }
}
