// Stand-in for the Bukkit server API: the command handed to a plugin's onCommand.
package org.bukkit.command;

public class Command {
}
