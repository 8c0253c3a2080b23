/*
 * Lets a permitted sender freeze or unfreeze a player by name and keeps frozen players stuck in a
 * locked nine-slot screen. The Freeze name list is the shared state: the command adds or removes
 * names, the move handler reads it to reopen the screen, and the quit handler reads it to alert
 * staff. Permission nodes and the voice chat text come from Config, which is set up in onEnable.
 */
package me.fentalin.main;

import java.util.ArrayList;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.java.JavaPlugin;

public class Main extends JavaPlugin implements Listener{
	/**
	 * One inventory is shared by every frozen player, and onClick recognises it only by this
	 * title, so both strings must stay identical.
	 */
	Inventory inv = Bukkit.createInventory(null, 9,	ChatColor.RED + "You have been frozen");
	/**
	 * Holds player names, not Player objects, so a name counts as frozen exactly while it is in
	 * the list.
	 */
	ArrayList<String> Freeze = new ArrayList<String>();
	public void onEnable() {
		getServer().getPluginManager().registerEvents(this, this);
		System.out.println(ChatColor.YELLOW + "" + ChatColor.BOLD + "Made by devalpha and devbeta");
		getDataFolder().mkdir();
		Config.mkfl();
	}
	public void onDisable() {
		System.out.println(ChatColor.YELLOW + "" + ChatColor.BOLD + "FentaLin has been disabled!");
	}
	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
		// Resolves to null when no argument is given or the named player is offline.
		Player target = args.length > 0 ? Bukkit.getServer().getPlayer(args[0]) : null;

		if(sender.hasPermission(Config.getConfig().getString("permission.command"))) {
			// With two or more arguments nothing is sent, and the command still returns true.
			if(args.length == 0) {
				sender.sendMessage(ChatColor.RED + "/ss [Name]");
			}
			
			else if(args.length == 1) {
				if(target == null) {
					sender.sendMessage(ChatColor.RED + "The player is not online");
				}
				
				else if(!Freeze.contains(target.getName())) {
					Freeze.add(target.getName());
					sender.sendMessage(ChatColor.YELLOW + target.getName() + ChatColor.GRAY + " has been frozen");
					Location loc = new Location(target.getWorld(), 
									target.getLocation().getX(), 
									target.getLocation().getY() - 2, 
									target.getLocation().getZ());
					target.playSound(loc, Sound.ORB_PICKUP, 10, 10);					
				}
				
				else {
					sender.sendMessage(ChatColor.YELLOW + target.getName() + ChatColor.GRAY + " has been unfrozen");
					Freeze.remove(target.getName());
				}
				
			}
	}
		
		else {
			sender.sendMessage(ChatColor.RED + "You cannot execute this command without permission!");
		}
		return true;
	}
	
	@EventHandler
	public void onMove(PlayerMoveEvent e) {
		Player p = e.getPlayer();
		// Runs on every movement of a frozen player, so closing the screen only lasts until they
		// move again.
		if(Freeze.contains(p.getName())) {
			ItemStack paper = new ItemStack(Material.PAPER);
			ItemStack glass = new ItemStack(Material.STAINED_GLASS_PANE);
			ItemMeta paperm = paper.getItemMeta();
			ItemMeta glassm = glass.getItemMeta();
			glassm.setDisplayName(ChatColor.RED + " ");
			glass.setItemMeta(glassm);
			// All nine slots get glass first, then slots 1 and 7 are replaced with the paper
			// notice.
			inv.setItem(1, glass);
			inv.setItem(3, glass);
			inv.setItem(4, glass);
			inv.setItem(5, glass);
			inv.setItem(6, glass);
			inv.setItem(7, glass);
			inv.setItem(0, glass);
			inv.setItem(2, glass);
			inv.setItem(8, glass);
			paperm.setDisplayName(ChatColor.RED + "You have 5 minutes to join " + Config.getConfig().getString("voicechat") + "!");
			paper.setItemMeta(paperm);
			inv.setItem(1, paper);
			inv.setItem(7, paper);
			p.openInventory(inv);			
	}
}
	
	@EventHandler
	public void onClick(InventoryClickEvent e) {
		// The title is compared case-insensitively, so any open inventory with this title has its
		// clicks cancelled.
		if(e.getInventory().getTitle().equalsIgnoreCase(ChatColor.RED + 
				"You have been frozen")) {
			e.setCancelled(true);
		}
	}
	
	@EventHandler
	public void onQuit(PlayerQuitEvent e) {
		Player p = e.getPlayer();
		// Only online players holding the configured quit-message permission are told.
		if(Freeze.contains(p.getName())) {
			for(Player pl: getServer().getOnlinePlayers()) {
				if(pl.hasPermission(Config.getConfig().
						getString("permission.quit-message"))) {
					pl.
					sendMessage(ChatColor.DARK_RED + p.getName() + " left the server while freezed!");
				}
			}
		}
	}
}
