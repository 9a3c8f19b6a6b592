// Stand-in for the Bukkit server API: repeating tasks, run by the console's tick line.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.Plugin;

public class BukkitScheduler {

	private static final class Task {
		final Plugin plugin;
		final Runnable runnable;
		final long period;
		long next;

		Task(Plugin plugin, Runnable runnable, long next, long period) {
			this.plugin = plugin;
			this.runnable = runnable;
			this.next = next;
			this.period = Math.max(1, period);
		}
	}

	private final List<Task> tasks = new ArrayList<>();
	private long tick;

	/** Runs task after delay ticks, then every period ticks, while the plugin is enabled. */
	public int scheduleSyncRepeatingTask(Plugin plugin, Runnable task, long delay, long period) {
		tasks.add(new Task(plugin, task, tick + delay, period));
		return tasks.size();
	}

	public void tick(int count) {
		for (int i = 0; i < count; i++, tick++) {
			for (Task task : new ArrayList<>(tasks)) {
				if (task.plugin.isEnabled() && task.next <= tick) {
					task.next += task.period;
					try {
						task.runnable.run();
					} catch (RuntimeException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
}
