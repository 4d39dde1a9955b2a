// Stand-in for Bukkit's BukkitRunnable, not the real API: a task that the server's ticks run.
package org.bukkit.scheduler;

import org.bukkit.plugin.java.JavaPlugin;

public abstract class BukkitRunnable implements Runnable {
	JavaPlugin plugin;
	long next;
	long period;

	public void runTaskTimer(JavaPlugin plugin, long delay, long period) {
		plugin.getServer().getScheduler().schedule(this, plugin, delay, period);
	}

	public void runTaskLater(JavaPlugin plugin, long delay) {
		runTaskTimer(plugin, delay, 0);
	}

	public void cancel() {
		plugin.getServer().getScheduler().cancel(this);
	}
}
