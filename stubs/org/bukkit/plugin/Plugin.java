// Stand-in for the Bukkit API's Plugin: a plugin the server has loaded.
package org.bukkit.plugin;

import java.io.File;

public interface Plugin {
	File getDataFolder();
}
