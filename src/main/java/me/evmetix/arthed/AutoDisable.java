package me.evmetix.arthed;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerBedEnterEvent;
import org.bukkit.event.player.PlayerPortalEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.event.player.PlayerTeleportEvent;

/**
 * Ends a crawl when the player dies, quits, enters a bed or portal, or teleports far or into
 * another world, so no crawl state or barriers outlive those events.
 */
public class AutoDisable implements Listener {
	


	/**
	 * Clears the barriers, removes the player from pbloc and shows the off message. It does not
	 * check that the player was crawling; the handlers here check pbloc first.
	 */
	public static void getUp(Player p) {
		
	  CrawlingEvents.removeBarriers(p);
	  Crawling.pbloc.remove(p);
	  
	  p
	  .spigot()
	  .sendMessage(
			  ChatMessageType.ACTION_BAR,
			  TextComponent.fromLegacyText(ChatColor.translateAlternateColorCodes('&', Crawling.ActionBarMessageOff))
			  );
		
		
	}
	
	
	@EventHandler
	public void onDeath(PlayerDeathEvent e) {
		
		if(Crawling.pbloc.containsKey(e.getEntity())) {
			
			 getUp(e.getEntity());
			
		}
		
		
	}
	
	
	@EventHandler
	public void onTeleport(PlayerTeleportEvent e) {
		if(Crawling.pbloc.containsKey(e.getPlayer()))
		{
			
			// A teleport into another world, or one longer than 100 blocks, ends the crawl; shorter
			// ones keep it.
			if(e.getFrom().getWorld() != e.getTo().getWorld() || e.getFrom()
					.distance(e.getTo()) > 100) {
					CrawlingEvents.updateBarriers(e.getPlayer());

				getUp(e.getPlayer());
				
			}
			
		}

	}
	
	
	
	@EventHandler
	public void onQuit(PlayerQuitEvent e) {
		
		if(Crawling.pbloc.containsKey(e.getPlayer())) {
			
			getUp(e.getPlayer());
			
		}
		
		
	}
	
	
	
	@EventHandler
	public void onBedEnter(PlayerBedEnterEvent e) {

		if(Crawling.pbloc.containsKey(e.getPlayer())) {
			
			getUp(e.getPlayer());
			
		}
		
	}
	
	
	
	@EventHandler
	public void onPortal(PlayerPortalEvent e) {
		
		
		if(Crawling.pbloc.containsKey(e.getPlayer())) {
			
			getUp(e.getPlayer());
			
		}
		
	}
	
	
	
	@EventHandler
	public void onRespawn(PlayerRespawnEvent e) {
	
		// Runs for every respawning player, crawling or not.
		CrawlingEvents.updateBarriers(e.getPlayer());
		
	}
	
	

}
