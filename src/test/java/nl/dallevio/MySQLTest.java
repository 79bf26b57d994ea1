package nl.dallevio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Server;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class MySQLTest {
    @TempDir
    static File root;
    static Server server;
    static Connection db;

    @BeforeAll
    static void enable() throws Exception {
        // row() reuses this connection. Dropping the table first means the table check in
        // enablingWritesTheDefaultsAndCreatesTheTable only passes if enabling created it.
        db = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/playtime", "dbuser", "changeme");
        db.createStatement().executeUpdate("DROP TABLE IF EXISTS PlayTime");
        new File(root, "plugins/PlayTime").mkdirs();
        // The file is written before load(), so onEnable reads mysql as true. It leaves
        // mysqlsettings absent, so the first test expects the defaults to be saved.
        Files.writeString(new File(root, "plugins/PlayTime/config.yml").toPath(), "mysql: true\n");
        server = new Server(root, System.out);
        server.load(MySQLTest.class.getClassLoader(), MySQLTest.class.getResourceAsStream("/plugin.yml"));
    }

    static String row(UUID uuid) throws Exception {
        PreparedStatement query = db.prepareStatement("SELECT name, time FROM PlayTime WHERE UUID = ?");
        query.setString(1, uuid.toString());
        ResultSet result = query.executeQuery();
        // Gives "name time", for example "Bob 2", or null when the UUID has no row.
        return result.next() ? result.getString(1) + " " + result.getInt(2) : null;
    }

    @Test
    void enablingWritesTheDefaultsAndCreatesTheTable() throws Exception {
        assertEquals(Map.of("ip", "127.0.0.1", "port", 3306, "user", "dbuser", "passwd", "changeme", "database", "playtime"),
                new FileConfiguration(new File(root, "plugins/PlayTime/config.yml")).get("mysqlsettings"));
        assertTrue(db.getMetaData().getTables(null, null, "PlayTime", null).next());
    }

    @Test
    void firstJoinInsertsARowWithTimeZero() throws Exception {
        assertEquals("Alice 0", row(server.join("Alice").getUniqueId()));
    }

    @Test
    void quitWritesTheTimeAndARejoinUnderANewNameRenamesAndLoadsIt() throws Exception {
        UUID bob = server.join("Bob").getUniqueId();
        // Sleeping 2.5 s lets the repeating task count either 2 or 3 times, depending on where its
        // runs fall, which is why both values are accepted.
        Thread.sleep(2500);
        server.quit("Bob");
        String saved = row(bob);
        assertTrue(saved.equals("Bob 2") || saved.equals("Bob 3"), saved);
        // Rejoining under the same UUID with a new name must rename the row rather than insert a
        // second one.
        Player bobby = server.join("Bobby", bob);
        assertEquals("Bobby", row(bob).split(" ")[0]);
        // substring(4) drops "Bob " from the saved row, so "Bob 3" gives 3.
        assertTrue(PlayTimeHandeler.getPlayTime(bobby) >= Integer.parseInt(saved.substring(4)));
    }

    @Test
    void moreThanFiveJoinsStillLoad() {
        // Each player quits before the next joins, so only one of the six is online at a time.
        for (int i = 0; i < 6; i++) {
            Player player = server.join("Player" + i);
            assertNotNull(PlayTimeHandeler.playtime.get(player.getUniqueId()), "join " + i);
            server.quit(player.getName());
        }
    }

    @Test
    @Order(Integer.MAX_VALUE)
    void disablingSavesWhoIsOnlineAndClosesThePool() throws Exception {
        UUID carol = server.join("Carol").getUniqueId();
        Thread.sleep(1500);
        server.stop();
        // Carol joined with 0, so a changed row shows that onDisable saved the players still
        // online.
        assertNotEquals("Carol 0", row(carol));
        assertTrue(PlayTime.mysql.getHikari().isClosed());
    }
}
