// Stand-in for the Bukkit API's ConsoleCommandSender: what it is sent is printed as "[console] ...".
package org.bukkit.command;

import org.bukkit.Bukkit;

public class ConsoleCommandSender implements CommandSender {
	public void sendMessage(String message) {
		Bukkit.getServer().print("console", message);
	}
}
