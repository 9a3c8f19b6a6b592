// Stand-in for the Bukkit server API: the base of a plugin's main class, with its data folder plugins/<name> and its config.yml.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;

public abstract class JavaPlugin implements Plugin {

	private Map<?, ?> description;
	private URL descriptionUrl;
	private boolean enabled;
	private FileConfiguration config;

	/** Called by the server with the plugin.yml it read at url; the plugin's own config.yml lies beside it. */
	public void initialize(Map<?, ?> description, URL url) {
		this.description = description;
		this.descriptionUrl = url;
	}

	public Map<?, ?> getDescription() {
		return description;
	}

	public String getName() {
		return String.valueOf(description.get("name"));
	}

	public File getDataFolder() {
		return new File("plugins", getName());
	}

	public Server getServer() {
		return Bukkit.getServer();
	}

	public boolean isEnabled() {
		return enabled;
	}

	/** Runs onEnable or onDisable once; an error from onEnable is printed and leaves the plugin disabled. */
	public void setEnabled(boolean enabled) {
		if (this.enabled == enabled) {
			return;
		}
		this.enabled = enabled;
		if (!enabled) {
			onDisable();
			return;
		}
		System.out.println("Enabling " + getName());
		try {
			onEnable();
		} catch (Throwable e) {
			System.out.println("Could not enable " + getName() + ": " + e);
			e.printStackTrace();
			this.enabled = false;
		}
	}

	public void onEnable() {
	}

	public void onDisable() {
	}

	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
		return false;
	}

	/** plugins/<name>/config.yml, with the jar's own config.yml as defaults. */
	public FileConfiguration getConfig() {
		if (config == null) {
			config = YamlConfiguration.loadConfiguration(new File(getDataFolder(), "config.yml"));
			try (Reader defaults = new InputStreamReader(openDefaultConfig(), StandardCharsets.UTF_8)) {
				config.setDefaults(YamlConfiguration.loadConfiguration(defaults));
			} catch (IOException e) {
				// the jar has no config.yml, so there are no defaults
			}
		}
		return config;
	}

	public void saveConfig() {
		try {
			getConfig().save(new File(getDataFolder(), "config.yml"));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** Writes the jar's config.yml, unless plugins/<name>/config.yml exists. */
	public void saveDefaultConfig() {
		File file = new File(getDataFolder(), "config.yml");
		if (!file.exists()) {
			try (InputStream in = openDefaultConfig()) {
				file.getParentFile().mkdirs();
				Files.copy(in, file.toPath());
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private InputStream openDefaultConfig() throws IOException {
		return new URL(descriptionUrl, "config.yml").openStream();
	}
}
