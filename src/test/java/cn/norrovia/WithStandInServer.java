package cn.norrovia;

import org.junit.AfterClass;
import org.junit.BeforeClass;

import standin.StandInServer;

/** Base of the test classes that talk to the stand-in server: it runs for the whole class, from before the Application's cop request. */
public abstract class WithStandInServer {
    public static StandInServer server;

    @BeforeClass
    public static void startServer() {
        server = StandInServer.start(8611);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }
}
