/*
 * Copies the default config.yml into the plugin's data folder when it is absent, and rereads that
 * file from disk on every getConfig call.
 */
package me.fentalin.main;

import java.io.File;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

public class Config {
	static Main plugin = JavaPlugin.getPlugin(Main.class);
	static void mkfl() {
		plugin.saveDefaultConfig();
	}
	static YamlConfiguration getConfig() {
		return YamlConfiguration.loadConfiguration(new File(plugin.getDataFolder(), "config.yml"));
	}
}
