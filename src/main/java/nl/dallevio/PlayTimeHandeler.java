/*
 * Holds each online player's play time in a map keyed by UUID, filled on join and written back on
 * quit. Storage is the plugin config or MySQL, as the mysql flag read when this class first loaded
 * decides. Its static fields read PlayTime.getInstance(), so the plugin instance must be set
 * before any use.
 */
package nl.dallevio;

import java.util.Map;
import java.util.UUID;

import org.bukkit.entity.Player;

public class PlayTimeHandeler {
    public static Map<UUID, Integer> playtime;
    static PlayTime plugin = PlayTime.getInstance();
    public static boolean mysqlon = plugin.getConfig().getBoolean("mysql");
    private static MySQL sql = new MySQL();

    public static int getPlayTime(Player p){
        // Unboxing throws NullPointerException for a player not in the map; savePlayer checks the
        // map first.
        return playtime.get(p.getUniqueId());
    }
    public static void setPlayTime(Player p, int amount){
        playtime.put(p.getUniqueId(),amount);
    }
    public static void addPlayTime(Player p, int amount){
        // Atomic; skips a player who is not in the map.
        playtime.computeIfPresent(p.getUniqueId(), (uuid, time) -> time + amount);
    }
    public static void removePlayer(Player p){
        playtime.remove(p.getUniqueId());
    }


    public static void loadPlayer(Player p){
        if (!mysqlon){
            if(plugin.getConfig().contains("playtime." + p.getUniqueId().toString())) {
                playtime.put(p.getUniqueId(), plugin.getConfig().getInt("playtime." + p.getUniqueId().toString()));
            } else {
                playtime.put(p.getUniqueId(), 0);
                plugin.getConfig().set("playtime." + p.getUniqueId().toString(), 0);
                plugin.saveConfig();
            }
        } else if(mysqlon) {
            if (!MySQL.isRegisterd(p)) {
                sql.createPlayer(p);
            } else {
                sql.updatePlayer(p);
            }
            // Reads back by name, which the insert or update just set.
            setPlayTime(p, MySQL.getStats("time",p));
        }

    }

    public static void savePlayer(Player p){
        if (playtime.containsKey(p.getUniqueId())) {
            if (!mysqlon) {
                plugin.getConfig().set("playtime." + p.getUniqueId().toString(), getPlayTime(p));
                removePlayer(p);
                plugin.saveConfig();
            } else if(mysqlon){
                // MySQL.savePlayer reads the count from the map, so the player is removed only
                // after it; the config branch keeps the same order.
                sql.savePlayer(p);
                removePlayer(p);
            }
        }
    }


    public static void setPlaytime(Map<UUID, Integer> playtime) {
        PlayTimeHandeler.playtime = playtime;
    }
}
