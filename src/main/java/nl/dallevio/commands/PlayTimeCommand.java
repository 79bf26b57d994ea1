/*
 * Answers the playtime command: non-player senders are refused, and a player with permission and
 * no arguments gets their time split into days, hours, minutes and seconds.
 */
package nl.dallevio.commands;

import nl.dallevio.PlayTimeHandeler;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class PlayTimeCommand implements CommandExecutor {
	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String label,String[] args) {
		// Returning false for a non-player sender also lets Bukkit show the command's usage text.
		if (!(sender instanceof Player)) {
			sender.sendMessage("A player can only use this command");
			return false;
		}
		// With arguments or without permission nothing is sent, yet true is returned.
		if (args.length == 0 && sender.hasPermission("playtime.playtime")) {
			sender.sendMessage(translateMessage(
					"§8[§4§lOnline§f§lTime§8]§7 Your online time is : §6%DAYS% §7day's , §6%UUR% §7hour's , §6%MIN% §7minute's , §6%SEC% §7second's",
					PlayTimeHandeler.getPlayTime((Player) sender)));
		}
		return true;
	}
	public static String translateMessage(String message, Integer time) {
		// Example: 90061 seconds gives 1 day, leaving 3661, then 1 hour, leaving 61, then 1 minute
		// and 1 second.
		Integer sec = time, days = sec / 86400;

		sec -= days * 86400;
		Integer uren = sec / 3600;
		sec -= uren * 3600;
		Integer min = sec / 60;
		sec -= min * 60;
		return message.replace("%UUR%", String.valueOf(uren)).replace("%MIN%", String.valueOf(min))
				.replace("%SEC%", String.valueOf(sec)).replace("%DAYS%", String.valueOf(days));
	}
}
