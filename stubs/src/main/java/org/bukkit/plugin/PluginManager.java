// Stand-in for Bukkit's PluginManager, not the real API: hands events to the @EventHandler methods.
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public class PluginManager {
	private final Map<Method, Listener> handlers = new LinkedHashMap<>();

	public void registerEvents(Listener listener, JavaPlugin plugin) {
		for (Method method : listener.getClass().getMethods()) {
			if (method.isAnnotationPresent(EventHandler.class)) handlers.put(method, listener);
		}
	}

	public void callEvent(Object event) {
		// Handlers run in registration order, ignoring priority and ignoreCancelled; a handler's
		// exception propagates, whereas Bukkit logs it.
		handlers.forEach((method, listener) -> {
			if (!method.getParameterTypes()[0].isInstance(event)) return;
			try {
				method.invoke(listener, event);
			} catch (IllegalAccessException | InvocationTargetException e) {
				throw new IllegalStateException(e.getCause() == null ? e : e.getCause());
			}
		});
	}
}
