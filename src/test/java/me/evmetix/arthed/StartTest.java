/*
 * Tests enabling, disabling and the update check, each start() using a fresh in-memory server. The
 * update test serves answers from a local HTTP server and routes every https URL to it through a
 * URL stream handler factory. The static fields below let later starts reach the current answer
 * and port.
 */
package me.evmetix.arthed;

import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.bukkit.configuration.file.FileConfiguration;
import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

/** Start, the update check and disable. */
class StartTest extends PluginHarness {
	/**
	 * Written on the test thread and read on the HTTP server's thread, hence volatile.
	 */
	static volatile String updateAnswer;
	static int updatePort;
	/**
	 * URL.setURLStreamHandlerFactory may be set only once per JVM, so this flag stops a second run
	 * from setting it again; the installed handler reads the current updatePort.
	 */
	static boolean routed;

	@Test
	void startWritesTheDefaultConfigAndRegistersTheListeners() throws Exception {
		start();
		assertTrue(plugin.isEnabled());
		// The written config.yml must match the bundled default byte for byte.
		assertArrayEquals(Files.readAllBytes(Paths.get(getClass().getResource("/config.yml").toURI())),
				Files.readAllBytes(configFile().toPath()));
		run("join Alex", "Alex /crawl");
		// Each check from here exercises one registered handler, named in the assertion message.
		assertTrue(run("join Steve").contains("[Steve sees] BARRIER at 0 65 0"), "Crawling.onJoin");
		assertTrue(run("Alex move 0.5 64 1.5").contains("[Alex sees] BARRIER at 0 65 1"), "CrawlingEvents.onMove");
		assertTrue(run("Alex die").contains("[Alex action bar] You're no longer crawling!"), "AutoDisable.onDeath");
	}

	@Test
	void anOldConfigIsRebuiltFromTheDefaultKeepingItsValues() throws Exception {
		configFile().getParentFile().mkdirs();
		// An old file with two keys; start must add the missing keys and keep NoPermission and the
		// auto-crawl-off list.
		Files.write(configFile().toPath(), "NoPermission: Not for you\nPlayersWithAutoCrawlOff: [Steve]\n".getBytes());
		start();
		FileConfiguration saved = FileConfiguration.load(configFile());
		assertTrue(saved.isBoolean("DoubleSneakToCrawl"));
		assertEquals("Not for you", saved.getString("NoPermission"));
		assertEquals("[Steve]", saved.getStringList("PlayersWithAutoCrawlOff").toString());
		assertTrue(saved.getString("CommandsHelp").contains("/crawl reload"));
	}

	@Test
	void anotherServerVersionDisablesThePlugin() throws Exception {
		// console() builds the server first, so its version string can be set before the plugin
		// enables.
		console().server.version = "git-StandIn (MC: 1.15.2)";
		start();
		assertTrue(out.toString().contains("[console] Sorry, this plugin works only on 1.14 or higher versions."));
		assertFalse(plugin.isEnabled());
		assertNull(Crawling.getPlugin());
		// With the plugin disabled, joining, sneaking while looking down and ticking print only
		// the join line.
		assertEquals("[console] Steve joined the game\n",
				run("join Steve", "Steve look 0 90", "Steve sneak", "Steve sneak", "Steve sneak", "Steve sneak", "tick 20"));
	}

	@Test
	void disableLeavesNoPluginUntilTheNextEnable() throws Exception {
		start();
		console.server.getPluginManager().disablePlugin(plugin);
		assertNull(Crawling.getPlugin());
		console = null;
		start();
		// start() reassigned plugin, so the new instance is the one getPlugin returns.
		assertSame(plugin, Crawling.getPlugin());
	}

	/** The update address stays as written; the https handler routes it to a local answer. */
	@Test
	void theUpdateCheckTellsTheConsoleAndOpsWhoJoin() throws Exception {
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/", exchange -> {
			byte[] body = updateAnswer.getBytes(StandardCharsets.UTF_8);
			// An empty answer gets status 500 and, with length -1, no body.
			exchange.sendResponseHeaders(updateAnswer.isEmpty() ? 500 : 200, body.length == 0 ? -1 : body.length);
			try (OutputStream os = exchange.getResponseBody()) {
				os.write(body);
			}
		});
		http.start();
		updatePort = http.getAddress().getPort();
		if (!routed) {
			routed = true;
			URL.setURLStreamHandlerFactory(protocol -> !protocol.equals("https") ? null : new URLStreamHandler() {
				protected URLConnection openConnection(URL url) throws IOException {
					// getFile keeps the path and query, so only the scheme, host and port change.
					return new URL("http://127.0.0.1:" + updatePort + url.getFile()).openConnection();
				}
			});
		}
		try {
			assertEquals("[console] [Crawling] No updates available!", updateCheck("1.0"));
			assertFalse(plugin.update);
			assertEquals("", updateCheck(""));
			assertEquals("[console] [Crawling] There is an update availabe! Download it on: https://www.spigotmc.org/resources/69126/",
					updateCheck("1.1"));
			// The plugin from the last check, which found an update, tells op Alex on join but not
			// Steve.
			assertTrue(run("join Alex op").contains("[Alex] [Crawling] There is an update availabe!"));
			assertEquals("[console] Steve joined the game\n", run("join Steve"));
		} finally {
			http.stop(0);
		}
	}

	private String updateCheck(String answer) throws Exception {
		updateAnswer = answer;
		out.reset();
		console = null;
		start();
		// Waits up to five seconds for the update thread, then drops everything up to the first
		// printed line.
		plugin.checkupdates.join(5000);
		String printed = out.toString();
		return printed.substring(printed.indexOf('\n') + 1).trim();
	}
}
