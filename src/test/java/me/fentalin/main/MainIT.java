/*
 * Integration tests that load the packaged FentaLin jar through a real SimplePluginManager backed
 * by a mocked Server, then drive it with commands and events. Each test starts from a freshly
 * enabled plugin with a deleted config file and two mocked online players: Staff, who holds every
 * permission, and Bob, who holds none. The tests check the plugin's messages, sounds, inventory
 * screens and event cancellation through Mockito verification. The static block wires the mocked
 * server once for the whole class.
 */
package me.fentalin.main;

import static org.bukkit.ChatColor.*;
import static org.junit.Assert.*;
import static org.mockito.Mockito.*;

import java.io.*;
import java.util.*;

import org.bukkit.*;
import org.bukkit.command.*;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.craftbukkit.v1_8_R3.inventory.*;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.*;
import org.bukkit.inventory.*;
import org.bukkit.plugin.*;
import org.bukkit.plugin.java.JavaPluginLoader;
import org.junit.*;

public class MainIT {
	static abstract class TestServer implements Server {
		public abstract Collection<? extends Player> getOnlinePlayers();
	}
	/**
	 * RETURNS_MOCKS makes unstubbed server calls return mocks instead of null, so plugin code can
	 * chain through them without failing.
	 */
	static TestServer server = mock(TestServer.class, RETURNS_MOCKS);
	static Inventory screen;
	static ByteArrayOutputStream out = new ByteArrayOutputStream();
	static {
		// Standard output is captured so disablePrintsLine can look for the plugin's console line
		// after calling out.reset().
		System.setOut(new PrintStream(out));
		when(server.getLogger()).thenReturn(java.util.logging.Logger.getGlobal());
		when(server.getItemFactory()).thenReturn(CraftItemFactory.instance());
		// Every inventory the plugin creates becomes a 9-slot custom inventory titled with the
		// third argument. It is kept in screen so tests can inspect its title and items.
		when(server.createInventory(any(), anyInt(), anyString())).thenAnswer(a -> screen = new CraftInventoryCustom(null, 9, a.getArgument(2)));
		when(server.getPlayer("Nobody")).thenReturn(null);
		net.minecraft.server.v1_8_R3.DispenserRegistry.c();
		Bukkit.setServer(server);
	}
	File file = new File("FentaLin/config.yml");
	SimpleCommandMap commands = new SimpleCommandMap(server);
	SimplePluginManager manager = new SimplePluginManager(server, commands);
	/**
	 * Fields are rebuilt for each test, but the server is static, so player() re-stubs getPlayer
	 * every time.
	 */
	Player staff = player("Staff", true), bob = player("Bob", false);
	Plugin plugin;

	Player player(String name, boolean staff) {
		Player p = mock(Player.class, RETURNS_MOCKS);
		when(p.getName()).thenReturn(name);
		// Staff answers true to every permission check and Bob answers false to every one.
		when(p.hasPermission(anyString())).thenReturn(staff);
		when(server.getPlayer(name)).thenReturn(p);
		return p;
	}

	@Before
	public void enable() throws Exception {
		// The file is deleted so the enable step below writes the default config again for
		// enableWritesConfig.
		file.delete();
		when(server.getPluginManager()).thenReturn(manager);
		when(server.getOnlinePlayers()).thenReturn((Collection) Arrays.asList(staff, bob));
		manager.registerInterface(JavaPluginLoader.class);
		// The built jar must exist in the working directory.
		plugin = manager.loadPlugin(new File("FentaLin-1.0.jar"));
		manager.enablePlugin(plugin);
	}

	@After
	public void disable() {
		manager.disablePlugin(plugin);
	}

	@Test
	public void enableWritesConfig() {
		YamlConfiguration config = YamlConfiguration.loadConfiguration(file);
		assertEquals("fentalin.ss", config.getString("permission.command"));
		assertEquals("fentalin.quit", config.getString("permission.quit-message"));
		assertEquals("TeamSpeak", config.getString("voicechat"));
	}

	@Test
	public void disablePrintsLine() {
		out.reset();
		manager.disablePlugin(plugin);
		assertTrue(out.toString().contains("FentaLin has been disabled!"));
	}

	@Test
	public void ssFreezesThenUnfreezes() {
		assertTrue(commands.getCommand("ss").execute(staff, "ss", new String[] {"Bob"}));
		verify(staff).sendMessage(YELLOW + "Bob" + GRAY + " has been frozen");
		// Plain verify means exactly one call, so the freeze message is the only message Staff
		// receives.
		verify(staff).sendMessage(anyString());
		verify(bob).playSound(any(), eq(Sound.ORB_PICKUP), eq(10f), eq(10f));
		commands.dispatch(staff, "ss Bob");
		verify(staff).sendMessage(YELLOW + "Bob" + GRAY + " has been unfrozen");
		// After unfreezing, Bob's move must no longer open the frozen screen.
		manager.callEvent(new PlayerMoveEvent(bob, null, null));
		verify(bob, never()).openInventory(any(Inventory.class));
	}

	@Test
	public void ssRefusals() {
		commands.dispatch(bob, "ss Staff");
		verify(bob).sendMessage(RED + "You cannot execute this command without permission!");
		commands.dispatch(staff, "ss");
		verify(staff).sendMessage(RED + "/ss [Name]");
		commands.dispatch(staff, "ss Nobody");
		verify(staff).sendMessage(RED + "The player is not online");
		// This line makes no assertion. It passes as long as dispatching from a non-player sender
		// does not throw.
		commands.dispatch(mock(CommandSender.class), "ss Bob");
	}

	@Test
	public void moveOfFrozenPlayerOpensScreen() {
		commands.dispatch(staff, "ss Bob");
		manager.callEvent(new PlayerMoveEvent(bob, null, null));
		verify(bob).openInventory(screen);
		assertEquals(RED + "You have been frozen", screen.getTitle());
		assertEquals(RED + "You have 5 minutes to join TeamSpeak!", screen.getItem(7).getItemMeta().getDisplayName());
	}

	boolean clickCancelled(String title) {
		// Deep stubs let the getTopInventory().getTitle() chain be stubbed directly. The method
		// returns whether a plugin listener cancelled the click.
		InventoryView view = mock(InventoryView.class, RETURNS_DEEP_STUBS);
		when(view.getTopInventory().getTitle()).thenReturn(title);
		InventoryClickEvent click = new InventoryClickEvent(view, null, 0, null, null);
		manager.callEvent(click);
		return click.isCancelled();
	}

	@Test
	public void clickInFrozenScreenIsCancelled() {
		assertTrue(clickCancelled(RED + "You have been frozen"));
		assertFalse(clickCancelled("Chest"));
	}

	@Test
	public void quitOfFrozenPlayerIsToldToStaff() {
		// A quit before any freeze must not message Staff. After Bob is frozen, the quit sends
		// Staff exactly one notice, and Bob himself receives nothing.
		manager.callEvent(new PlayerQuitEvent(bob, ""));
		verify(staff, never()).sendMessage(anyString());
		commands.dispatch(staff, "ss Bob");
		manager.callEvent(new PlayerQuitEvent(bob, ""));
		verify(staff).sendMessage(DARK_RED + "Bob left the server while freezed!");
		verify(bob, never()).sendMessage(anyString());
	}
}
