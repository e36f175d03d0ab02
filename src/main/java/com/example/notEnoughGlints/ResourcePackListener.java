/*
 * Sends a configured resource pack to each player who joins. The constructor reads the URL, SHA-1,
 * UUID, required flag and prompt from the resource-pack section of config.yml once, with built-in
 * defaults, and converts them into the forms addResourcePack takes. The join handler then only
 * schedules that call on the player's own scheduler.
 */
package com.example.notEnoughGlints;

import java.util.HexFormat;
import java.util.UUID;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

public class ResourcePackListener implements Listener {

    private final NotEnoughGlintsPlugin plugin;
    private final String   packUrl;
    private final byte[]   packHashBytes;
    private final UUID     packUuid;
    private final boolean  packRequired;
    private final String   packPrompt;

    public ResourcePackListener(NotEnoughGlintsPlugin plugin) {
        this.plugin = plugin;

        String url  = plugin.getConfig().getString("resource-pack.url",
                "https://cdn.modrinth.com/data/RRCbhkMA/versions/Ftd80LAa/TooManyTintsResourceV1-2.zip?mr_download_reason=standalone");
        String sha1 = plugin.getConfig().getString("resource-pack.sha1",
                "df84cf39b3ade86c0d030d7a3f1bb2f9cef505d8");
        String uuidStr = plugin.getConfig().getString("resource-pack.uuid",
                "3e7fc4a2-1b0d-5f8e-9c2a-6d4b7f1e0a3c");

        this.packUrl      = url;
        this.packRequired = plugin.getConfig().getBoolean("resource-pack.required", true);
        this.packPrompt   = plugin.getConfig().getString("resource-pack.prompt",
                "This server uses the TooManyTints resource pack.");

        // A malformed uuid string makes UUID.fromString throw, so the listener is never
        // constructed and onEnable fails at registration.
        this.packUuid = UUID.fromString(uuidStr);

        // A blank sha1 leaves the hash null. Otherwise, 40 hex digits parse to 20 bytes, and
        // non-hex text or an odd length makes parseHex throw here.
        if (sha1 == null || sha1.isBlank()) {
            this.packHashBytes = null;
        } else {
            this.packHashBytes = HexFormat.of().parseHex(sha1);
        }
    }

    /**
     * MONITOR runs this after the other priorities. The send runs as a task on the player's entity
     * scheduler, and the null retired callback means nothing runs if the player is removed before
     * the task executes.
     */
    @EventHandler(priority = EventPriority.MONITOR)
    public void onJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();
        player.getScheduler().run(plugin, task -> {
            player.addResourcePack(
                    packUuid,
                    packUrl,
                    packHashBytes,
                    packPrompt,
                    packRequired
            );
        }, null);
    }
}
