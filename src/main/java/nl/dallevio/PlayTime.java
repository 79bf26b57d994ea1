/*
 * Bukkit plugin entry point that wires the play-time tracker together. On enable it sets the
 * shared instance and gives PlayTimeHandeler a concurrent map. It then fills config defaults,
 * registers the playtime command and player listener, and connects to MySQL when the mysql flag is
 * set. Finally it loads players already online and starts a once-per-second counter. On disable it
 * saves every online player and then closes the pool.
 */
package nl.dallevio;

import java.util.concurrent.ConcurrentHashMap;

import nl.dallevio.commands.PlayTimeCommand;
import nl.dallevio.events.playerEvents;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class PlayTime extends JavaPlugin {

    public static PlayTime instance;
    /**
     * Used here only to connect and to close the pool; PlayTimeHandeler has its own MySQL object,
     * which shares the same static pool.
     */
    public static MySQL mysql = new MySQL();
    @Override
    public void onEnable() {
        // Must come before the next line. Loading PlayTimeHandeler runs its static initializers, which
        // read getInstance() and its config.
        setInstance(this);
        // This first use of PlayTimeHandeler also fixes its mysqlon flag, which is read before
        // createConfig runs; a missing mysql key reads as false.
        PlayTimeHandeler.setPlaytime(new ConcurrentHashMap<>());
        createConfig();
        getCommand("playtime").setExecutor(new PlayTimeCommand());
        if (this.getConfig().getBoolean("mysql")){
            mysql.connect(this.getConfig().getString("mysqlsettings.ip"), this.getConfig().getInt("mysqlsettings.port"), this.getConfig().getString("mysqlsettings.database"), this.getConfig().getString("mysqlsettings.user"), this.getConfig().getString("mysqlsettings.passwd"));
        }
        Bukkit.getServer().getPluginManager().registerEvents(new playerEvents(), this);
        // After a reload, as if they joined.
        for (Player p : Bukkit.getOnlinePlayers()) {
            PlayTimeHandeler.loadPlayer(p);
        }

        // Runs off the main thread after 20 ticks and then every 20 ticks, about once a second,
        // which is why the map is concurrent.
        Bukkit.getServer().getScheduler().scheduleAsyncRepeatingTask(this, new PlayTimeCounter(), 20, 20);
    }

    @Override
    public void onDisable() {
        // As if they quit, while the pool is open.
        for (Player p : Bukkit.getOnlinePlayers()) {
            PlayTimeHandeler.savePlayer(p);
        }
        if (this.getConfig().getBoolean("mysql")){
            if (mysql.getHikari() != null){
                mysql.getHikari().close();
            }
        }
    }





    /**
     * Adds mysql: false when the key is missing, and the five connection defaults only when mysql
     * is true. The file is saved either way.
     */
    public void createConfig(){
        if (!this.getConfig().contains("mysql")){
            this.getConfig().set("mysql", false);
        }
        if (this.getConfig().getBoolean("mysql")){
            if (!this.getConfig().contains("mysqlsettings.ip")){
                this.getConfig().set("mysqlsettings.ip", "127.0.0.1");
            }
            if (!this.getConfig().contains("mysqlsettings.port")){
                this.getConfig().set("mysqlsettings.port", 3306);
            }
            if (!this.getConfig().contains("mysqlsettings.user")){
                this.getConfig().set("mysqlsettings.user", "dbuser");
            }
            if (!this.getConfig().contains("mysqlsettings.passwd")){
                this.getConfig().set("mysqlsettings.passwd", "changeme");
            }
            if (!this.getConfig().contains("mysqlsettings.database")){
                this.getConfig().set("mysqlsettings.database", "playtime");
            }
            this.saveConfig();
        }
        this.saveConfig();
    }

    public static PlayTime getInstance() {
        return instance;
    }
    public static void setInstance(PlayTime instance) {
        PlayTime.instance = instance;
    }
}
