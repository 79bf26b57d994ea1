/*
 * Adds one to the stored play time of each online player on every run.
 */
package nl.dallevio;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public class PlayTimeCounter implements Runnable{

    @Override
    public void run() {
        for (Player p : Bukkit.getOnlinePlayers()) {
            PlayTimeHandeler.addPlayTime(p, 1);
        }
    }
}
