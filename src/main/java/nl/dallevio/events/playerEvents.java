/*
 * Loads a player's stored time through the handler when they join and saves it when they quit, so
 * saving follows loading within each session.
 */
package nl.dallevio.events;

import nl.dallevio.PlayTimeHandeler;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public class playerEvents implements Listener {

	@EventHandler
	public void playerJoin(PlayerJoinEvent e) {
		PlayTimeHandeler.loadPlayer(e.getPlayer());
	}

	@EventHandler
	public void playerQuit(PlayerQuitEvent e) {
		PlayTimeHandeler.savePlayer(e.getPlayer());
	}
}
