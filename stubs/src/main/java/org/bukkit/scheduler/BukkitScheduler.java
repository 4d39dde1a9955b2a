// Stand-in for Bukkit's BukkitScheduler, not the real API: runs each task when its tick comes.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.java.JavaPlugin;

public class BukkitScheduler {
	private final List<BukkitRunnable> tasks = new ArrayList<>();
	private long now;

	/** A delay under one tick runs the task on the next tick; a period of 0 runs it once. */
	void schedule(BukkitRunnable task, JavaPlugin plugin, long delay, long period) {
		task.plugin = plugin;
		task.next = now + Math.max(1, delay);
		task.period = period;
		tasks.add(task);
	}

	public void cancelTasks(JavaPlugin plugin) {
		tasks.removeIf(task -> task.plugin == plugin);
	}

	void cancel(BukkitRunnable task) {
		tasks.remove(task);
	}

	public void tick() {
		now++;
		for (BukkitRunnable task : new ArrayList<>(tasks)) {
			if (task.next > now || !tasks.contains(task)) continue;
			if (task.period > 0) {
				task.next += task.period;
			} else {
				tasks.remove(task);
			}
			task.run();
		}
	}
}
