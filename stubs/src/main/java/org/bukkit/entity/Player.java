// Stand-in for the server API (see README).
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.HexFormat;
import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;

import org.bukkit.plugin.java.JavaPlugin;

public class Player {

    /** The resource packs offered, as printed. */
    public final List<String> resourcePacks = new ArrayList<>();
    private final String name;

    public Player(String name) {
        this.name = name;
    }

    /** Its own scheduler: runs each task at once. */
    public Player getScheduler() { return this; }

    public void run(JavaPlugin plugin, Consumer<Player> task, Runnable retired) {
        task.accept(this);
    }

    public void addResourcePack(UUID id, String url, byte[] hash, String prompt, boolean required) {
        String offer = id + " " + url + " '" + (hash == null ? "" : HexFormat.of().formatHex(hash)) + "' '" + prompt + "' " + required;
        resourcePacks.add(offer);
        System.out.println(name + " is offered resource pack " + offer);
    }
}
