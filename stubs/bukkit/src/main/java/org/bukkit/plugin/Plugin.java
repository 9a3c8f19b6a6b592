// Stand-in for the Bukkit server API: a loaded plugin.
package org.bukkit.plugin;

import org.bukkit.configuration.file.FileConfiguration;

public interface Plugin {

	FileConfiguration getConfig();

	boolean isEnabled();
}
