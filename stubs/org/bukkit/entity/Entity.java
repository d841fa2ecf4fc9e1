// Stand-in for the Bukkit API's Entity; the only entities here are players.
package org.bukkit.entity;

public interface Entity {
}
