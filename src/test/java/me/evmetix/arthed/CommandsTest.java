/*
 * Drives /crawl and its subcommands through console lines and checks the replies, the barrier each
 * player's view is sent, and the crawl map Crawling.pbloc. Each test starts on a fresh server
 * where Steve and op Alex stand at spawn and Far is moved 300 blocks off, out of reach of block
 * changes. setting() saves and reloads the config before the next command is typed.
 */
package me.evmetix.arthed;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;

import org.bukkit.Material;
import org.bukkit.configuration.file.FileConfiguration;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** /crawl and its subcommands, typed by players and at the console. */
class CommandsTest extends PluginHarness {
	/**
	 * What a non-op gets for /crawl help; ops and the console get one more line, the reload line.
	 */
	static final String HELP_LINES = "[Steve] -_-_- Crawling Commands -_-_- \n[Steve]  \n"
			+ "[Steve]  /crawl help - see the commands \n[Steve]  /crawl - toggle auto-crawl \n"
			+ "[Steve]  /crawl on - turn on auto-crawl \n[Steve]  /crawl off - turn off auto-crawl \n[Steve]  \n";

	@BeforeEach
	void steveAndAlexJoin() throws Exception {
		start();
		// Alex joins as op, and the in-memory player's hasPermission answers true only for ops, so
		// Alex passes the checks that Steve fails.
		run("join Steve", "join Alex op", "join Far", "Far tp 300 64 0");
	}

	@Test
	void crawlStartsAndGetsUpWhereThereIsRoom() {
		assertTrue(run("Steve /crawl").contains("[Steve action bar] You're crawling! Press SHIFT to get up!"));
		// The map keys the crawler to the block above its head: standing at y 64 puts the barrier
		// at 0 65 0.
		assertEquals("0.0 65.0 0.0", where(Crawling.pbloc.get(player("Steve")).getLocation()));
		assertEquals(Material.BARRIER, player("Steve").sees(0, 65, 0));
		assertEquals(Material.BARRIER, player("Alex").sees(0, 65, 0));
		// Far, at 300 64 0, is not sent the barrier, so its view still shows the world's air.
		assertEquals(Material.AIR, player("Far").sees(0, 65, 0));

		run("set 0 65 0 STONE");
		// Stone in the head block keeps the crawl on; only the action bar line is printed.
		assertEquals("[Steve action bar] You can't get up here!\n", run("Steve /crawl"));
		assertTrue(Crawling.pbloc.containsKey(player("Steve")));

		run("set 0 65 0 AIR");
		assertTrue(run("Steve /crawl").endsWith("[Steve action bar] You're no longer crawling!\n"));
		assertFalse(Crawling.pbloc.containsKey(player("Steve")));
		assertEquals(Material.AIR, player("Steve").sees(0, 65, 0));
		assertEquals(Material.AIR, player("Alex").sees(0, 65, 0));
	}

	@Test
	void crawlIsRefusedInWaterOnABedAndWhileFlying() {
		// The empty output shows each refusal is silent: water underfoot, a bed and flying all
		// leave Steve standing.
		assertEquals("", run("set 0 64 0 WATER", "Steve /crawl", "set 0 64 0 RED_BED", "Steve /crawl",
				"set 0 64 0 AIR", "Steve fly", "Steve /crawl"));
		assertFalse(Crawling.pbloc.containsKey(player("Steve")));
	}

	@Test
	void theSettingsGateTheCommand() {
		setting("CrawlCommand", false);
		// With CrawlCommand off, a bare /crawl falls back to the help text.
		assertEquals(HELP_LINES, run("Steve /crawl"));
		setting("CrawlCommand", true);

		setting("DifferentPermission", true);
		// DifferentPermission guards only crawling: Steve is refused but still gets help, and op
		// Alex starts crawling.
		assertEquals("[Steve] You don't have the permission to do that!\n", run("Steve /crawl"));
		assertTrue(run("Steve /crawl help").startsWith(HELP_LINES));
		assertTrue(run("Alex /crawl").contains("You're crawling!"));
		setting("DifferentPermission", false);

		setting("UsePermissions", true);
		assertEquals("[Steve] You don't have the permission to do that!\n", run("Steve /crawl help"));
		// UsePermissions guards help too; Alex is still crawling from the step above, so this
		// /crawl gets him up.
		assertTrue(run("Alex /crawl").contains("You're no longer crawling!"));
		setting("UsePermissions", false);

		setting("Enabled", false);
		assertEquals("", run("Steve /crawl", "Steve /crawl help"));
	}

	@Test
	void helpShowsTheReloadLineToOpsOnly() {
		assertEquals(HELP_LINES, run("Steve /crawl help"));
		assertEquals(HELP_LINES.replace("[Steve]", "[Alex]") + "[Alex]  /crawl reload - reload the config\n",
				run("Alex /crawl help"));
	}

	@Test
	void autoCrawlIsSwitchedPerPlayerAndKeptInTheConfig() throws Exception {
		assertEquals("[Steve] AutoCrawl turned OFF\n", run("Steve /crawl toggle"));
		assertEquals("[Steve] AutoCrawl is already turned OFF\n", run("Steve /crawl off"));
		assertEquals("[Steve] AutoCrawl turned ON\n", run("Steve /crawl on"));
		assertEquals("[Steve] AutoCrawl is already turned ON\n", run("Steve /crawl on"));
		// off, then toggle, ends ON, so toggle flips the stored state.
		assertTrue(run("Steve /crawl off", "Steve /crawl toggle").endsWith("[Steve] AutoCrawl turned ON\n"));
		assertEquals("[Alex] AutoCrawl turned OFF\n", run("Alex /crawl off"));
		// config.yml lists only players with auto-crawl off; Steve ended ON, so Alex alone
		// remains.
		assertEquals("[Alex]", FileConfiguration.load(configFile()).getStringList("PlayersWithAutoCrawlOff").toString());

		console.server.getPluginManager().disablePlugin(plugin);
		// With console cleared, start() builds a new console and server over the same folder, so
		// Alex's setting has to come back from the file.
		console = null;
		start();
		run("join Alex");
		assertEquals("[Alex] AutoCrawl is already turned OFF\n", run("Alex /crawl off"));
	}

	@Test
	void reloadReadsTheEditedConfig() throws Exception {
		editConfig("You're crawling! Press SHIFT to get up!", "Down you go");
		// A non-op's reload prints nothing; the op's reload is what reads the edited message
		// checked two lines below.
		assertEquals("", run("Steve /crawl reload"));
		assertEquals("[Alex] Plugin Reloaded!\n", run("Alex /crawl reload"));
		assertTrue(run("Steve /crawl").contains("[Steve action bar] Down you go"));

		editConfig("You're no longer crawling!", "Up you get");
		assertEquals("[console] Plugin Reloaded!\n", run("crawl reload"));
		assertTrue(run("Steve /crawl").contains("[Steve action bar] Up you get"));

		// A bare crawl from the console gives the help with the reload line, as an op gets it.
		assertEquals(HELP_LINES.replace("[Steve]", "[console]") + "[console]  /crawl reload - reload the config\n",
				run("crawl"));
	}

	/**
	 * Replaces every occurrence of text in the raw file, using the platform charset; the plugin
	 * sees it only after a reload.
	 */
	void editConfig(String text, String replacement) throws Exception {
		Files.write(configFile().toPath(),
				new String(Files.readAllBytes(configFile().toPath())).replace(text, replacement).getBytes());
	}

	@Test
	void blocktestShowsTheBlockToThePlayerAlone() {
		// blocktest sends ACACIA_WOOD to Steve's view alone; the world block and Alex's view stay
		// air.
		assertEquals("[Steve sees] ACACIA_WOOD at 0 65 0\n", run("Steve /crawl blocktest"));
		assertEquals(Material.AIR, console.server.world.getType(0, 65, 0));
		assertEquals(Material.AIR, player("Alex").sees(0, 65, 0));
	}
}
