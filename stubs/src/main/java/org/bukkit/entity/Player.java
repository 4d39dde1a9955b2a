// Stand-in for Bukkit's Player, not the real API: what reaches the player is printed with his name.
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.Sound;
import org.bukkit.WeatherType;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class Player implements CommandSender {
	private final Server server;
	private final String name;
	private Location location;
	private double health = 20;
	private final PlayerInventory inventory = new PlayerInventory();
	private final Map<PotionEffectType, PotionEffect> effects = new EnumMap<>(PotionEffectType.class);
	private WeatherType weather;

	public Player(Server server, String name, Location location) {
		this.server = server;
		this.name = name;
		this.location = location;
	}

	public String getName() {
		return name;
	}

	public UUID getUniqueId() {
		// Always the offline-mode UUID made from the name; Bukkit on an online-mode server gives
		// the account's UUID instead.
		return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
	}

	public World getWorld() {
		return location.getWorld();
	}

	public Location getLocation() {
		return location;
	}

	public void teleport(Location location) {
		this.location = location;
	}

	public boolean isOnline() {
		return server.getPlayer(name) == this;
	}

	public boolean isDead() {
		return health <= 0;
	}

	public double getHealth() {
		return health;
	}

	public void setHealth(double health) {
		// Any value is kept, unlike Bukkit, which throws IllegalArgumentException outside 0 to the
		// maximum health.
		this.health = health;
	}

	public void damage(double amount) {
		// Health just drops and stops at 0, with no armor or damage event as in Bukkit.
		health = Math.max(0, health - amount);
	}

	public PlayerInventory getInventory() {
		return inventory;
	}

	public Collection<PotionEffect> getActivePotionEffects() {
		return new ArrayList<>(effects.values());
	}

	/** Without force, a running effect of the same type is left alone. */
	public boolean addPotionEffect(PotionEffect effect, boolean force) {
		if (!force && effects.containsKey(effect.getType())) return false;
		effects.put(effect.getType(), effect);
		return true;
	}

	/** One server tick: every effect has a tick less left, and ends at 0. */
	public void tick() {
		effects.replaceAll((type, effect) -> effect.withDuration(effect.getDuration() - 1));
		effects.values().removeIf(effect -> effect.getDuration() <= 0);
	}

	public WeatherType getPlayerWeather() {
		return weather;
	}

	public void setPlayerWeather(WeatherType type) {
		weather = type;
	}

	public void resetPlayerWeather() {
		weather = null;
	}

	@Override
	public void sendMessage(String message) {
		server.print("[to " + name + "] " + message);
	}

	/** A player holds no permission here; the console holds them all. */
	@Override
	public boolean hasPermission(String permission) {
		return false;
	}

	public void playSound(Location location, Sound sound, float volume, float pitch) {
		server.print("[sound to " + name + "] " + sound);
	}

	public void sendTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut) {
		server.print("[title to " + name + "] '" + title + "' '" + subtitle + "' " + fadeIn + "/" + stay + "/" + fadeOut);
	}
}
