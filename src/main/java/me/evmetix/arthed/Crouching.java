/*
 * Lets a player crawl by keeping a barrier block in the space just above their feet and moving it
 * along as they walk, then restoring whatever material it replaced when crawling ends. pbloc marks
 * who is crawling and which block holds their barrier, and plastbloc holds the material that block
 * had before. /crawl, a double sneak while looking down, and onMove write both maps; the sneak,
 * teleport, quit, bed, portal and death handlers read them to take the barrier away. A separate
 * auto-crawl path, started by sneaking in front of a one-block-high gap, only repositions the
 * player through crawling() and touches neither map. Settings and messages live in fields that
 * LoadConfig fills from the plugin config, and a background thread sets the update flag shown to
 * operators when they join.
 */
package me.evmetix.arthed;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerBedEnterEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerPortalEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.event.player.PlayerToggleSneakEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPlugin;

public class Crouching extends JavaPlugin implements Listener {
	/**
	 * Alias of this plugin, passed to the scheduler for every delayed task and to disablePlugin.
	 */
	Plugin plugin = this;
	
    /**
     * Names of players whose auto-crawl is pending: onSneak adds one entry per qualifying press
     * and removes one on the opposite toggle, and the 5-tick task only calls crawling() while the
     * name is still present.
     */
    ArrayList<String> plist = new ArrayList<String>();
    /**
     * Names of players who switched auto-crawl off. LoadConfig replaces it with the config list,
     * and every /crawl on, off or toggle writes it back and saves the file.
     */
    List<String> coff = new ArrayList<String>();
    /**
     * Materials whose presence at head height makes crawling() centre or push the player; filled
     * once in onEnable and only queried with contains.
     */
    List<Material> semiblocks = new ArrayList<Material>();
    List<Player> cling = new ArrayList<Player>();
    /**
     * Written by the update thread and read by onJoin on the server thread; volatile so the join
     * handler sees the thread's last write.
     */
    volatile Boolean update = false;
    /**
     * Version from the plugin description, compared as exact text with the first line of the
     * update response.
     */
    String CurrentVers = this.getDescription().getVersion();

    
    /**
     * A key means the player is crawling. The value is the block holding their barrier, or null
     * when onMove found the new head block not passable and placed no barrier.
     */
    Map<Player, Block> pbloc = new HashMap<>();
    /**
     * Material that the player's barrier replaced; put back when crawling stops or when the
     * barrier moves on.
     */
    Map<Player, Material> plastbloc = new HashMap<>();
    /**
     * Double-sneak state: sneak1 holds players after their first counted sneak, sneak2 after a
     * second within 10 ticks.
     */
    List<Player> sneak1 = new ArrayList<Player>();
    List<Player> sneak2 = new ArrayList<Player>();
    
    
    /**
     * Defaults used until LoadConfig runs; LoadConfig always overwrites the boolean fields, but
     * keeps a message field whenever its key is missing.
     */
    Boolean Enabled = true;
    Boolean UsePermissions = false;
    Boolean DifferentPermission = false;
    Boolean CrawlCommand = true;
    Boolean DoubleSneakToCrawl = true;
    
    /**
     * Messages use '&' colour codes, which are translated each time a message is sent.
     */
    String ActionBarMessageOn = "&f&lYou're crawling! Press SHIFT to get up!";
    String ActionBarMessageOff = "&c&lYou're no longer crawling!";
    String ActionBarMessageDeny = "&c&lYou can't get up here!";
    String AutoCrawlOn = "&6AutoCrawl turned &a&lON";
    String AutoCrawlOff = "&6AutoCrawl turned &c&lOFF";
    String CrawlAlreadyOn = "&6AutoCrawl is already turned &a&lON";
    String CrawlAlreadyOff = "&6AutoCrawl is already turned &c&lOFF";
    String NoPermission = "&cYou don't have the permission to do that!";
    /**
     * Split on ';' into one chat line per part; in the player help, any part containing "reload"
     * is shown only to operators, and the parts holding only a space show as blank lines.
     */
    String CommandsHelp = "&7-_-_- &6Crawling Commands &7-_-_- ; ; &6/crawl help &8- &7see the commands ; &6/crawl &8- &7toggle auto-crawl ; &6/crawl on &8- &7turn on auto-crawl ; &6/crawl off &8- &7turn off auto-crawl ; ; &6/crawl reload &8- &7reload the config";
    
    
    /**
     * Runs the version gate, registers the listeners, loads or migrates the config, starts the
     * update check and fills semiblocks, in that order.
     */
    public void onEnable() {
    	
    	//Version check
    	boolean minecraft114 = Bukkit.getVersion().contains("1.14");
    	// Passes only if the server version text contains "1.14"; any other text disables the
    	// plugin.
    	if(!minecraft114) {
    		Bukkit.getConsoleSender().sendMessage(ChatColor.translateAlternateColorCodes('&', "&cSorry, this plugin works only on 1.14 or higher versions."));
    		Bukkit.getPluginManager().disablePlugin(plugin);
    		// Returning here keeps the listeners unregistered and the config unloaded for a
    		// disabled plugin.
    		return;
    	}
    	
    	 //Register Events
        getServer().getPluginManager().registerEvents(this, this);
        
        
        //Load Config
        saveDefaultConfig();
        // saveDefaultConfig runs first so a first start has a file on disk before the fields are
        // read.
        LoadConfig();
        // A config file without the DoubleSneakToCrawl key is an older layout; it is rewritten with
        // the current defaults while keeping the values already loaded. isBoolean alone would
        // answer from the jar's defaults.
        if (!getConfig().isSet("DoubleSneakToCrawl") || !getConfig().isBoolean("DoubleSneakToCrawl")) {
			updateConfig();
        }
        //Check for update
        checkupdates.start();
        
        //Add Blocks
        semiblocks.add(Material.ACACIA_FENCE_GATE);
        // Fences and fence gates, then iron bars and end rods, walls and stairs; crawling()
        // matches them at head height above the player's block or the block ahead.
        semiblocks.add(Material.ACACIA_FENCE);
        semiblocks.add(Material.BIRCH_FENCE);
        semiblocks.add(Material.BIRCH_FENCE_GATE);
        semiblocks.add(Material.DARK_OAK_FENCE);
        semiblocks.add((Material.DARK_OAK_FENCE_GATE));
        semiblocks.add(Material.JUNGLE_FENCE);
        semiblocks.add((Material.JUNGLE_FENCE_GATE));
        semiblocks.add((Material.NETHER_BRICK_FENCE));
        semiblocks.add((Material.OAK_FENCE));
        semiblocks.add((Material.OAK_FENCE_GATE));
        semiblocks.add((Material.SPRUCE_FENCE));
        semiblocks.add((Material.SPRUCE_FENCE_GATE));

        semiblocks.add((Material.IRON_BARS));
        semiblocks.add((Material.END_ROD));
        
        
        
        semiblocks.add((Material.ANDESITE_WALL));
        semiblocks.add((Material.BRICK_WALL));
        semiblocks.add((Material.COBBLESTONE_WALL));
        semiblocks.add((Material.MOSSY_COBBLESTONE_WALL));
        semiblocks.add((Material.PRISMARINE_WALL));
        semiblocks.add((Material.SANDSTONE_WALL));
        semiblocks.add((Material.RED_SANDSTONE_WALL));
        semiblocks.add((Material.STONE_BRICK_WALL));
        semiblocks.add((Material.MOSSY_STONE_BRICK_WALL));
        semiblocks.add((Material.GRANITE_WALL));
        semiblocks.add((Material.NETHER_BRICK_WALL));
        semiblocks.add((Material.RED_NETHER_BRICK_WALL));
        semiblocks.add((Material.DIORITE_WALL));
        semiblocks.add((Material.END_STONE_BRICK_WALL));
        
        semiblocks.add((Material.ACACIA_STAIRS));
        semiblocks.add((Material.ANDESITE_STAIRS));
        semiblocks.add((Material.BIRCH_STAIRS));
        semiblocks.add((Material.BRICK_STAIRS));
        semiblocks.add((Material.COBBLESTONE_STAIRS));
        semiblocks.add((Material.DARK_OAK_STAIRS));
        semiblocks.add((Material.DARK_PRISMARINE_STAIRS));
        semiblocks.add((Material.DIORITE_STAIRS));
        semiblocks.add((Material.END_STONE_BRICK_STAIRS));
        semiblocks.add((Material.GRANITE_STAIRS));
        semiblocks.add((Material.JUNGLE_STAIRS));
        semiblocks.add((Material.MOSSY_COBBLESTONE_STAIRS));
        semiblocks.add((Material.MOSSY_STONE_BRICK_STAIRS));
        semiblocks.add((Material.NETHER_BRICK_STAIRS));
        
        semiblocks.add((Material.OAK_STAIRS));
        semiblocks.add((Material.POLISHED_ANDESITE_STAIRS));
        semiblocks.add((Material.POLISHED_DIORITE_STAIRS));
        semiblocks.add((Material.POLISHED_GRANITE_STAIRS));
        semiblocks.add((Material.PRISMARINE_BRICK_STAIRS));
        semiblocks.add((Material.PRISMARINE_STAIRS));
        semiblocks.add((Material.PURPUR_STAIRS));
        semiblocks.add((Material.QUARTZ_STAIRS));
        semiblocks.add((Material.RED_NETHER_BRICK_STAIRS));
        semiblocks.add((Material.RED_SANDSTONE_STAIRS));
        semiblocks.add((Material.SANDSTONE_STAIRS));
        semiblocks.add((Material.SMOOTH_QUARTZ_STAIRS));
        semiblocks.add((Material.SMOOTH_RED_SANDSTONE_STAIRS));
        semiblocks.add((Material.SMOOTH_SANDSTONE_STAIRS));
        
        semiblocks.add((Material.SPRUCE_STAIRS));
        semiblocks.add((Material.STONE_BRICK_STAIRS));
        semiblocks.add((Material.STONE_STAIRS));
        
    }
    
    /**
     * Puts back the barrier of every online player still in pbloc so none is left in the world;
     * the maps themselves are not cleared.
     */
    @Override
    public void onDisable() {
    	for(Player p : Bukkit.getOnlinePlayers()) {
    		if(pbloc.containsKey(p)) {
    			// Barrier spot for a player: the block one above the block at their feet. Example:
    			// standing at y=64.3 gives block y=64, so the barrier is looked for at y=65.
    			Block b = p.getLocation().getBlock().getLocation().add(0,1,0).getBlock();
    			// Only a barrier is replaced, so a player whose pbloc value is null, or whose
    			// barrier was already removed, leaves the world unchanged.
    			if(b.getType() == Material.BARRIER) {
    				if(plastbloc.get(p) != null) {
        				b.setType(plastbloc.get(p));
        			}else {
        				b.setType(Material.AIR);
        			}
    			}
    		}
    	}
    }

    /**
     * Rewrites config.yml in the current default layout while keeping the values in force. The
     * first LoadConfig captures the old file's values into the fields; deleting the file and
     * calling saveDefaultConfig and reloadConfig brings in the new layout, and the fields are then
     * written over it. Skipping the first reload after the delete would leave the old file's
     * contents in memory.
     */
    public void updateConfig() {
    	LoadConfig();
        	File configFile = new File(plugin.getDataFolder(), "config.yml");
    	configFile.delete();
    	saveDefaultConfig();
    	reloadConfig();
    	getConfig().set("Enabled", Enabled);
		getConfig().set("UsePermissions", UsePermissions);
		getConfig().set("AutoCrawlOn", AutoCrawlOn);
		getConfig().set("AutoCrawlOff", AutoCrawlOff);
		getConfig().set("CrawlAlreadyOn", CrawlAlreadyOn);
		getConfig().set("CrawlAlreadyOff", CrawlAlreadyOff);
		getConfig().set("NoPermission", NoPermission);
		getConfig().set("CommandsHelp", CommandsHelp);
		getConfig().set("PlayersWithAutoCrawlOff", coff);
		getConfig().set("ActionBarMessageOn", ActionBarMessageOn);
		getConfig().set("ActionBarMessageOff", ActionBarMessageOff);
		getConfig().set("ActionBarMessageDeny", ActionBarMessageDeny);
		getConfig().set("CrawlCommand", CrawlCommand);
		getConfig().set("DifferentPermission", DifferentPermission);
		getConfig().set("DoubleSneakToCrawl", DoubleSneakToCrawl);
		saveConfig();
		reloadConfig();
		// Reads the rewritten file back so the fields and the in-memory config agree.
		LoadConfig();
    }
    
    
    /**
     * Copies the config into the fields; called at enable, after a migration and on /crawl reload.
     */
    public void LoadConfig() {
    	
    	// A missing boolean key gives the configured default, or false, not the field default.
    	Enabled = getConfig().getBoolean("Enabled");
    	
    	UsePermissions = getConfig().getBoolean("UsePermissions");
    	
    	// A message key that is absent keeps the current field value, so a config without it keeps
    	// the built-in text.
    	if (getConfig().getString("AutoCrawlOn") != null) {
    		AutoCrawlOn = getConfig().getString("AutoCrawlOn");
    	}
    	if (getConfig().getString("AutoCrawlOff") != null) {
    		AutoCrawlOff = getConfig().getString("AutoCrawlOff");
    	}
    	if (getConfig().getString("CrawlAlreadyOn") != null) {
    		CrawlAlreadyOn = getConfig().getString("CrawlAlreadyOn");
    	}
    	if (getConfig().getString("CrawlAlreadyOff") != null) {
    		CrawlAlreadyOff = getConfig().getString("CrawlAlreadyOff");
    	}
    	if (getConfig().getString("NoPermission") != null) {
    		NoPermission = getConfig().getString("NoPermission");
    	}
    	if (getConfig().getString("CommandsHelp") != null) {
    		CommandsHelp = getConfig().getString("CommandsHelp");
    	}
    	if (getConfig().getStringList("PlayersWithAutoCrawlOff") != null) {
    		// From here on, coff is the list read from the config, so the /crawl subcommands edit
    		// that list and save it back.
    		coff = getConfig().getStringList("PlayersWithAutoCrawlOff");
    	}
    	if (getConfig().getString("ActionBarMessageOn") != null) {
    		ActionBarMessageOn = getConfig().getString("ActionBarMessageOn");
    	}
    	if (getConfig().getString("ActionBarMessageOff") != null) {
    		ActionBarMessageOff = getConfig().getString("ActionBarMessageOff");
    	}
    	if (getConfig().getString("ActionBarMessageDeny") != null) {
    		ActionBarMessageDeny = getConfig().getString("ActionBarMessageDeny");
    	}
    	
    	DifferentPermission = getConfig().getBoolean("DifferentPermission");
    	CrawlCommand = getConfig().getBoolean("CrawlCommand");
    	DoubleSneakToCrawl = getConfig().getBoolean("DoubleSneakToCrawl");
    }
    
    /**
     * Background check for a newer release. It reads one line from the update endpoint: null ends
     * the check without a change, text equal to CurrentVers reports no update, and any other text
     * sets update and logs a notice.
     */
    Thread checkupdates = new Thread() {
		public void run() {
			URL url = null;
			try {
				// A MalformedURLException or an IOException while connecting is swallowed, and the
				// check ends without changing update.
				url = new URL("https://api.spigotmc.org/legacy/update.php?resource=69126");
			} catch (MalformedURLException e) {}
	        URLConnection conn =  null;
			try {
				conn = url.openConnection();
			} catch (IOException e) {}
	        // try-with-resources closes the reader, and with it the response stream, on every path
	        // out of this block.
	        try (BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()))) {
				String latest = br.readLine();
				if(latest == null) {
					return;
				}
				if(latest.equals(CurrentVers)) {
					Bukkit.getConsoleSender().sendMessage(ChatColor.translateAlternateColorCodes('&',"&7[Crawling] No updates available!"));
					update = false;
				}else {
					update = true;
					Bukkit.getConsoleSender().sendMessage(ChatColor.translateAlternateColorCodes('&',"&7[Crawling] &aThere is an update availabe! Download it on: https://www.spigotmc.org/resources/69126/"));
				}
			} catch (IOException e) {}
		}
	};
	
    
    
    
    /**
     * Ends crawling when a crawling player teleports. It looks for the barrier above the position
     * being left, restores the stored material and sends the off message. When no barrier is
     * there, it only sends the deny message and the player stays in pbloc.
     */
    @EventHandler
	public void onTeleport(PlayerTeleportEvent e) {
		Player p = e.getPlayer();
		if(pbloc.containsKey(p)) {
			// The origin location, not the destination, because the barrier sits above where the
			// player was.
			Location loc = e.getFrom();
			loc.add(0,1,0);
			if(loc.getBlock().getType() == Material.BARRIER) {
				pbloc.remove(p);
				if(plastbloc.get(p) != null) {
    				loc.getBlock().setType(plastbloc.get(p));
    			}else {
    				loc.getBlock().setType(Material.AIR);
    			}
				p.spigot().sendMessage(ChatMessageType.ACTION_BAR, TextComponent.fromLegacyText(ChatColor.translateAlternateColorCodes('&', ActionBarMessageOff)));
				return;
			}
			p.spigot().sendMessage(ChatMessageType.ACTION_BAR, TextComponent.fromLegacyText(ChatColor.translateAlternateColorCodes('&', ActionBarMessageDeny)));
		}
	}
    /**
     * Same removal as onTeleport, but at the player's current position, so a quitting player does
     * not leave a barrier behind.
     */
    @EventHandler
	public void onQuit(PlayerQuitEvent e) {
		Player p = e.getPlayer();
		if(pbloc.containsKey(p)) {
			Location loc = p.getLocation();
			loc.add(0,1,0);
			if(loc.getBlock().getType() == Material.BARRIER) {
				pbloc.remove(p);
				if(plastbloc.get(p) != null) {
    				loc.getBlock().setType(plastbloc.get(p));
    			}else {
    				loc.getBlock().setType(Material.AIR);
    			}
				p.spigot().sendMessage(ChatMessageType.ACTION_BAR, TextComponent.fromLegacyText(ChatColor.translateAlternateColorCodes('&', ActionBarMessageOff)));
				return;
			}
			p.spigot().sendMessage(ChatMessageType.ACTION_BAR, TextComponent.fromLegacyText(ChatColor.translateAlternateColorCodes('&', ActionBarMessageDeny)));
		}
	}
    /**
     * Same removal at the player's position when they enter a bed; the bed entry itself is not
     * cancelled.
     */
    @EventHandler
   	public void onBedEnter(PlayerBedEnterEvent e) {
   		Player p = e.getPlayer();
   		if(pbloc.containsKey(p)) {
   			Location loc = p.getLocation();
			loc.add(0,1,0);
			if(loc.getBlock().getType() == Material.BARRIER) {
				pbloc.remove(p);
				if(plastbloc.get(p) != null) {
    				loc.getBlock().setType(plastbloc.get(p));
    			}else {
    				loc.getBlock().setType(Material.AIR);
    			}
				p.spigot().sendMessage(ChatMessageType.ACTION_BAR, TextComponent.fromLegacyText(ChatColor.translateAlternateColorCodes('&', ActionBarMessageOff)));
				return;
			}
			p.spigot().sendMessage(ChatMessageType.ACTION_BAR, TextComponent.fromLegacyText(ChatColor.translateAlternateColorCodes('&', ActionBarMessageDeny)));
   		}
   	}
    /**
     * Same removal at the player's position when they use a portal.
     */
    @EventHandler
   	public void onPortal(PlayerPortalEvent e) {
   		Player p = e.getPlayer();
   		if(pbloc.containsKey(p)) {
   			Location loc = p.getLocation();
			loc.add(0,1,0);
			if(loc.getBlock().getType() == Material.BARRIER) {
				pbloc.remove(p);
				if(plastbloc.get(p) != null) {
    				loc.getBlock().setType(plastbloc.get(p));
    			}else {
    				loc.getBlock().setType(Material.AIR);
    			}
				p.spigot().sendMessage(ChatMessageType.ACTION_BAR, TextComponent.fromLegacyText(ChatColor.translateAlternateColorCodes('&', ActionBarMessageOff)));
				return;
			}
			p.spigot().sendMessage(ChatMessageType.ACTION_BAR, TextComponent.fromLegacyText(ChatColor.translateAlternateColorCodes('&', ActionBarMessageDeny)));
   		}
   	}
    /**
     * Same removal at the dead player's position.
     */
    @EventHandler
	public void onDeath(PlayerDeathEvent e) {
		Player p = e.getEntity();
		if(pbloc.containsKey(p)) {
			Location loc = p.getLocation();
			loc.add(0,1,0);
			if(loc.getBlock().getType() == Material.BARRIER) {
				pbloc.remove(p);
				if(plastbloc.get(p) != null) {
    				loc.getBlock().setType(plastbloc.get(p));
    			}else {
    				loc.getBlock().setType(Material.AIR);
    			}
				p.spigot().sendMessage(ChatMessageType.ACTION_BAR, TextComponent.fromLegacyText(ChatColor.translateAlternateColorCodes('&', ActionBarMessageOff)));
				return;
			}
			p.spigot().sendMessage(ChatMessageType.ACTION_BAR, TextComponent.fromLegacyText(ChatColor.translateAlternateColorCodes('&', ActionBarMessageDeny)));
		}
	}
    /**
     * Moves the barrier along with a crawling player. A rise in exact Y first tries to lift the
     * player onto a one-block ledge ahead. Otherwise, whenever the block position changes, a new
     * barrier goes above the new position and the old one is restored 2 ticks later. Small moves
     * inside one block change nothing.
     */
    @EventHandler
	public void onMove(PlayerMoveEvent e) {
		if(pbloc.containsKey(e.getPlayer())) {
			Player p = e.getPlayer();
			// Both are snapped to block corners, so comparing them detects a change of block, not
			// of exact position.
			Location from = e.getFrom().getBlock().getLocation();
			Location to = e.getTo().getBlock().getLocation();
			
			// Exact Y is used here, so a small rise inside the same block can start the step
			// attempt.
			if(e.getTo().getY() > e.getFrom().getY()) {
				// Target for the step: the player's position one block higher, keeping yaw and
				// pitch.
				Location bloc = new Location(p.getWorld(),p.getLocation().getX(),p.getLocation().getY()+1,p.getLocation().getZ(),p.getLocation().getYaw(),p.getLocation().getPitch());
				// getFacing gives one of the four cardinal faces, and "W", "N", "EA" and "SO" each
				// match exactly one of those names. West and north pull the target just past the
				// near edge of the block; east and south need the player at least 0.45 into the
				// block and then move the target to the next block. Example facing east from block
				// x=10: x=10.6 gives a target x of 11, while x=10.3 returns without stepping.
				if(p.getFacing().name().contains("W")) {
					bloc.setX(from.getX()-0.2);
				}else if (p.getFacing().name().contains("N")) {
					bloc.setZ(from.getZ()-0.15);
				}else if (p.getFacing().name().contains("EA")) {
					if(bloc.getX() < from.getX()+0.45){
						return;
					}else {
						bloc.setX(from.getX() + 1);
					}
				}else if (p.getFacing().name().contains("SO")) {
					if(bloc.getZ() < from.getZ()+0.45){
						return;
					}else {
						bloc.setZ(from.getZ() + 1);
					}
				}
				// The step is taken only onto a ledge, where the target is open and the block
				// below it is solid, and only while the barrier is still above the player.
				if(bloc.getBlock().isPassable() && !new Location(bloc.getWorld() ,bloc.getX() ,bloc.getY()-1 ,bloc.getZ()).getBlock().isPassable()) {
					Block bl = p.getLocation().add(0, 1, 0).getBlock();
					if(bl.getType() == Material.BARRIER) {
						
						// Teleport first so the barrier is placed above the new position; the old
						// barrier is then cleared to air rather than to its stored material.
						p.teleport(bloc);
						bl.setType(Material.AIR);
						// The new barrier goes in only if the head block at the new position is
						// passable; otherwise pbloc keeps the old block.
						if(p.getLocation().add(0,1,0).getBlock().isPassable()) {
	       					plastbloc.put(p, p.getLocation().add(0,1,0).getBlock().getType());
	       					Material Beforeblo= p.getLocation().add(0,1,0).getBlock().getType(); 
	           				p.getLocation().add(0,1,0).getBlock().setType(Material.BARRIER);
	           				
	           				Block blo = p.getLocation().add(0,1,0).getBlock();
	           				Bukkit.getScheduler().scheduleSyncDelayedTask(plugin, new Runnable() {
	         	                	@Override
	         	                	public void run()
	         	                	{
	         	                    	// After 400 ticks (20 seconds at 20 ticks per second) a
	         	                    	// barrier left here is restored, unless the player still
	         	                    	// crawls under it.
	         	                    	if(blo.getType() == Material.BARRIER && !blo.getLocation().equals(p.getLocation().getBlock().getLocation().add(0,1,0))) {
	         	                    		blo.setType(Beforeblo);
	         	                    	}
	         	                	}
	         	            	}, 400L);
	           				// Recorded after placement; the return skips the per-block update
	           				// below for this event.
	           				pbloc.put(p, p.getLocation().add(0,1,0).getBlock());
	           				return;
	           				
	       				}
					}
				}
			}
			
			// Any change of block position moves the barrier.
			if(from.getX() != to.getX() || from.getZ() != to.getZ() || from.getY() != to.getY()) {
				// For a change in block Y, the player is invulnerable for 5 ticks, the block at
				// the old feet position is set to the stored material, and the block above the new
				// feet position is cleared.
				if(from.getY() != to.getY()) {
					p.setInvulnerable(true);
					from.getBlock().setType(plastbloc.get(p));
					new Location(to.getWorld(), to.getX(), to.getY()+1, to.getZ()).getBlock().setType(Material.AIR);
					Bukkit.getScheduler().scheduleSyncDelayedTask(plugin, new Runnable() {
						@Override
						public void run()
						{
							p.setInvulnerable(false);
						}
					}, 5);
				}
				// to now names the head block above the new position.
				to.add(0,1,0);
				// A null value means no barrier was placed last time, so there is nothing to
				// restore.
				if(pbloc.get(p) != null) {
					Block b = pbloc.get(p);
					// The old barrier is restored 2 ticks later, not at once, so the player is
					// never uncovered between the old and the new barrier. Its material is read
					// now, before plastbloc takes the new spot's.
					Material lastbloc = plastbloc.get(p);
					Bukkit.getScheduler().scheduleSyncDelayedTask(plugin, new Runnable() {
                    	@Override
                        public void run()
                        {
                            b.setType(lastbloc);
                        }
               		},2);
				}
				// A solid head block needs no barrier, so pbloc keeps the player with a null
				// value. Later sneak or teleport handlers then find no barrier and only send the
				// deny message.
				if(to.getBlock().isPassable()) {
					// The new spot's material is stored before the barrier overwrites it; the
					// 2-tick task above already holds the old one.
					plastbloc.put(p, to.getBlock().getType());
					Material Beforeblo= to.getBlock().getType(); 
    				to.getBlock().setType(Material.BARRIER);
    				
    				Block blo = to.getBlock();
    				Bukkit.getScheduler().scheduleSyncDelayedTask(plugin, new Runnable() {
                    	@Override
                    	public void run()
                    	{
                        	// As in the upward-step branch: a barrier left here is restored after
                        	// 400 ticks, unless the player still crawls under it.
                        	if(blo.getType() == Material.BARRIER && !blo.getLocation().equals(p.getLocation().getBlock().getLocation().add(0,1,0))) {
                        		blo.setType(Beforeblo);
                        	}
                    	}
                	}, 400L);
				   	pbloc.put(p, to.getBlock());
				}else {
					
					pbloc.put(p, null);
				}
			}
		}	
	}
	
	
	

    /**
     * Tells operators about an update when they join. A join before the update thread finishes
     * sees false and gets no notice.
     */
    @EventHandler
    public void onJoin(PlayerJoinEvent e) {
    	if(update) {
    		if(e.getPlayer().isOp()) {
    			e.getPlayer().sendMessage(ChatColor.translateAlternateColorCodes('&',"&7[Crawling] &aThere is an update availabe! Download it on: https://www.spigotmc.org/resources/69126/"));
    		}
    	}
    }
    
    
    //Sneak
    @EventHandler
    public void onSneak(PlayerToggleSneakEvent e) {
    	// Nothing happens while Enabled is false, and with UsePermissions on a player needs
    	// crawl.player for any sneak behaviour.
    	if (Enabled) {
        	Player p = e.getPlayer();
        	if (UsePermissions) {
                if (!p.hasPermission("crawl.player")) {
                    return;
                }
            }
        	// Any sneak toggle while crawling tries to stand up: a barrier overhead is restored
        	// and the handler returns. Without one, the deny message is sent and the handler goes
        	// on to the checks below.
        	if(pbloc.containsKey(p)) {
        		Location loc = p.getLocation();
        		loc.add(0,1,0);
    			if(loc.getBlock().getType() == Material.BARRIER) {
    				pbloc.remove(p);
    				if(plastbloc.get(p) != null) {
    	   				loc.getBlock().setType(plastbloc.get(p));
    	   			}else {
    	   				loc.getBlock().setType(Material.AIR);
    	   			}
    				p.spigot().sendMessage(ChatMessageType.ACTION_BAR, TextComponent.fromLegacyText(ChatColor.translateAlternateColorCodes('&', ActionBarMessageOff)));
    				return;
    			}
    			p.spigot().sendMessage(ChatMessageType.ACTION_BAR, TextComponent.fromLegacyText(ChatColor.translateAlternateColorCodes('&', ActionBarMessageDeny)));
        	}
        	// Auto-crawl applies to players not listed in coff.
        	if(!coff.contains(e.getPlayer().getName())) {
        		// Reads the player's own sneaking flag rather than the event's new state; the
        		// other branch removes the pending entry.
        		if(!p.isSneaking()) {
            		// pc is the feet block; g1 and g2 are the head-level blocks one and two ahead,
            		// a1 and a2 the feet-level blocks one and two ahead. Example facing east from
            		// (10,64,5): g1=(11,65,5), g2=(12,65,5), a1=(11,64,5) and a2=(12,64,5).
            		Location pc = p.getLocation().getBlock().getLocation();
            		Location g1 = new Location(p.getWorld(), pc.getX(), pc.getY()+1, pc.getZ());
            		Location g2 = new Location(p.getWorld(), pc.getX(), pc.getY()+1, pc.getZ());
            		Location a1 = new Location(p.getWorld(), pc.getX(), pc.getY(), pc.getZ());
            		Location a2 = new Location(p.getWorld(), pc.getX(), pc.getY(), pc.getZ());
            		if(p.getFacing().name().contains("W")) {
            			g1.subtract(1, 0, 0);
            			g2.subtract(2, 0, 0);
            			a1.subtract(1, 0, 0);
            			a2.subtract(2, 0, 0);
            		}
            		if(p.getFacing().name().contains("N")) {
            			g1.subtract(0, 0, 1);
            			g2.subtract(0, 0, 2);
            			a1.subtract(0, 0, 1);
            			a2.subtract(0, 0, 2);
            		}
            		if(p.getFacing().name().contains("EA")) {
            			g1.add(1, 0, 0);
            			g2.add(2, 0, 0);
            			a1.add(1, 0, 0);
            			a2.add(2, 0, 0);
            		}
            		if(p.getFacing().name().contains("SO")) {
            			g1.add(0, 0, 1);
            			g2.add(0, 0, 2);
            			a1.add(0, 0, 1);
            			a2.add(0, 0, 2);
            		}
            		// a3 and a4 are the floor blocks under a1 and a2, at (11,63,5) and (12,63,5)
            		// in that example.
            		Location a3 = new Location(p.getWorld(), a1.getX(), a1.getY()-1, a1.getZ());
            		Location a4 = new Location(p.getWorld(), a2.getX(), a2.getY()-1, a2.getZ());
            		
            		// Matches a tunnel one block high and at least two blocks long: solid above,
            		// open at the feet, solid floor.
            		if(!g1.getBlock().isPassable() && !g2.getBlock().isPassable() && a1.getBlock().isPassable() && a2.getBlock().isPassable() && !a3.getBlock().isPassable() && !a4.getBlock().isPassable()) {
            			plist.add(p.getName());
            			// Gives the player 5 ticks to release; if the opposite toggle has removed
            			// the name by then, nothing happens.
            			Bukkit.getScheduler().scheduleSyncDelayedTask(plugin, new Runnable() {
	                    	@Override
	                        public void run()
	                        {
	                        	if(plist.contains(p.getName())) {
	                        		crawling(p);
	                        		return;
	                        	}
	                        }
	           			}, 5);
            			
            		}
        		}else {
        			if(plist.contains(p.getName())) {
        				plist.remove(p.getName());
        			}
        		}
        	}
        	// Double sneak while looking down starts crawling: pitch 80 or more is near straight
        	// down, and only toggles that find the sneaking flag true are counted. The first
        	// counted toggle sets sneak1, the second within 10 ticks sets sneak2 and schedules the
        	// start, and a third clears both and cancels. Example: counted toggles at ticks 0 and
        	// 6 put the player in sneak1 and then sneak2, the tick-10 cleanup keeps sneak1 because
        	// sneak2 is set, and crawling starts at tick 16.
        	if(!pbloc.containsKey(p) && p.isSneaking() && p.getLocation().getPitch() >= 80.0 && DoubleSneakToCrawl) {
        		if(sneak2.contains(p)) {
    				sneak2.remove(p);
    				sneak1.remove(p);
        		}else if (!sneak2.contains(p) && sneak1.contains(p)) {
    				sneak2.add(p);
    				Bukkit.getScheduler().scheduleSyncDelayedTask(plugin, new Runnable() {
                    	@Override
                        public void run()
                        {
    						// Rechecked after the delay, so a third toggle or a /crawl in between
    						// cancels this start.
    						if (sneak2.contains(p) && sneak1.contains(p) && !pbloc.containsKey(p)) {
        						sneak1.remove(p);
        						sneak2.remove(p);
        						Location loc = p.getLocation();
        						// Invulnerable for 5 ticks while the barrier is set up.
        						p.setInvulnerable(true);
    			            	loc.add(0,1,0);
    			            	plastbloc.put(p, loc.getBlock().getType());
    			            	// The material stored just above is what gets restored later. Only a
    			            	// passable block at head height is broken and replaced by the barrier,
    			            	// as in onMove, so a solid block or container is not dropped and then
    			            	// restored a second time.
    			            	if(loc.getBlock().isPassable()) {
    			            		loc.getBlock().breakNaturally();
    			            		loc.getBlock().setType(Material.BARRIER);
    			            	}
    			            	// Stored even when no barrier was placed, so the player counts as
    			            	// crawling either way.
    			            	pbloc.put(p, loc.getBlock());
    			            	p.spigot().sendMessage(ChatMessageType.ACTION_BAR, TextComponent.fromLegacyText(ChatColor.translateAlternateColorCodes('&', ActionBarMessageOn)));
    			            	Bukkit.getScheduler().scheduleSyncDelayedTask(plugin, new Runnable() {
    				            	@Override
    				            	public void run()
    				            	{
    				            		p.setInvulnerable(false);
    				            	}
    				            }, 5);
        					}
        				}
        			}, 10);
        		}else if(!sneak1.contains(p) && !sneak2.contains(p)){
        			sneak1.add(p);
        			// Clears the first press after 10 ticks unless a second press came in that
        			// window.
        			Bukkit.getScheduler().scheduleSyncDelayedTask(plugin, new Runnable() {
                    	@Override
                        public void run()
                        {
                        	if(!sneak2.contains(p)) {
                        		sneak1.remove(p);
                        	}
                        }
           			}, 10);
        		}
        	}
            
		}
    	
    }	
    
    /**
     * Positions a player who has started sneaking in front of a low tunnel (see onSneak). It
     * neither places a barrier nor touches pbloc or plastbloc; it only teleports the player,
     * keeping yaw and pitch.
     */
    public void crawling(Player p) {
    	Location loc = p.getLocation().getBlock().getLocation();
    	// With a semiblock above the player's own block, the player is moved to the centre of the
    	// block, x+0.5 and z+0.5.
    	if(semiblocks.contains(new Location(loc.getWorld(), loc.getX(), loc.getY()+1, loc.getZ()).getBlock().getType())) {
    		p.teleport(new Location(loc.getWorld(), loc.getX()+0.5, loc.getY(), loc.getZ()+0.5, p.getLocation().getYaw(), p.getLocation().getPitch()));
    	}else {
    		Location bloc = new Location(p.getWorld(),p.getLocation().getX(),p.getLocation().getY(),p.getLocation().getZ(),p.getLocation().getYaw(),p.getLocation().getPitch());
        	if(p.getFacing().name().contains("W")) {
        		// Facing west, a player already more than 0.65 into the block is left alone;
        		// otherwise X snaps to the block edge and moves 0.4 further west if a semiblock sits
        		// above the block ahead, as facing east does.
        		if(bloc.getX() > loc.getX()+0.65) {
        			return;
        		}else {
        			bloc.setX(loc.getX());
        			if(semiblocks.contains(new Location(bloc.getWorld(), bloc.getX()-1, bloc.getY()+1, bloc.getZ()).getBlock().getType())) {
        				bloc.setX(loc.getX()-0.4);
        			}
        		}
        	}else if (p.getFacing().name().contains("N")) {
        		// Facing north works as facing west does, on Z, with a 0.66 threshold instead of
        		// 0.65.
        		if(bloc.getZ() > loc.getZ()+0.66) {
        			return;
        		}else {
        			bloc.setZ(loc.getZ());
        			if(semiblocks.contains(new Location(bloc.getWorld(), bloc.getX(), bloc.getY()+1, bloc.getZ()-1).getBlock().getType())) {
        				bloc.setZ(loc.getZ()-0.4);
        			}
        		}
        	}else if (p.getFacing().name().contains("EA")) {
        		// Facing east, the player must be at least 0.45 into the block. The target is then
        		// the next block's edge, plus 0.4 if a semiblock sits above it. Example: block
        		// x=10 and player x=10.6 give a target x of 11, or 11.4 with a fence above.
        		if(bloc.getX() < loc.getX()+0.45){
        			return;
        		}else {
        			bloc.setX(loc.getX() + 1);
        			if(semiblocks.contains(new Location(bloc.getWorld(), bloc.getX(), bloc.getY()+1, bloc.getZ()).getBlock().getType())) {
        				bloc.setX(bloc.getX()+0.4);
        			}
        		}
        	}else if (p.getFacing().name().contains("SO")){
        		// Facing south works as facing east does, on Z.
        		if(bloc.getZ() < loc.getZ()+0.45){
        			return;
        		}else {
        			bloc.setZ(loc.getZ() + 1);
        			if(semiblocks.contains(new Location(bloc.getWorld(), bloc.getX(), bloc.getY()+1, bloc.getZ()).getBlock().getType())) {
        				bloc.setZ(bloc.getZ()+0.4);
        			}
        		}
        	}
        	// Invulnerable for 5 ticks around the teleport.
        	p.setInvulnerable(true);
        	p.teleport(bloc);
        	Bukkit.getScheduler().scheduleSyncDelayedTask(plugin, new Runnable() {
            	@Override
            	public void run()
            	{
            		p.setInvulnerable(false);
            	}
            }, 5);
    	}
    }
    
    
    
    /**
     * Handles /crawl: with no argument it toggles crawling directly, and the help, toggle, off, on
     * and reload subcommands manage auto-crawl and the config. Unknown arguments fall through and
     * do nothing.
     */
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
    	// Reads Enabled from the live config, not from the field.
    	if(getConfig().getBoolean("Enabled")) {
    		if(sender instanceof Player) {
            	Player player = (Player) sender;
            	if(cmd.getName().equalsIgnoreCase("crawl")) {
            		if (UsePermissions) {
                		if (!player.hasPermission("crawl.player")) {
                			player.sendMessage(ChatColor.translateAlternateColorCodes('&', NoPermission));
                        	// Returning false makes the server show the command's usage text after
                        	// the message.
                        	return false;
                        }
                	}
            		if(args.length == 0) {
            			// With CrawlCommand off, a bare /crawl shows the help instead of toggling.
            			if(!CrawlCommand) {
            				String[] lines = CommandsHelp.split(";");
                    		for(int i = 0; i < lines.length; i++) {
                    			if(!lines[i].contains("reload")) {
                    				player.sendMessage(ChatColor.translateAlternateColorCodes('&', lines[i]));
                    			}else {
                    				if(player.isOp()) {
                    					player.sendMessage(ChatColor.translateAlternateColorCodes('&', lines[i]));
                        			}
                    			}
                			}
                    		return true;
            			}
            			if(DifferentPermission) {
                    		if (!player.hasPermission("crawl.command")) {
                    			player.sendMessage(ChatColor.translateAlternateColorCodes('&', NoPermission));
                            	return false;
                            }
                    	}
            			// Starts crawling as the double sneak does: the material is stored, a
            			// passable head block is broken and replaced by a barrier, and the player
            			// is invulnerable for 5 ticks.
            			if(!pbloc.containsKey(player)) {
                			Location loc = player.getLocation();
                			player.setInvulnerable(true);
                        	loc.add(0,1,0);
                        	plastbloc.put(player, loc.getBlock().getType());
                        	if(loc.getBlock().isPassable()) {
                        		loc.getBlock().breakNaturally();
                        		loc.getBlock().setType(Material.BARRIER);
                        	}
                        	pbloc.put(player, loc.getBlock());
                        	player.spigot().sendMessage(ChatMessageType.ACTION_BAR, TextComponent.fromLegacyText(ChatColor.translateAlternateColorCodes('&', ActionBarMessageOn)));
                        	Bukkit.getScheduler().scheduleSyncDelayedTask(plugin, new Runnable() {
    			            	@Override
    			            	public void run()
    			            	{
    			            		player.setInvulnerable(false);
    			            	}
    			            }, 5);
                		}else {
                			// Unlike the event handlers, the player is taken out of pbloc before
                			// the barrier check, so /crawl always ends crawling.
                			pbloc.remove(player);
                			Location loc = player.getLocation();
                			loc.add(0,1,0);
                			// Only a barrier is put back; where none was placed the block stays.
                			if(loc.getBlock().getType() == Material.BARRIER) {
                				if(plastbloc.get(player) != null) {
        	     					loc.getBlock().setType(plastbloc.get(player));
        	     				}else {
        	     					loc.getBlock().setType(Material.AIR);
        	     				}
                			}
                		}
            		}else {
            			if(args[0].equalsIgnoreCase("help")) {
                    		String[] lines = CommandsHelp.split(";");
                    		for(int i = 0; i < lines.length; i++) {
                    			if(!lines[i].contains("reload")) {
                    				player.sendMessage(ChatColor.translateAlternateColorCodes('&', lines[i]));
                    			}else {
                    				if(player.isOp()) {
                    					player.sendMessage(ChatColor.translateAlternateColorCodes('&', lines[i]));
                        			}
                    			}
                			}
                    		return true;
                		}
                		// toggle, off and on share coff. Each change is written to the config and
                		// saved at once, and on or off when already set only sends the matching
                		// message.
                		if(args[0].equalsIgnoreCase("toggle")) {
                			if(coff.contains(player.getName())) {
                        		player.sendMessage(ChatColor.translateAlternateColorCodes('&', AutoCrawlOn));
                            	coff.remove(player.getName());
                            	this.getConfig().set("PlayersWithAutoCrawlOff", coff);
            		    		this.saveConfig();
                        	}else {
                        		player.sendMessage(ChatColor.translateAlternateColorCodes('&', AutoCrawlOff));
            		        	coff.add(player.getName());
            		        	this.getConfig().set("PlayersWithAutoCrawlOff", coff);
            		    		this.saveConfig();
                        	}
                		}
                		if(args[0].equalsIgnoreCase("off")) {
                        	if(!coff.contains(player.getName())) {
                            	player.sendMessage(ChatColor.translateAlternateColorCodes('&', AutoCrawlOff));
                            	coff.add(player.getName());
                            	this.getConfig().set("PlayersWithAutoCrawlOff", coff);
            		    		this.saveConfig();
                        	}else {
                        		player.sendMessage(ChatColor.translateAlternateColorCodes('&', CrawlAlreadyOff));
                        	}
                		}
                		if(args[0].equalsIgnoreCase("on")) {
                        	if(coff.contains(player.getName())) {
                        		player.sendMessage(ChatColor.translateAlternateColorCodes('&', AutoCrawlOn));
                            	coff.remove(player.getName());
                            	this.getConfig().set("PlayersWithAutoCrawlOff", coff);
            		    		this.saveConfig();
                        	}else {
                        		player.sendMessage(ChatColor.translateAlternateColorCodes('&', CrawlAlreadyOn));
                        	}
                		}
                		// Operators only; saveDefaultConfig recreates a deleted file before it is
                		// read again.
                		if(args[0].equalsIgnoreCase("reload")) {
                    		if(player.isOp()) {
                    			this.saveDefaultConfig();
                    			this.reloadConfig();
                    			LoadConfig();
                    			player.sendMessage(ChatColor.translateAlternateColorCodes('&', "&aPlugin Reloaded!"));
                    		}
                		}
            		}		
            	}
            }else if (sender instanceof ConsoleCommandSender) {
         	    // The console gets reload for any first argument containing "reload", and
         	    // otherwise the full help, including the reload line.
         	    if(cmd.getName().equalsIgnoreCase("crawl")) {
         	    	if(args.length > 0) {
         	    		if(args[0].contains("reload")) {
             	    		this.saveDefaultConfig();
                			this.reloadConfig();
                			LoadConfig();
                			Bukkit.getConsoleSender().sendMessage(ChatColor.translateAlternateColorCodes('&', "&aPlugin Reloaded!"));
             	    		return true;
         	    		}
         	    	}
         	    	String[] lines = CommandsHelp.split(";");
            		for(int i = 0; i < lines.length; i++) {
            			Bukkit.getConsoleSender().sendMessage(ChatColor.translateAlternateColorCodes('&', lines[i]));
         			}
                    return true;
         	    } 
            }
    	}
    	
    
    	// Every other path returns true, so no usage text is shown.
    	return true;
    }
    
}
