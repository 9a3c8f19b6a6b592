// Stand-in for PermissionsEx: a plugin of its own that reads its users from plugins/PermissionsEx/permissions.yml.
package ru.tehkode.permissions.bukkit;

import java.io.File;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

import ru.tehkode.permissions.PermissionManager;
import ru.tehkode.permissions.PermissionUser;

/**
 * Reads only user prefixes from permissions.yml; no groups or permission checks.
 */
public class PermissionsEx extends JavaPlugin {

	private static PermissionManager manager;

	@Override
	public void onEnable() {
		manager = new PermissionManager(YamlConfiguration.loadConfiguration(new File(getDataFolder(), "permissions.yml")));
	}

	public static PermissionManager getPermissionManager() {
		return manager;
	}

	public static PermissionUser getUser(Player player) {
		return manager.getUser(player.getName());
	}

	public static PermissionUser getUser(String name) {
		return manager.getUser(name);
	}
}
