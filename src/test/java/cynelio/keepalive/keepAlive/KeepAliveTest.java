/*
 * Runs the plug-in named in plugin.yml through StandInServer, typing console command lines and
 * checking the printed text exactly, § colour codes included. Before each test, start() launches a
 * local HttpServer on a free port that answers every request with 200 and no body. It points the
 * keepalive.url property at that server and captures System.out before building StandInServer, so
 * the enable banner is captured too. Tests stop the HttpServer to make later pings fail, and use
 * await for output that the plug-in prints later from a timer or async task.
 */
package cynelio.keepalive.keepAlive;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;

import com.sun.net.httpserver.HttpServer;
import org.bukkit.plugin.java.StandInServer;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class KeepAliveTest {

    /**
     * Expected reply to a missing or unknown sub-command; the trailing newline comes from the
     * console sender's println.
     */
    private static final String USAGE = "§c✖ Use: §f/ka logging §7| §f/ka status §7| §f/ka ping\n";

    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private final PrintStream console = System.out;
    private HttpServer address;
    private StandInServer server;

    @BeforeEach
    void start() throws Exception {
        address = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        address.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        address.start();
        // Set before StandInServer is built, so the property is already in place when onEnable
        // runs on the scheduler thread.
        System.setProperty("keepalive.url", "http://127.0.0.1:" + address.getAddress().getPort() + "/");
        // Autoflush is on so text printed from other threads reaches the buffer as soon as it is
        // written.
        System.setOut(new PrintStream(out, true, UTF_8));
        server = new StandInServer();
    }

    @AfterEach
    void end() throws Exception {
        // The disable test stops the server itself and leaves this null, so it is not stopped a
        // second time here.
        if (server != null) {
            server.stop();
        }
        address.stop(0);
        System.setOut(console);
    }

    /**
     * Resetting first makes the result hold only this command's output; command waits for the
     * task, so replies printed during it are included, but anything printed later from async tasks
     * may be missing.
     */
    private String type(String line) throws Exception {
        out.reset();
        server.command(line);
        return out.toString(UTF_8);
    }

    /**
     * Polls every 50 ms, 20 times per second, so seconds = 15 allows up to 300 polls; the buffer
     * is not reset, so text printed before the call also counts.
     */
    private void await(String text, int seconds) throws Exception {
        for (int i = 0; i < seconds * 20 && !out.toString(UTF_8).contains(text); i++) {
            Thread.sleep(50);
        }
        assertTrue(out.toString(UTF_8).contains(text), text);
    }

    @Test
    void enablePrintsTheBannerAndRegistersTheCommandWithItsAlias() throws Exception {
        // The banner was printed during construction in start(), and the buffer has not been reset
        // yet.
        assertTrue(out.toString(UTF_8).contains("§f ▶ [KeepAlive] System loaded. Logging: §cDISABLED"));
        assertEquals(USAGE, type("keepalive"));
        assertEquals(USAGE, type("/ka"));
    }

    @Test
    void pulseCountsAMinuteAndLogsWhenTheAddressAnswers200() throws Exception {
        type("ka logging");
        await("Minute pulse sent successfully", 15);
        assertTrue(type("ka status").contains("Total minutes kept alive: §f1 min"));
    }

    @Test
    void failedPulseCountsNothingAndLogsTheFailure() throws Exception {
        // Stopped before logging is turned on, so the first pulse already finds no server.
        address.stop(0);
        type("ka logging");
        await("⚠ [KeepAlive] Network ping failed, but local activity was simulated.", 15);
        assertTrue(type("ka status").contains("Total minutes kept alive: §f0 min"));
    }

    @Test
    void loggingToggles() throws Exception {
        assertTrue(type("ka logging").startsWith("§a✔ [KeepAlive] Console logging enabled!"));
        assertTrue(type("ka status").contains("Console logs: §aEnabled"));
        // The upper-case sub-command still toggles, so the argument is matched case-insensitively.
        assertTrue(type("ka LOGGING").startsWith("§c✖ [KeepAlive] Console logging disabled!"));
        assertTrue(type("ka status").contains("Console logs: §cHidden"));
    }

    @Test
    void statusReports() throws Exception {
        // A fresh server starts with logs hidden and zero minutes.
        assertEquals("""
                §i=================================
                §e⚙ §lKeepAlive Status Report:
                §fAnti-sleep status: §aActive ✔
                §fConsole logs: §cHidden
                §fTotal minutes kept alive: §f0 min
                §i=================================
                """, type("keepalive status"));
    }

    @Test
    void pingAnswersWithTheResponseCodeOrTheFailure() throws Exception {
        assertTrue(type("ka ping").startsWith("§7[KeepAlive] Forcing manual network ping..."));
        await("§a✔ Manual ping success! Response code: 200", 5);
        // The second ping runs against the stopped server and must report failure.
        address.stop(0);
        type("ka ping");
        await("§c✖ Manual ping failed.", 5);
    }

    @Test
    void noOrUnknownArgumentGivesTheUsage() throws Exception {
        assertEquals(USAGE, type("ka"));
        assertEquals(USAGE, type("ka nonsense"));
    }

    @Test
    void disableLogsTheDeactivationOnlyWhileLoggingIsOn() throws Exception {
        // Stopping while logging is still off must print no deactivation line.
        server.stop();
        assertFalse(out.toString(UTF_8).contains("deactivated"));
        server = new StandInServer();
        type("ka logging");
        server.stop();
        // Cleared so end() does not stop this server again.
        server = null;
        assertTrue(out.toString(UTF_8).contains("✖ [KeepAlive] Anti-sleep system deactivated."));
    }
}
