// Stand-in for the Bukkit API's BukkitScheduler: a task runs once its delay in ticks has passed, as the
// stand-in server's ticks advance.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.Plugin;

public class BukkitScheduler {
	private long currentTick;
	private int lastId;
	private final List<Task> tasks = new ArrayList<Task>();

	private static class Task {
		final Runnable runnable;
		final long due;

		Task(Runnable runnable, long due) {
			this.runnable = runnable;
			this.due = due;
		}
	}

	/**
	 * The plugin is ignored, so disabling it leaves its tasks scheduled.
	 */
	public int scheduleSyncDelayedTask(Plugin plugin, Runnable task, long delay) {
		tasks.add(new Task(task, currentTick + Math.max(delay, 1)));
		return ++lastId;
	}

	/** Lets ticks pass, running each task in the tick it is due, in the order it was scheduled. */
	public void tick(int ticks) {
		for (int i = 0; i < ticks; i++) {
			currentTick++;
			List<Task> due = new ArrayList<Task>();
			for (Task task : tasks)
				if (task.due == currentTick)
					due.add(task);
			tasks.removeAll(due);
			for (Task task : due)
				task.runnable.run();
		}
	}
}
