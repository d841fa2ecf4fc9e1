/*
 * Checks the plugin's event handling by typing player actions and ticks at the console, then
 * reading positions, invulnerability, the barrier each player's view is sent, and Crawling.pbloc
 * and Crawling.intunnel. Each test starts a fresh server with nobody online; players not moved
 * with tp stay at spawn, read as 0.5 64 0.5.
 */
package me.evmetix.arthed;

import static org.junit.jupiter.api.Assertions.*;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Sneaking, moving, auto-disable, join and respawn. */
class EventsTest extends PluginHarness {
	@BeforeEach
	void startTheServer() throws Exception {
		start();
	}

	boolean crawling(String name) {
		return Crawling.pbloc.containsKey(player(name));
	}

	/**
	 * Each round types sneak twice, so times 2 gives four sneak lines and times 3 gives six.
	 */
	void doubleSneak(String name, int times) {
		for (int i = 0; i < times; i++)
			run(name + " sneak", name + " sneak");
	}

	@Test
	void sneakingTowardATunnelMovesThePlayerIn() {
		// Two stone blocks at head height, going south along z, make a low tunnel next to spawn; a
		// single sneak with auto-crawl on is enough to enter it.
		run("set 0 65 1 STONE", "set 0 65 2 STONE", "join Steve", "Steve sneak", "tick 4");
		// After four ticks nothing has moved; the fifth tick pulls Steve to the block edge at z
		// 1.0 and makes him invulnerable for about five ticks.
		assertEquals("0.5 64.0 0.5", where(player("Steve").getLocation()));
		run("tick 1");
		assertEquals("0.5 64.0 1.0", where(player("Steve").getLocation()));
		assertTrue(player("Steve").invulnerable);
		run("tick 5");
		assertFalse(player("Steve").invulnerable);

		// Sneaking twice, or sneaking with auto-crawl off, leaves the player in place.
		run("join Alex", "Alex sneak", "Alex sneak", "tick 5");
		assertEquals("0.5 64.0 0.5", where(player("Alex").getLocation()));
		run("join Bob", "Bob /crawl off", "Bob sneak", "tick 5");
		assertEquals("0.5 64.0 0.5", where(player("Bob").getLocation()));
	}

	@Test
	void aDoubleSneakLookingDownStartsACrawl() {
		run("join Steve", "Steve look 0 80");
		doubleSneak("Steve", 2);
		// With pitch 80 looking down, two rounds start the crawl on the tenth tick, not the ninth.
		run("tick 9");
		assertFalse(crawling("Steve"));
		assertTrue(run("tick 1").contains("[Steve action bar] You're crawling! Press SHIFT to get up!"));
		assertEquals(Material.BARRIER, player("Steve").sees(0, 65, 0));

		run("join Alex", "Alex look 0 80");
		// Three rounds, standing in water, or DoubleSneakToCrawl off each give no crawl.
		doubleSneak("Alex", 3);
		run("tick 10");
		assertFalse(crawling("Alex"));

		run("set 0 64 0 WATER", "join Bob", "Bob look 0 80");
		doubleSneak("Bob", 2);
		run("tick 10", "set 0 64 0 AIR");
		assertFalse(crawling("Bob"));

		setting("DoubleSneakToCrawl", false);
		doubleSneak("Bob", 2);
		run("tick 10");
		assertFalse(crawling("Bob"));
	}

	@Test
	void sneakingWhileCrawlingGetsUpWhereThereIsRoom() {
		run("join Steve", "Steve /crawl", "set 0 65 0 STONE");
		assertEquals("[Steve action bar] You can't get up here!\n", run("Steve sneak"));
		assertTrue(crawling("Steve"));
		run("set 0 65 0 AIR");
		assertTrue(run("Steve sneak").endsWith("[Steve action bar] You're no longer crawling!\n"));
		assertFalse(crawling("Steve"));
		assertEquals(Material.AIR, player("Steve").sees(0, 65, 0));
	}

	@Test
	void theBarrierFollowsTheCrawlerToTheNextBlock() {
		run("join Steve", "join Alex", "Alex tp 5 64 5", "join Far", "Far tp 300 64 0", "Steve /crawl");
		// Moving into the next block first clears the old barrier and then sends the new one, to
		// Steve and to Alex at 5 64 5; Far, 300 blocks off, gets neither.
		assertEquals("[Steve sees] AIR at 0 65 0\n[Alex sees] AIR at 0 65 0\n"
				+ "[Steve sees] BARRIER at 0 65 1\n[Alex sees] BARRIER at 0 65 1\n", run("Steve move 0.5 64 1.5"));
		assertEquals("0.0 65.0 1.0", where(Crawling.pbloc.get(player("Steve")).getLocation()));
		for (Player near : new Player[] { player("Steve"), player("Alex") }) {
			assertEquals(Material.AIR, near.sees(0, 65, 0));
			assertEquals(Material.BARRIER, near.sees(0, 65, 1));
		}
		assertEquals(Material.AIR, player("Far").sees(0, 65, 1));
	}

	@Test
	void crawlingPullsIntoOpeningsStepsUpAndEndsInWater() {
		// Stone over z 2 leaves an opening ahead; a small move pulls Steve to its edge at z 2.0
		// and marks him as in the tunnel.
		run("join Steve", "Steve /crawl", "Steve move 0.5 64 1.5", "set 0 65 2 STONE", "Steve move 0.5 64 1.6");
		assertEquals("0.5 64.0 2.0", where(player("Steve").getLocation()));
		assertTrue(Crawling.intunnel.contains(player("Steve")));

		// A stone at foot level ahead is climbed: the move to 64.2 lifts Bob one block to 65.2 at
		// the z 1.0 edge, and his barrier rises to 10 66 1.
		run("join Bob", "Bob tp 10.5 64 0.5", "Bob /crawl", "set 10 64 1 STONE", "Bob move 10.5 64.2 0.6");
		assertEquals("10.5 65.2 1.0", where(player("Bob").getLocation()));
		assertEquals(Material.BARRIER, player("Bob").sees(10, 66, 1));

		run("join Carl", "Carl tp 20.5 64 0.5", "Carl /crawl", "set 20 64 1 WATER");
		assertTrue(run("Carl move 20.5 64 1.5").endsWith("[Carl action bar] You're no longer crawling!\n"));
		assertFalse(crawling("Carl"));
	}

	@Test
	void deathBedPortalQuitAndAFarTeleportEndTheCrawl() {
		run("join Steve", "Steve /crawl", "Steve tp 0.5 64 10");
		Player steve = player("Steve");
		assertTrue(Crawling.pbloc.containsKey(steve));
		// run() resets the output itself, but this direct teleport does not go through run().
		out.reset();
		// A new World is a different world from the server's, so this teleport leaves the
		// crawler's world.
		steve.teleport(new Location(new World(), 0.5, 64, 10));
		assertTrue(out.toString().contains("[Steve action bar] You're no longer crawling!"), "another world");
		assertFalse(Crawling.pbloc.containsKey(steve), "another world");
		run("Steve /crawl");
		// Each way out ends the crawl, and /crawl starts a new one before the next; tp 200 counts
		// as far where the earlier tp 10 did not.
		for (String end : new String[] { "die", "bed", "portal", "tp 0.5 64 200", "quit" }) {
			assertTrue(run("Steve " + end).contains("[Steve action bar] You're no longer crawling!"), end);
			assertFalse(Crawling.pbloc.containsKey(steve), end);
			run("Steve /crawl");
		}
	}

	@Test
	void playersWhoJoinOrRespawnNearACrawlerSeeItsBarrier() {
		run("join Bob", "Bob tp 0.5 64 300", "join Steve", "Steve /crawl");
		// Bob is 300 blocks off when the barrier is sent, so he sees air; a join near the crawler,
		// or Bob's respawn, sends the barrier.
		assertEquals(Material.AIR, player("Bob").sees(0, 65, 0));
		assertTrue(run("join Alex").contains("[Alex sees] BARRIER at 0 65 0"));
		run("Bob respawn");
		assertEquals(Material.BARRIER, player("Bob").sees(0, 65, 0));
	}
}
