/*
 * Loads the config, starts the temperature task on a repeating 80-tick timer, and changes tracked
 * temperatures when a player eats or respawns. The static config and BiomeDamageTask.playerTemps
 * are shared with the task, and debug, check and reload commands work on the same shared state.
 */
package us.dalralix.weatherfx;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerItemConsumeEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.plugin.java.JavaPlugin;

public class Main extends JavaPlugin implements Listener {

	/**
	 * Must be assigned before BiomeDamageTask is first built, since that class's static
	 * initializers read it.
	 */
	static FileConfiguration config;
	private static byte foodTempBonus;
	private BiomeDamageTask task;

	public void onEnable() {
		getServer().getPluginManager().registerEvents(this, this);
		saveDefaultConfig();
		config = getConfig();
		foodTempBonus = (byte) config.getInt("eatingtempbonus");
		for (String s : config.getKeys(false)) {
			getLogger().info(s + ": " + config.get(s));
		}
		(task = new BiomeDamageTask(this)).runTaskTimer(this, 0, 80);
	}

	public void onDisable() {
		getServer().getScheduler().cancelTasks(this);
	}

	@EventHandler
	public void onEat(PlayerItemConsumeEvent e) {
		// A bonus of zero or less turns the food bonus off; the amount added below is a fixed 3.
		if (foodTempBonus <= 0) return;
		Player p = e.getPlayer();
		if (e.getItem().getType().isEdible() && BiomeDamageTask.playerTemps.containsKey(p)) {
			byte temp = BiomeDamageTask.playerTemps.get(p);
			// Only tracked players warm up: a temperature of 7 becomes 10, while 8 stays
			// unchanged.
			if (temp <= 7) BiomeDamageTask.playerTemps.put(p, (byte) (temp + 3));
		}
	}

	@EventHandler
	public void onRespawn(PlayerRespawnEvent e) {
		// Untracked players are left out, so respawning never starts tracking.
		if (BiomeDamageTask.playerTemps.containsKey(e.getPlayer())) BiomeDamageTask.playerTemps.put(e.getPlayer(), (byte) 0);
	}

	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
		if (cmd.getName().equalsIgnoreCase("wfxdebug") && sender.hasPermission("wfx.debug")) {
			BiomeDamageTask.debug = !BiomeDamageTask.debug;
			if (BiomeDamageTask.debug) {
				sender.sendMessage("[WFX] Debugging enabled.");
			} else {
				sender.sendMessage("[WFX] Debugging disabled.");
			}
		} else if (cmd.getName().equalsIgnoreCase("wfxcheck") && sender.hasPermission("wfx.check")) {
			// Returning false makes Bukkit show the command's usage.
			if (args.length < 1) return false;
			Player p = null;
			try {
				p = getServer().getPlayer(args[0]);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (p == null || !p.isOnline()) {
				sender.sendMessage("[WFX] That player is not online.");
				return true;
			}
			// Prints null for a player the task has never tracked.
			sender.sendMessage(p.getName() + " temperature: " + BiomeDamageTask.playerTemps.get(p));
		} else if (cmd.getName().equalsIgnoreCase("wfxreload") && sender.hasPermission("wfx.reload")) {
			// Cancelled first so only one timer runs; the new task's constructor replaces
			// playerTemps, which wipes all temperatures.
			task.cancel();
			reloadConfig();
			config = getConfig();
			foodTempBonus = (byte) config.getInt("eatingtempbonus");
			(task = new BiomeDamageTask(this)).runTaskTimer(this, 0, 80);
		}
		// Also reached when no command matched or permission was missing, so no usage is shown.
		return true;
	}
}
