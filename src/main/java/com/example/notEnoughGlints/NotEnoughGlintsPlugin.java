/*
 * Plugin entry point: on enable, it writes the default config.yml if none exists, logs the
 * configured resource pack and datapack settings, and registers the listener that sends the
 * resource pack on join.
 */
package com.example.notEnoughGlints;

import org.bukkit.plugin.java.JavaPlugin;

public class NotEnoughGlintsPlugin extends JavaPlugin {

    @Override
    public void onEnable() {
        // On a first start the bootstrap has already run before this file exists, so it used its
        // built-in datapack defaults.
        saveDefaultConfig();

        getLogger().info("Resource pack SHA-1 : " + getConfig().getString("resource-pack.sha1"));
        getLogger().info("Resource pack UUID  : " + getConfig().getString("resource-pack.uuid"));
        getLogger().info("Resource pack URL   : " + getConfig().getString("resource-pack.url"));
        getLogger().info("Datapack URL        : " + getConfig().getString("datapack.url"));

        getServer().getPluginManager().registerEvents(new ResourcePackListener(this), this);

        getLogger().info("NotEnoughGlints enabled — resource pack will be sent to players on join.");
    }

    @Override
    public void onDisable() {
        getLogger().info("NotEnoughGlints disabled.");
    }
}
