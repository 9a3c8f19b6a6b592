package me.agent117.lobby;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Comparator;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.bukkit.Server;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Runs the stand-in server in target/ with this part's plugin and the PermissionsEx replacement, both found
 * by their plugin.yml on the test class path, and reads what it prints and what the plug-in saves.
 */
public final class TestServer {

	private static final ByteArrayOutputStream out = new ByteArrayOutputStream();
	private static Server server;

	static {
		try {
			System.setOut(new PrintStream(out, true, "UTF-8"));
			System.setErr(new PrintStream(out, true, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/** A plugin with no code of its own, loaded from a jar in plugins/ under the name it is given. */
	public static class NamedPlugin extends JavaPlugin {
	}

	/** Empties plugins/ and the plug-in's static state before a test. */
	static void reset() throws IOException {
		if (Files.exists(Paths.get("plugins"))) {
			try (Stream<Path> files = Files.walk(Paths.get("plugins"))) {
				files.sorted(Comparator.reverseOrder()).forEach(file -> file.toFile().delete());
			}
		}
		Lobby.lm = false;
	}

	/** Starts the server with these worlds and returns what it printed, errors included. */
	static String start(String... worlds) throws IOException {
		main.worlds.clear();
		out.reset();
		server = Server.start(worlds);
		return printed();
	}

	/** Saves the worlds after the first as lobbies in world.yml, then starts the server. */
	static String startWithLobbies(String... worlds) throws IOException {
		write("plugins/Lobbys/world.yml", "Lobby:\n  Worlds: [" + String.join(", ", Arrays.copyOfRange(worlds, 1, worlds.length)) + "]\n");
		return start(worlds);
	}

	/** Runs console lines and returns what they printed. */
	static String run(String... lines) {
		out.reset();
		for (String line : lines) {
			server.run(line);
		}
		return printed();
	}

	static void says(String expected, String... lines) {
		String printed = run(lines);
		assertTrue(printed.contains(expected), printed);
	}

	static int count(String text, String part) {
		return text.split(Pattern.quote(part), -1).length - 1;
	}

	static FileConfiguration saved(String file) {
		return YamlConfiguration.loadConfiguration(new File("plugins/Lobbys", file));
	}

	static void write(String file, String text) throws IOException {
		Files.createDirectories(Paths.get(file).getParent());
		Files.write(Paths.get(file), text.getBytes(StandardCharsets.UTF_8));
	}

	/** Puts a jar into plugins/ whose plugin.yml names a plugin called name. */
	static void plugin(String name) throws IOException {
		Files.createDirectories(Paths.get("plugins"));
		try (JarOutputStream jar = new JarOutputStream(new FileOutputStream("plugins/" + name + ".jar"))) {
			jar.putNextEntry(new JarEntry("plugin.yml"));
			jar.write(("name: " + name + "\nmain: " + NamedPlugin.class.getName() + "\n").getBytes(StandardCharsets.UTF_8));
		}
	}

	private static String printed() {
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}
}
