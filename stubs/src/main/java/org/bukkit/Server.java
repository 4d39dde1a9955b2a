/*
 * Stand-in for a Minecraft server and Bukkit's Server, not the real host: three worlds, players
 * moved by console lines, tasks run by ticks, and one plug-in loaded by its plugin.yml.
 */
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.block.Biome;
import org.bukkit.block.Block;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerItemConsumeEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

public class Server {
	private static final Material[] ARMOR = {Material.LEATHER_BOOTS, Material.LEATHER_LEGGINGS,
			Material.LEATHER_CHESTPLATE, Material.LEATHER_HELMET};
	private final File folder;
	private final StringBuilder out = new StringBuilder();
	private final Map<String, World> worlds = new LinkedHashMap<>();
	private final Map<String, Player> players = new LinkedHashMap<>();
	private final Map<String, Command> commands = new HashMap<>();
	private final PluginManager pluginManager = new PluginManager();
	private final BukkitScheduler scheduler = new BukkitScheduler();
	private final CommandSender console = new CommandSender() {
		@Override
		public void sendMessage(String message) {
			print(message);
		}

		@Override
		public boolean hasPermission(String name) {
			return true;
		}
	};
	private JavaPlugin plugin;

	/** A server whose files (plugins/) go under the given folder. */
	public Server(File folder) {
		this(folder, "world");
	}

	/** The main world is named level, the others level_nether and level_the_end. */
	public Server(File folder, String level) {
		this.folder = folder;
		for (World.Environment environment : World.Environment.values()) {
			String name = environment == World.Environment.NORMAL ? level : level + "_" + environment.name().toLowerCase();
			worlds.put(name, new World(this, name, environment));
		}
	}

	/** java -jar stubs.jar plugin.jar [level]: loads the plug-in, then reads console lines until stop. */
	public static void main(String[] args) throws Exception {
		Server server = new Server(new File("."), args.length > 1 ? args[1] : "world");
		System.out.print(server.load(new URLClassLoader(new URL[] {new File(args[0]).toURI().toURL()})));
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line = in.readLine(); line != null && !line.trim().equals("stop"); line = in.readLine()) {
			System.out.print(server.console(line));
		}
		System.out.print(server.console("stop"));
	}

	/** Loads the plug-in that the loader's plugin.yml names and enables it; returns what it printed. */
	@SuppressWarnings("unchecked")
	public String load(ClassLoader loader) throws ReflectiveOperationException {
		Map<String, Object> description = new Yaml().load(loader.getResourceAsStream("plugin.yml"));
		((Map<String, Map<String, String>>) description.get("commands")).forEach((name, command) ->
				commands.put(name, new Command(name, command == null ? null : command.get("usage"))));
		plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getDeclaredConstructor().newInstance();
		plugin.init(this, (String) description.get("name"));
		plugin.onEnable();
		return console();
	}

	/** Runs console lines and returns what the server printed since the last call. */
	public String console(String... lines) {
		for (String line : lines) {
			try {
				if (!line.isBlank()) run(line.trim().split("\\s+"));
			} catch (RuntimeException e) {
				print("Error: " + e);
			}
		}
		String printed = out.toString();
		out.setLength(0);
		return printed;
	}

	private void run(String[] words) {
		switch (words[0]) {
		case "join" -> players.put(words[1], new Player(this, words[1], new Location(getWorlds().get(0), new Block(Biome.PLAINS, (byte) 0))));
		case "move" -> player(words[1]).teleport(new Location(world(words[2]), new Block(Biome.valueOf(words[3]), Byte.parseByte(words[4]))));
		case "armor" -> {
			ItemStack[] armor = new ItemStack[4];
			for (int i = 0; i < Integer.parseInt(words[2]); i++) armor[i] = new ItemStack(ARMOR[i]);
			player(words[1]).getInventory().setArmorContents(armor);
		}
		case "eat" -> pluginManager.callEvent(new PlayerItemConsumeEvent(player(words[1]), new ItemStack(Material.valueOf(words[2]))));
		case "kill" -> player(words[1]).setHealth(0);
		case "respawn" -> {
			Player p = player(words[1]);
			p.setHealth(20);
			pluginManager.callEvent(new PlayerRespawnEvent(p));
		}
		case "time" -> worlds.values().forEach(world -> world.setTime(Long.parseLong(words[1])));
		case "tick" -> {
			for (int i = Integer.parseInt(words[1]); i > 0; i--) tick();
		}
		case "status" -> {
			Player p = player(words[1]);
			List<String> effects = p.getActivePotionEffects().stream().map(e -> e.getType() + "=" + e.getDuration()).toList();
			print(p.getName() + ": health " + p.getHealth() + ", effects " + effects + ", weather " + p.getPlayerWeather());
		}
		case "as" -> dispatch(player(words[1]), Arrays.copyOfRange(words, 2, words.length));
		case "stop" -> plugin.onDisable();
		default -> dispatch(console, words);
		}
	}

	private void tick() {
		scheduler.tick();
		worlds.values().forEach(world -> world.setTime(world.getTime() + 1));
		players.values().forEach(Player::tick);
	}

	/** A plug-in command; when the plug-in returns false, the sender gets the command's usage. */
	private void dispatch(CommandSender sender, String[] words) {
		Command command = commands.get(words[0]);
		if (command == null) {
			sender.sendMessage("Unknown command");
		} else if (!plugin.onCommand(sender, command, words[0], Arrays.copyOfRange(words, 1, words.length))
				&& command.getUsage() != null) {
			sender.sendMessage(command.getUsage());
		}
	}

	private Player player(String name) {
		Player player = players.get(name);
		if (player == null) throw new IllegalArgumentException("no player " + name);
		return player;
	}

	private World world(String name) {
		World world = worlds.get(name);
		if (world == null) throw new IllegalArgumentException("no world " + name);
		return world;
	}

	public void print(String line) {
		out.append(line).append(System.lineSeparator());
	}

	public File getFolder() {
		return folder;
	}

	public PluginManager getPluginManager() {
		return pluginManager;
	}

	public BukkitScheduler getScheduler() {
		return scheduler;
	}

	/**
	 * Case-sensitive lookup; Bukkit's server ignores case when finding a world by name.
	 */
	public World getWorld(String name) {
		return worlds.get(name);
	}

	public List<World> getWorlds() {
		return new ArrayList<>(worlds.values());
	}

	/**
	 * Only an exact name finds a player here, null otherwise; Bukkit's getPlayer also accepts a
	 * case-insensitive prefix of an online player's name.
	 */
	public Player getPlayer(String name) {
		return players.get(name);
	}

	/**
	 * This is the live map view, which can be modified; Bukkit returns an unmodifiable collection.
	 */
	public Collection<Player> getOnlinePlayers() {
		return players.values();
	}
}
