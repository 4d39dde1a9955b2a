// Stand-in for Bukkit's EventPriority, not the real API.
package org.bukkit.event;

public enum EventPriority {
	NORMAL, HIGH
}
