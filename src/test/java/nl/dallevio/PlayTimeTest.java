/*
 * Tests of the file-backed mode: with no config written beforehand, the plugin runs with mysql
 * false and keeps times under playtime.<uuid> in config.yml. All server output goes into one
 * shared buffer, and saved() rereads config.yml from disk each time it is called. The buffer is
 * never cleared between tests, so assertions look for a message anywhere in it. Each test uses its
 * own player names, because their order is not fixed.
 */
package nl.dallevio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import org.bukkit.Server;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PlayTimeTest {
    @TempDir
    static File root;
    static final ByteArrayOutputStream out = new ByteArrayOutputStream();
    static Server server;

    @BeforeAll
    static void enable() throws Exception {
        // Autoflush sends each println to the buffer at once.
        server = new Server(root, new PrintStream(out, true));
        server.load(PlayTimeTest.class.getClassLoader(), PlayTimeTest.class.getResourceAsStream("/plugin.yml"));
    }

    static Object saved(String path) {
        return new FileConfiguration(new File(root, "plugins/PlayTime/config.yml")).get(path);
    }

    @Test
    void enablingWritesMysqlFalse() {
        assertEquals(false, saved("mysql"));
    }

    @Test
    void firstJoinSavesZero() {
        assertEquals(0, saved("playtime." + server.join("Alice").getUniqueId()));
    }

    @Test
    void eachRunCountsEachOnlinePlayerAndQuitSavesAndRejoinLoads() throws Exception {
        Player bob = server.join("Bob");
        Player carol = server.join("Carol");
        Thread.sleep(2500);
        server.quit("Bob");
        server.quit("Carol");
        for (Player player : new Player[] {bob, carol}) {
            // SnakeYAML reads whole numbers as Integer, hence the cast.
            int time = (Integer) saved("playtime." + player.getUniqueId());
            assertTrue(time == 2 || time == 3, player.getName() + " counted " + time);
        }
        server.join("Bob");
        // The old bob object still works after the rejoin: join(name) derives the same UUID from
        // the same name.
        assertTrue(PlayTimeHandeler.getPlayTime(bob) >= (Integer) saved("playtime." + bob.getUniqueId()));
    }

    @Test
    void playtimeTellsDaysHoursMinutesSeconds() {
        Player dave = server.join("Dave");
        // 90061 = 86400 + 3600 + 60 + 1, which is 1 day, 1 hour, 1 minute and 1 second. The regex
        // therefore expects 1 second, or 2 if the task has counted once more.
        PlayTimeHandeler.setPlayTime(dave, 90061);
        server.command(dave, "/playtime");
        // A scheduled run may land between the two lines above.
        assertTrue(out.toString().matches("(?s).*\\[Dave] .* : §61 §7day's , §61 §7hour's , §61 §7minute's , §6[12] §7second's\n.*"));
    }

    @Test
    void consoleIsToldOnlyAPlayerCanUseIt() {
        server.command(server.getConsoleSender(), "/playtime");
        assertTrue(out.toString().lines().anyMatch("A player can only use this command"::equals));
    }

    @Test
    void argumentsOrNoPermissionGetNothing() {
        Server.OnlinePlayer erin = server.join("Erin");
        server.command(erin, "/playtime now");
        // The permission is removed only after the argument call, so each of the two calls is
        // tested on its own.
        erin.permissions.remove("playtime.playtime");
        server.command(erin, "/playtime");
        // OnlinePlayer.sendMessage prefixes "[Erin]", so its absence means neither call sent Erin
        // anything.
        assertFalse(out.toString().contains("[Erin]"));
    }
}
