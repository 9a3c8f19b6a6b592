// Stand-in for the Bukkit server API: whoever sends a command or gets a message.
package org.bukkit.command;

public interface CommandSender {

	void sendMessage(String message);
}
