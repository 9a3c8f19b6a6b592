// Stand-in for the Bukkit server API: loads the plugins, enables them, and hands them events and commands.
package org.bukkit.plugin;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.command.Command;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class PluginManager {

	private final Map<String, JavaPlugin> plugins = new LinkedHashMap<>();
	private final Set<JavaPlugin> started = new HashSet<>();
	/** Each handler: the plugin, the listener and its @EventHandler method. */
	private final List<Object[]> handlers = new ArrayList<>();

	/**
	 * Reads every plugin.yml that one class loader over folder/*.jar finds, its parent (the thread's context
	 * class loader, the server's own class path) included; creates each main class, then enables each plugin
	 * after the loaded plugins it names in softdepend.
	 */
	public void loadPlugins(File folder) throws IOException {
		List<URL> jars = new ArrayList<>();
		File[] files = folder.listFiles((dir, name) -> name.endsWith(".jar"));
		for (File jar : files == null ? new File[0] : files) {
			jars.add(jar.toURI().toURL());
		}
		ClassLoader loader = new URLClassLoader(jars.toArray(new URL[0]), Thread.currentThread().getContextClassLoader());
		for (URL url : Collections.list(loader.getResources("plugin.yml"))) {
			try (InputStream in = url.openStream()) {
				Map<?, ?> description = new Yaml().load(in);
				JavaPlugin plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getDeclaredConstructor().newInstance();
				plugin.initialize(description, url);
				plugins.put(plugin.getName(), plugin);
			} catch (Exception e) {
				System.out.println("Could not load " + url + ": " + e);
			}
		}
		for (JavaPlugin plugin : plugins.values()) {
			enable(plugin);
		}
	}

	private void enable(JavaPlugin plugin) {
		if (started.add(plugin)) {
			Object softdepend = plugin.getDescription().get("softdepend");
			for (Object name : softdepend instanceof List ? (List<?>) softdepend : Collections.emptyList()) {
				if (plugins.containsKey(name)) {
					enable(plugins.get(name));
				}
			}
			plugin.setEnabled(true);
		}
	}

	public void disablePlugins() {
		for (JavaPlugin plugin : plugins.values()) {
			plugin.setEnabled(false);
		}
	}

	public Plugin getPlugin(String name) {
		return plugins.get(name);
	}

	public void disablePlugin(Plugin plugin) {
		((JavaPlugin) plugin).setEnabled(false);
	}

	public void registerEvents(Listener listener, Plugin plugin) {
		if (!plugin.isEnabled()) {
			throw new IllegalStateException("Plugin attempted to register " + listener.getClass().getName() + " while not enabled");
		}
		for (Method method : listener.getClass().getMethods()) {
			if (method.isAnnotationPresent(EventHandler.class) && method.getParameterTypes().length == 1) {
				handlers.add(new Object[] {plugin, listener, method});
			}
		}
	}

	/** Hands the event to each enabled plugin's handler for its type; a handler's error is printed. */
	public <T extends Event> T callEvent(T event) {
		for (Object[] handler : handlers) {
			Method method = (Method) handler[2];
			if (((Plugin) handler[0]).isEnabled() && method.getParameterTypes()[0].isInstance(event)) {
				try {
					method.invoke(handler[1], event);
				} catch (InvocationTargetException e) {
					e.getCause().printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
			}
		}
		return event;
	}

	/**
	 * Runs a command line (without its /) for a player: the enabled plugin whose plugin.yml names it gets it. When its
	 * onCommand returns false, the player is sent /label, the usage of a command whose plugin.yml gives none.
	 */
	public void dispatchCommand(Player player, String commandLine) {
		String[] words = commandLine.split(" +");
		String label = words[0];
		for (JavaPlugin plugin : plugins.values()) {
			Object commands = plugin.getDescription().get("commands");
			if (plugin.isEnabled() && commands instanceof Map && ((Map<?, ?>) commands).containsKey(label.toLowerCase())) {
				try {
					if (!plugin.onCommand(player, new Command(), label, Arrays.copyOfRange(words, 1, words.length))) {
						player.sendMessage("/" + label);
					}
				} catch (RuntimeException e) {
					e.printStackTrace();
				}
				return;
			}
		}
		player.sendMessage(label.equalsIgnoreCase("pl") || label.equalsIgnoreCase("plugins") ? "Plugins: " + plugins.keySet() : "Unknown command.");
	}
}
