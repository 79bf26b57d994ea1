/*
 * Keeps one HikariCP connection pool for the PlayTime table and runs every query through it, with
 * one row per player holding UUID, name and a play-time count. connect must run first, because it
 * builds the pool and creates the table. The other methods borrow connections from the pool and
 * return them through try-with-resources. The pool is static, so every MySQL object shares it once
 * any one of them has connected. Reads throw on failure, while writes print the error and carry
 * on.
 */
package nl.dallevio;

import com.zaxxer.hikari.HikariDataSource;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.bukkit.entity.Player;

public class MySQL {
    /**
     * Null until connect runs; each method here dereferences it.
     */
    private static HikariDataSource hikari;

    /**
     * Builds the pool from the given settings and then creates the table, so the table exists
     * before any player is loaded.
     */
    public void connect(final String ip, final int port, final String database, final String user, final String password) {
        hikari = new HikariDataSource();
        hikari.setDataSourceClassName("com.mysql.jdbc.jdbc2.optional.MysqlDataSource");
        hikari.addDataSourceProperty("serverName", ip);
        hikari.addDataSourceProperty("port", port);
        hikari.addDataSourceProperty("databaseName", database);
        hikari.addDataSourceProperty("user", user);
        hikari.addDataSourceProperty("password", password);

        createTable();
    }

    public HikariDataSource getHikari() {
        return hikari;
    }

    public void createTable(){
        try (Connection connection = hikari.getConnection();
             Statement statement = connection.createStatement()) {
            // IF NOT EXISTS makes this harmless on every enable. A failure is only printed, so
            // later queries then run against a missing table.
            statement.executeUpdate("CREATE TABLE IF NOT EXISTS PlayTime(UUID varchar(36), name VARCHAR(16), time int)");
        } catch (SQLException e){
            e.printStackTrace();
        }
    }

    /**
     * Returns true when at least one row has the player's UUID, and false when none does. Throws
     * when the query fails, so that no second row is inserted.
     */
    public static boolean isRegisterd(final Player player) {
        Boolean registered = false;
        Connection connection = null;
        try {
            connection = hikari.getConnection();
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
        PreparedStatement ps = null;
        try {
            ps = connection.prepareStatement("SELECT * FROM PlayTime WHERE UUID = '" + player.getUniqueId().toString() + "';");
        } catch (SQLException e) {
            // The statement could not be made, so the connection is dropped from the pool instead
            // of being returned to it.
            hikari.evictConnection(connection);
            throw new RuntimeException(e);
        }
        // Closes both, and so the result sets.
        try (Connection used = connection; PreparedStatement statement = ps) {
            ps.execute();
            ResultSet resultSet = ps.executeQuery();
            if (resultSet.next()){
                registered = true;
            }
            resultSet.close();
        } catch (SQLException e){
            throw new RuntimeException(e);
        }
        return registered;
    }


    /**
     * Inserts a fresh row with time 0; loadPlayer calls this only after isRegisterd returned
     * false.
     */
    public void createPlayer(final Player p) {
        try (Connection connection = hikari.getConnection();
             PreparedStatement statement = connection.prepareStatement("INSERT INTO PlayTime (UUID , name , time ) VALUES (?, ?, ?);")) {
            statement.setString(1, p.getUniqueId().toString());
            statement.setString(2, p.getName());
            statement.setInt(3, 0);
            statement.executeUpdate();
        } catch (SQLException e){
            e.printStackTrace();
        }
    }
    /**
     * Keeps the stored name current by UUID, so getStats, which matches on name, still finds the
     * row after a rename.
     */
    public void updatePlayer(final Player p) {
        try (Connection connection = hikari.getConnection();
             PreparedStatement statement = connection.prepareStatement("UPDATE PlayTime SET name = ? WHERE UUID = ?;")) {
            statement.setString(1, p.getName());
            statement.setString(2, p.getUniqueId().toString());
            statement.executeUpdate();
        } catch (SQLException e){
            e.printStackTrace();
        }
    }


    /**
     * Matches on name, not UUID. Returns 0 when no row matches, and throws when the query fails
     * rather than give 0 for a stored time.
     */
    public static int getStats(String stat, final Player p){
        int value = 0;
        // getuser data
        try (Connection connection = hikari.getConnection();
             PreparedStatement ps = connection.prepareStatement("SELECT `" + stat + "` FROM PlayTime WHERE name = ?;")) {
            ps.setString(1, p.getName());
            ResultSet rs = ps.executeQuery();

            // If several rows share the name, the last row read wins.
            while(rs.next()) {
                value = rs.getInt(stat);
            }
            rs.close();
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }

        return value;
    }


    /**
     * Reads the current count from PlayTimeHandeler's map, so this must run before the player is
     * removed from it. A player missing from the map makes getPlayTime throw.
     */
    public void savePlayer(final Player p) {
        try (Connection connection = hikari.getConnection();
             Statement statement = connection.createStatement()) {
            statement.executeUpdate("UPDATE PlayTime SET `time` = '" + PlayTimeHandeler.getPlayTime(p) + "' WHERE UUID = '" + p.getUniqueId().toString() + "';");
        } catch (SQLException e){
            e.printStackTrace();
        }
    }
}
