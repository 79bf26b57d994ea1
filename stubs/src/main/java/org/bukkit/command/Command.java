// Stand-in for the Bukkit API; see README.
package org.bukkit.command;

public abstract class Command {
}
