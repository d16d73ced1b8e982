/*
 * Brings up and takes down the stand-ins for the hosts the app talks to (HttpStandIn, Broker,
 * DeviceStandIn), for the tests and the start command, in this JVM.
 */
package com.belrivia.host;

import java.io.File;

public class StandIns {
    public static final String DEVICE_SERIAL = "YAR872000101";
    public static final int DEVICE_FIRMWARE = 2015;

    public final HttpStandIn http = new HttpStandIn(new File(System.getProperty("yar.www", "stubs/www")));
    public final Broker broker = new Broker();
    public final DeviceStandIn device = new DeviceStandIn(DEVICE_SERIAL, DEVICE_FIRMWARE);

    public StandIns start() throws Exception {
        http.start();
        broker.start();
        device.startSetupAccessPoint();
        device.startAirKiss();
        return this;
    }

    public void stop() {
        device.stop();
        broker.stop();
        http.stop();
    }
}
