/*
 * Runs the plugin: on enable it checks the server version, registers this class and the
 * AutoDisable and CrawlingEvents listeners, loads or rebuilds config.yml into static fields,
 * starts a background update check and fills the semiblocks list. The /crawl command starts a
 * crawl by putting the player into pbloc with the block at head height and asking CrawlingEvents
 * to add barriers. It ends the crawl by removing both, but only when the head block is passable.
 * Other classes, such as AutoDisable, read pbloc and the static messages directly, so LoadConfig
 * must have run before they act on them. Subcommands edit the saved list of players with
 * auto-crawl off, or reload the config.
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
import org.bukkit.block.data.type.Bed;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPlugin;

public class Crawling extends JavaPlugin implements Listener{
	
	
	   public static ArrayList<String> plist = new ArrayList<String>();
	   
	   /**
	    * Holds player names, not Player objects, of those who turned auto-crawl off. It is
	    * replaced by the list read from PlayersWithAutoCrawlOff on each LoadConfig and written
	    * back there after every change.
	    */
	   public static List<String> coff = new ArrayList<String>();
	   
	   public static List<Material> semiblocks = new ArrayList<Material>();
	   
	   public List<Player> cling = new ArrayList<Player>();
	   
	   public static List<Player> intunnel = new ArrayList<Player>();
	   
		/**
		 * Written by the update-check thread and read on the server thread in onJoin, hence
		 * volatile; it becomes true only after the check receives a version line that differs from
		 * CurrentVers.
		 */
		volatile Boolean update = false;
		/**
		 * Version from the plugin description, compared verbatim with the first line the update
		 * check receives.
		 */
		String CurrentVers = this.getDescription().getVersion();
		
		/**
		 * A player is crawling exactly while present as a key; the value is the block one above
		 * their feet when the crawl began. Entries are keyed by the Player object, so they are
		 * removed on quit, death, bed, portal and far teleports through AutoDisable.getUp.
		 */
		public static Map<Player, Block> pbloc = new HashMap<Player, Block>();

		public static List<Player> sneak1 = new ArrayList<Player>();
		public static List<Player> sneak2 = new ArrayList<Player>();
		
		//CONFIG LOADED SETTINGS
		
		public static Boolean Enabled = true;
		/**
		 * Like Enabled above, these start with code defaults, but LoadConfig overwrites every one
		 * with getBoolean, so once enabled the config decides them, not these initialisers.
		 */
		public static Boolean UsePermissions = false;
		public static Boolean DifferentPermission = false;
		public static Boolean CrawlCommand = true;
		public static Boolean DoubleSneakToCrawl = true;
		
		

		
		/**
		 * Messages use & colour codes, translated with translateAlternateColorCodes when sent;
		 * LoadConfig replaces each only when the config holds a string for it, so these values act
		 * as fallbacks.
		 */
		public static String ActionBarMessageOn = "&f&lYou're crawling! Press SHIFT to get up!";
		public static String ActionBarMessageOff = "&c&lYou're no longer crawling!";
		public static String ActionBarMessageDeny = "&c&lYou can't get up here!";
		

		public String AutoCrawlOn = "&6AutoCrawl turned &a&lON";
		public String AutoCrawlOff = "&6AutoCrawl turned &c&lOFF";
		public String CrawlAlreadyOn = "&6AutoCrawl is already turned &a&lON";
		public String CrawlAlreadyOff = "&6AutoCrawl is already turned &c&lOFF";
		public static String NoPermission = "&cYou don't have the permission to do that!";
		/**
		 * Semicolons separate output lines: onCommand splits on ';', so '; ;' yields lines holding
		 * only spaces, and players see a line containing 'reload' only when they are operators.
		 */
		public String CommandsHelp = "&7-_-_- &6Crawling Commands &7-_-_- ; ; "
				+ "&6/crawl help &8- &7see the commands ; "
				+ "&6/crawl &8- &7toggle auto-crawl ; "
				+ "&6/crawl on &8- &7turn on auto-crawl ; "
				+ "&6/crawl off &8- &7turn off auto-crawl ; "
				+ "; &6/crawl reload &8- &7reload the config";

	
	    /**
	     * Set in onEnable and cleared in onDisable; getPlugin returns null outside that span.
	     */
	    private static Plugin plugin;
	    
	    
		public void onEnable()
		{
			
			// Assigned first because the version-check branch passes it to disablePlugin.
			plugin = this;
			
			
			// Only a server version string containing 1.14 passes; otherwise the plugin disables
			// itself and returns before any listener, config, update check or material list is set
			// up.
			boolean minecraft114 = Bukkit.getVersion().contains("1.14");
			if(!minecraft114) {
				
				Bukkit.getConsoleSender().sendMessage(ChatColor.translateAlternateColorCodes('&', "&cSorry, this plugin works only on 1.14 or higher versions."));
				Bukkit.getPluginManager().disablePlugin(plugin);
				return;
			}
			
			

			// this appears twice: as the Plugin that owns the registrations and as the Listener
			// that receives PlayerJoinEvent in onJoin.
			registerEvents(this, new AutoDisable(), new CrawlingEvents(), this);

			// saveDefaultConfig writes the bundled config.yml only when none exists, then
			// LoadConfig copies its values into the static fields.
			this.saveDefaultConfig();
			LoadConfig();
			
			// A config file with no boolean DoubleSneakToCrawl is rebuilt from the current defaults,
			// keeping the values already loaded. isBoolean alone would answer from the jar's defaults.
			if(!getConfig().isSet("DoubleSneakToCrawl") || !getConfig().isBoolean("DoubleSneakToCrawl"))
			updateConfig();

			// Runs the update check off the server thread; its result reaches players only through
			// the update flag read in onJoin.
			checkupdates.start();
			
			
			
			// Filled only after the version check has passed, so the list stays empty when the
			// plugin disables itself.
			semiblocks.add(Material.ACACIA_FENCE_GATE);
			semiblocks.add(Material.ACACIA_FENCE);
			semiblocks.add(Material.BIRCH_FENCE);
			semiblocks.add(Material.BIRCH_FENCE_GATE);
			semiblocks.add(Material.DARK_OAK_FENCE);
			semiblocks.add(Material.DARK_OAK_FENCE_GATE);
			semiblocks.add(Material.JUNGLE_FENCE);
			semiblocks.add(Material.JUNGLE_FENCE_GATE);
			semiblocks.add(Material.NETHER_BRICK_FENCE);
			semiblocks.add(Material.OAK_FENCE);
			semiblocks.add(Material.OAK_FENCE_GATE);
			semiblocks.add(Material.SPRUCE_FENCE);
			semiblocks.add(Material.SPRUCE_FENCE_GATE);
			semiblocks.add(Material.IRON_BARS);
			semiblocks.add(Material.END_ROD);
			semiblocks.add(Material.ANDESITE_WALL);
			semiblocks.add(Material.BRICK_WALL);
			semiblocks.add(Material.COBBLESTONE_WALL);
			semiblocks.add(Material.MOSSY_COBBLESTONE_WALL);
			semiblocks.add(Material.PRISMARINE_WALL);
			semiblocks.add(Material.SANDSTONE_WALL);
			semiblocks.add(Material.RED_SANDSTONE_WALL);
			semiblocks.add(Material.STONE_BRICK_WALL);
			semiblocks.add(Material.MOSSY_STONE_BRICK_WALL);
			semiblocks.add(Material.GRANITE_WALL);
			semiblocks.add(Material.NETHER_BRICK_WALL);
			semiblocks.add(Material.RED_NETHER_BRICK_WALL);
			semiblocks.add(Material.DIORITE_WALL);
			semiblocks.add(Material.END_STONE_BRICK_WALL);
			semiblocks.add(Material.ACACIA_STAIRS);
			semiblocks.add(Material.ANDESITE_STAIRS);
			semiblocks.add(Material.BIRCH_STAIRS);
			semiblocks.add(Material.BRICK_STAIRS);
			semiblocks.add(Material.COBBLESTONE_STAIRS);
			semiblocks.add(Material.DARK_OAK_STAIRS);
			semiblocks.add(Material.DARK_PRISMARINE_STAIRS);
			semiblocks.add(Material.DIORITE_STAIRS);
			semiblocks.add(Material.END_STONE_BRICK_STAIRS);
			semiblocks.add(Material.GRANITE_STAIRS);
			semiblocks.add(Material.JUNGLE_STAIRS);
			semiblocks.add(Material.MOSSY_COBBLESTONE_STAIRS);
			semiblocks.add(Material.MOSSY_STONE_BRICK_STAIRS);
			semiblocks.add(Material.NETHER_BRICK_STAIRS);
			semiblocks.add(Material.OAK_STAIRS);
			semiblocks.add(Material.POLISHED_ANDESITE_STAIRS);
			semiblocks.add(Material.POLISHED_DIORITE_STAIRS);
			semiblocks.add(Material.POLISHED_GRANITE_STAIRS);
			semiblocks.add(Material.PRISMARINE_BRICK_STAIRS);
			semiblocks.add(Material.PRISMARINE_STAIRS);
			semiblocks.add(Material.PURPUR_STAIRS);
			semiblocks.add(Material.QUARTZ_STAIRS);
			semiblocks.add(Material.RED_NETHER_BRICK_STAIRS);
			semiblocks.add(Material.RED_SANDSTONE_STAIRS);
			semiblocks.add(Material.SANDSTONE_STAIRS);
			semiblocks.add(Material.SMOOTH_QUARTZ_STAIRS);
			semiblocks.add(Material.SMOOTH_RED_SANDSTONE_STAIRS);
			semiblocks.add(Material.SMOOTH_SANDSTONE_STAIRS);
			semiblocks.add(Material.SPRUCE_STAIRS);
			semiblocks.add(Material.STONE_BRICK_STAIRS);
			semiblocks.add(Material.STONE_STAIRS);
			
			
				
		}
		
		
		
		
		
		public void onDisable()
		{
			plugin = null;
		}
		
		public static void registerEvents(Plugin plugin, Listener... listeners) {
			for (Listener listener : listeners) {
				Bukkit.getServer().getPluginManager().registerEvents(listener, plugin);
			}
		}
		
		/**
		 * Returns null before onEnable runs and after onDisable clears the field.
		 */
		public static Plugin getPlugin() {
			return plugin;
		}
		
		
		
		
		/**
		 * Rebuilds config.yml from the bundled default while keeping current settings: it loads
		 * the live values, deletes the file, writes the default, then overwrites the fifteen known
		 * keys with the loaded values and saves. Keys present only in the bundled default keep
		 * their default values. LoadConfig must run before the delete, or the current settings
		 * would be lost.
		 */
		public void updateConfig(){
			
			
			LoadConfig();
			
	    	// saveDefaultConfig below writes nothing while the file exists, so the file is deleted
	    	// first.
	    	File configFile = new File(plugin.getDataFolder(), "config.yml");
	    	configFile.delete();
			this.saveDefaultConfig();
	    	this.reloadConfig();
	    	
	        this.getConfig().set("Enabled", Enabled);
	        this.getConfig().set("UsePermissions", UsePermissions);
	        this.getConfig().set("AutoCrawlOn", AutoCrawlOn);
	        this.getConfig().set("AutoCrawlOff", AutoCrawlOff);
	        this.getConfig().set("CrawlAlreadyOn", CrawlAlreadyOn);
	        this.getConfig().set("CrawlAlreadyOff", CrawlAlreadyOff);
	        this.getConfig().set("NoPermission", NoPermission);
	        this.getConfig().set("CommandsHelp", CommandsHelp);
	        this.getConfig().set("PlayersWithAutoCrawlOff", coff);
	        this.getConfig().set("ActionBarMessageOn", ActionBarMessageOn);
	        this.getConfig().set("ActionBarMessageOff", ActionBarMessageOff);
	        this.getConfig().set("ActionBarMessageDeny", ActionBarMessageDeny);
	        this.getConfig().set("CrawlCommand", CrawlCommand);
	        this.getConfig().set("DifferentPermission", DifferentPermission);
	        // DoubleSneakToCrawl was loaded with getBoolean, so a file that lacked it gets the
	        // bundled default, or false, written here.
	        this.getConfig().set("DoubleSneakToCrawl", DoubleSneakToCrawl);



	    	// Saving, reloading and loading again leaves the file, the in-memory config and the
	    	// static fields in agreement.
	    	this.saveConfig();
	    	this.reloadConfig();
	    	LoadConfig();
		}
		
		
		
		
		
		/**
		 * Copies config values into the fields. Booleans are always overwritten; strings and the
		 * player list are overwritten only when the config yields non-null, so a deleted message
		 * keeps the field's current value, which on first load is the initialiser.
		 */
		public void LoadConfig() {
			


	        
	        

	        // A missing boolean key yields the configured default, or false.
	        Enabled = this.getConfig().getBoolean("Enabled");

	        UsePermissions = this.getConfig().getBoolean("UsePermissions");

	        
	        if(this.getConfig().getString("AutoCrawlOn") != null)
	        AutoCrawlOn = this.getConfig().getString("AutoCrawlOn");

	        if(this.getConfig().getString("AutoCrawlOff") != null)
	        AutoCrawlOff = this.getConfig().getString("AutoCrawlOff");

	        if(this.getConfig().getString("CrawlAlreadyOn") != null)
	        CrawlAlreadyOn = this.getConfig().getString("CrawlAlreadyOn");

	        if(this.getConfig().getString("CrawlAlreadyOff") != null)
	        CrawlAlreadyOff = this.getConfig().getString("CrawlAlreadyOff");

	        if(this.getConfig().getString("NoPermission") != null)
	        NoPermission = this.getConfig().getString("NoPermission");

	        if(this.getConfig().getString("CommandsHelp") != null)
	        CommandsHelp = this.getConfig().getString("CommandsHelp");

	        if(this.getConfig().getStringList("PlayersWithAutoCrawlOff") != null)
	        coff = this.getConfig().getStringList("PlayersWithAutoCrawlOff");

	        if(this.getConfig().getString("ActionBarMessageOn") != null)
	        ActionBarMessageOn = this.getConfig().getString("ActionBarMessageOn");

	        if(this.getConfig().getString("ActionBarMessageOff") != null)
	        ActionBarMessageOff = this.getConfig().getString("ActionBarMessageOff");
	        
	        if(this.getConfig().getString("ActionBarMessageDeny") != null)
	        ActionBarMessageDeny = this.getConfig().getString("ActionBarMessageDeny");


	        DifferentPermission = this.getConfig().getBoolean("DifferentPermission");

	        
	        CrawlCommand = this.getConfig().getBoolean("CrawlCommand");

	        
	        DoubleSneakToCrawl = this.getConfig().getBoolean("DoubleSneakToCrawl");
	        

			
		}
		
		

		/**
		 * Fetches one line from the update service and compares it with CurrentVers. Any string
		 * that differs counts as an update, whether older or newer. An IOException while reading
		 * is caught and leaves update unchanged.
		 */
		Thread checkupdates = new Thread() {
			@Override
			public void run() {
				URL url = null;
				try {
					url = new URL("https://api.spigotmc.org/legacy/update.php?resource=69126");
				} catch (MalformedURLException e) {
				}

				URLConnection conn = null;
				try {
					conn = url.openConnection();
				} catch (IOException e) {
				}

				try (BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()))) {
					String latest = br.readLine();
					// An empty answer is no answer: nothing is said.
					if (latest == null)
						return;

					// Exact string comparison: a reply of '1.2' against a CurrentVers of '1.2.0'
					// reports an update.
					if (latest.equals(CurrentVers)) {
						Bukkit.getConsoleSender().sendMessage(
								ChatColor.translateAlternateColorCodes('&', "&7[Crawling] No updates available!"));
						update = false;
					} else {
						update = true;
						Bukkit.getConsoleSender().sendMessage(ChatColor.translateAlternateColorCodes('&',
								"&7[Crawling] &aThere is an update availabe! Download it on: https://www.spigotmc.org/resources/69126/"));
					}

				} catch (IOException e) {
				}

			}
		};
		
		
		
		/**
		 * Registered in onEnable through registerEvents. Barriers are refreshed for every joining
		 * player, but only operators hear about a pending update, and only once the background
		 * check has set update.
		 */
		@EventHandler
		public void onJoin(PlayerJoinEvent e) {
			
			
			CrawlingEvents.updateBarriers(e.getPlayer());
			
			if(this.update == true) {
				if(e.getPlayer().isOp()) {
					e.getPlayer().sendMessage(ChatColor.translateAlternateColorCodes('&', "&7[Crawling] &aThere is an update availabe! Download it on: https://www.spigotmc.org/resources/69126/"));		
				
				}
			}
		}
		
		

		
		
		
		/**
		 * Handles /crawl for players and for the console; any other sender gets no reply and true.
		 */
		@Override
		public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
			
			// Reads Enabled from the live configuration rather than the static field. A refusal
			// returns false, which Bukkit treats as failure and answers with the command's usage
			// text; every other path returns true.
			if(this.getConfig().getBoolean("Enabled") == true) {

				// Only players reach the crawl logic; the console branch below offers just reload
				// and help.
				if(sender instanceof Player) {
					
					Player player = (Player) sender;
					
					if(cmd.getName().equalsIgnoreCase("crawl")) {
						
						// When UsePermissions is on, crawl.player gates every /crawl use by
						// players; when DifferentPermission is on, crawl.command also gates the
						// bare toggle below.
						if(UsePermissions == true) {
							
							
						if(!player.hasPermission("crawl.player")) {
						
							player.sendMessage(ChatColor.translateAlternateColorCodes('&', NoPermission));
							return false;
						}
						
						}

						
						 // With no arguments the command toggles crawling, unless CrawlCommand is
						 // off, in which case it prints the help instead.
						 if(args.length == 0) {
							 
							 if(CrawlCommand == false) {
								 
								 // With the default text, splitting on ';' gives a title line, two
								 // lines holding a single space, then one line per subcommand.
								 String lines[] = CommandsHelp.split(";");
								 
									for(int i = 0;i < lines.length;i++) {
										
										
										if(!lines[i].contains("reload")) {
										
										player.sendMessage(ChatColor.translateAlternateColorCodes('&', lines[i]));
										}
										else {
											
											if(player.isOp()) {
											player.sendMessage(ChatColor.translateAlternateColorCodes('&', lines[i]));
											}
										}
										}
								 return true;
							 }
							 
							 
							 // Flying players can neither start nor end a crawl with this command.
							 if(player.isFlying())
								 return false;
							 
							 
							 
							 
							 if(DifferentPermission == true) {
								 
								 if(!player.hasPermission("crawl.command")) {
									 
										player.sendMessage(ChatColor.translateAlternateColorCodes('&', NoPermission));
										return false;
									 
								 }
								 
							 }

							// When the player is not yet crawling, standing in liquid or in a bed
							// block refuses the start with no message of its own.
							if(!pbloc.containsKey(player)) {
								 

								if(player.getLocation().getBlock().isLiquid()) {
									
									
									return false;
									
								}


								
								if(player.getLocation().getBlock().getBlockData() instanceof Bed) {
									
									return false;
								}



								 // getLocation returns a new Location on each call, so adding 1 to
								 // Y here does not move the player; the block at that head height
								 // is what pbloc stores and where the barriers start.
								 Location loc = player.getLocation();
								 loc.add(0.0,1.0,0.0);
								 
									 
									 
								 // From here the map entry marks the player as crawling for
								 // AutoDisable and every other check of pbloc.
								 pbloc.put(player, loc.getBlock());
								 CrawlingEvents.addBarriers(player, loc);
								
								 
								player
								.spigot()
								.sendMessage(
										ChatMessageType.ACTION_BAR,
										TextComponent.fromLegacyText(ChatColor.translateAlternateColorCodes('&', ActionBarMessageOn))
										);
								 


							}else {
								
								// Getting up needs a passable block at head height; otherwise the
								// crawl continues, the deny message shows, and the method falls
								// through to return true.
								Location loc = player.getLocation();
								 loc.add(0.0,1.0,0.0);
								 
								 if(loc.getBlock().isPassable()) {

								 // Same steps as AutoDisable.getUp, done inline, with barriers
								 // removed before the map entry.
								 CrawlingEvents.removeBarriers(player);
								 pbloc.remove(player);
								 
								 player
								.spigot()
								.sendMessage(
										ChatMessageType.ACTION_BAR,
										TextComponent.fromLegacyText(ChatColor.translateAlternateColorCodes('&', ActionBarMessageOff))
										);
								 return true;
								 }
								 
								 player
								.spigot()
								.sendMessage(
										ChatMessageType.ACTION_BAR,
										TextComponent.fromLegacyText(ChatColor.translateAlternateColorCodes('&', ActionBarMessageDeny))
										);
								
							}
							
							

						 }
						 
						 else 
						 {
							 
							 // Subcommands are separate if checks on the first argument only;
							 // later arguments are ignored, and an unknown word gets no reply and
							 // true.
							 if (args[0].equalsIgnoreCase("help")) {
								 
								 String lines[] = CommandsHelp.split(";");
								 
									for(int i = 0;i < lines.length;i++) {
										
										
										if(!lines[i].contains("reload")) {
										
										player.sendMessage(ChatColor.translateAlternateColorCodes('&', lines[i]));
										}
										else {
											
											if(player.isOp()) {
											player.sendMessage(ChatColor.translateAlternateColorCodes('&', lines[i]));
											}
										}
										}
								   
							 return true;
							 }
							 
							 
							 if (args[0].equalsIgnoreCase("blocktest")) {
								 // Sends a block change visible only to this player at head height
								 // without altering the world; no permission is checked here
								 // beyond crawl.player when UsePermissions is on.
								 player.sendBlockChange(player.getLocation().add(0.0, 1.0, 0.0), Material.ACACIA_WOOD.createBlockData());
						        
							 }
							 
							 
							 if (args[0].equalsIgnoreCase("toggle")) {
								 
								 // Each change is saved to config.yml at once, so the list
								 // survives restarts without needing updateConfig.
								 if(coff.contains(player.getName())) {

										player.sendMessage(ChatColor.translateAlternateColorCodes('&', AutoCrawlOn));
										coff.remove(player.getName());
										this.getConfig().set("PlayersWithAutoCrawlOff", coff);
										this.saveConfig();
										
								 }else {
									 
										player.sendMessage(ChatColor.translateAlternateColorCodes('&',AutoCrawlOff));
										coff.add(player.getName());
										this.getConfig().set("PlayersWithAutoCrawlOff", coff);
										this.saveConfig();
									 
								 }
								   
							 
							 }
							 
							 
							 if (args[0].equalsIgnoreCase("off")) {
								 
								 if(!coff.contains(player.getName())) {

										player.sendMessage(ChatColor.translateAlternateColorCodes('&',AutoCrawlOff));
										coff.add(player.getName());
										this.getConfig().set("PlayersWithAutoCrawlOff", coff);
										this.saveConfig();
										
								 }else {
									 
									 player.sendMessage(ChatColor.translateAlternateColorCodes('&',CrawlAlreadyOff));
									 
								 }
								   
							 
							 
							 
							 }
							 
							 if (args[0].equalsIgnoreCase("on")) {
								 
								 if(coff.contains(player.getName())) {

										player.sendMessage(ChatColor.translateAlternateColorCodes('&', AutoCrawlOn));
										coff.remove(player.getName());
										this.getConfig().set("PlayersWithAutoCrawlOff", coff);
										this.saveConfig();
										
								 }else {
									 
									 player.sendMessage(ChatColor.translateAlternateColorCodes('&',CrawlAlreadyOn));
									 
								 }
								   
							 }
							 
							 
							 // Non-operators get no reply and true. saveDefaultConfig first
							 // restores a deleted config.yml before it is read.
							 if (args[0].equalsIgnoreCase("reload")) {
			
								  if(player.isOp()) {
										this.saveDefaultConfig();
										this.reloadConfig();
										this.LoadConfig();
										player.sendMessage(ChatColor.translateAlternateColorCodes('&', "&aPlugin Reloaded!"));
								  }
							 }
							 
							 
						 }								

						}
					
					
				}else 
    			{
					// Console reload matches any first argument containing 'reload', e.g.
					// 'reloadnow'; anything else, including no argument, prints every help line
					// with no operator filter.
					if(sender instanceof ConsoleCommandSender) {
						
						if(cmd.getName().equalsIgnoreCase("crawl")) {
							
							if (args.length > 0 && args[0].contains("reload")) {
								
								
								
								
										this.saveDefaultConfig();
										this.reloadConfig();
										this.LoadConfig();
										Bukkit.getConsoleSender().sendMessage(ChatColor.translateAlternateColorCodes('&', "&aPlugin Reloaded!"));
										

								   
							 }
							
							
							else {
								
								
								
								
								
								 String lines[] = CommandsHelp.split(";");
								
								for(int i = 0;i < lines.length;i++) {
									
									Bukkit.getConsoleSender().sendMessage(ChatColor.translateAlternateColorCodes('&', lines[i]));
									}
									
								
								
								
							}
							
							
						}
						
						
					}
						
						
					}
				
			}
			
			// Reached by every path that did not return false above, including a disabled plugin
			// and senders that are neither player nor console.
			return true;
		}
	
	
	
	
}
