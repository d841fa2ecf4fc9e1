// Stand-in for the Bukkit API's PluginManager: enables and disables the plugins, and hands each event to
// the @EventHandler methods that take its own class.
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public class PluginManager {
	public final List<JavaPlugin> plugins = new ArrayList<JavaPlugin>();
	private final List<Handler> handlers = new ArrayList<Handler>();

	private static class Handler {
		final Plugin plugin;
		final Listener listener;
		final Method method;

		Handler(Plugin plugin, Listener listener, Method method) {
			this.plugin = plugin;
			this.listener = listener;
			this.method = method;
		}
	}

	public void registerEvents(Listener listener, Plugin plugin) {
		// Only public methods count here. Bukkit also registers the class's own non-public
		// handlers.
		for (Method method : listener.getClass().getMethods())
			if (method.isAnnotationPresent(EventHandler.class) && method.getParameterCount() == 1)
				handlers.add(new Handler(plugin, listener, method));
	}

	/** As a Bukkit server does, an exception in a handler is reported on the console and the event goes on. */
	public void callEvent(Object event) {
		// Handlers run in registration order, and EventHandler priority is ignored, unlike Bukkit.
		for (Handler handler : new ArrayList<Handler>(handlers))
			if (handler.method.getParameterTypes()[0] == event.getClass())
				try {
					handler.method.invoke(handler.listener, event);
				} catch (InvocationTargetException e) {
					Bukkit.getConsoleSender().sendMessage("Could not pass event " + event.getClass().getSimpleName()
							+ " to " + handler.listener.getClass().getSimpleName() + ": " + e.getCause());
					e.getCause().printStackTrace();
				} catch (IllegalAccessException e) {
					throw new IllegalStateException(e);
				}
	}

	public void enablePlugin(JavaPlugin plugin) {
		if (!plugins.contains(plugin))
			plugins.add(plugin);
		Bukkit.getConsoleSender().sendMessage("Enabling " + plugin.getDescription().getName() + " v"
				+ plugin.getDescription().getVersion());
		plugin.setEnabled(true);
	}

	/** Calls onDisable and drops the plugin's listeners. */
	public void disablePlugin(Plugin plugin) {
		JavaPlugin javaPlugin = (JavaPlugin) plugin;
		if (!javaPlugin.isEnabled())
			return;
		Bukkit.getConsoleSender().sendMessage("Disabling " + javaPlugin.getDescription().getName());
		javaPlugin.setEnabled(false);
		for (Handler handler : new ArrayList<Handler>(handlers))
			if (handler.plugin == plugin)
				handlers.remove(handler);
	}
}
