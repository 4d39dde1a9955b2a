// Stand-in for Bukkit's World, not the real API: a name, an environment and a time of day.
package org.bukkit;

public class World {
	public enum Environment {
		NORMAL, NETHER, THE_END
	}

	private final Server server;
	private final String name;
	private final Environment environment;
	private long time;

	public World(Server server, String name, Environment environment) {
		this.server = server;
		this.name = name;
		this.environment = environment;
	}

	public String getName() {
		return name;
	}

	public Environment getEnvironment() {
		return environment;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time % 24000;
	}

	public void playSound(Location location, Sound sound, float volume, float pitch) {
		server.print("[sound at " + location + "] " + sound);
	}
}
