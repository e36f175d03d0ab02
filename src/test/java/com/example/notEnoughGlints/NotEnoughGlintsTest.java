/*
 * Checks the plugin's bootstrapper and main class against the stub server. bootstrap serves a
 * fixed status and body from a local HTTP server, writes that url and the given id into
 * config.yml, runs the bootstrapper with a fresh context, then fires datapack discovery to collect
 * what was registered. Files in the temp folder persist between calls within one test, which is
 * how caching gets exercised, while joinAfterEnable enables a new plugin on a new Server and
 * returns one player's offers.
 */
package com.example.notEnoughGlints;

import static org.junit.jupiter.api.Assertions.*;

import com.sun.net.httpserver.HttpServer;
import io.papermc.paper.plugin.bootstrap.BootstrapContext;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class NotEnoughGlintsTest {

    /**
     * JUnit injects a fresh empty folder per test method, so cache files never leak between tests.
     */
    @TempDir
    Path dir;

    /** Bootstraps with datapack.url at a local server; answers the packs discovered. */
    private Map<String, Path> bootstrap(int status, byte[] body, String id) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(status, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        Files.writeString(dir.resolve("config.yml"),
                "datapack: {url: 'http://127.0.0.1:" + server.getAddress().getPort() + "', id: '" + id + "'}");
        BootstrapContext context = new BootstrapContext(dir, "NotEnoughGlints");
        new NotEnoughGlintsBootstrap().bootstrap(context);
        // The HTTP server stops before discovery, so any download must finish inside bootstrap and
        // discovery works only from files on disk.
        server.stop(0);
        return Server.discoverDatapacks(context);
    }

    private static byte[] datapack() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("pack.mcmeta"));
        }
        return bytes.toByteArray();
    }

    private List<String> joinAfterEnable() throws Exception {
        Server server = new Server();
        new NotEnoughGlintsPlugin().enable(server, "NotEnoughGlints", dir);
        Player player = new Player("Alice");
        server.join(player);
        return player.resourcePacks;
    }

    @Test
    void failedDownloadLeavesNoFileThenNextStartDownloadsAndRegistersUnderId() throws Exception {
        byte[] pack = datapack();
        assertEquals(Map.of(), bootstrap(404, pack, "glints"));
        // After a 404 the folder holds only config.yml, so no partial or temporary download is
        // left behind.
        assertArrayEquals(new String[] {"config.yml"}, dir.toFile().list());

        Path cache = dir.resolve("too_many_tints_datapack.zip");
        // The cache file name ignores the configured id, and this second run downloads it and
        // registers it under that id.
        assertEquals(Map.of("glints", cache), bootstrap(200, pack, "glints"));
        assertArrayEquals(pack, Files.readAllBytes(cache));
        assertFalse(Files.exists(dir.resolve("too_many_tints_datapack.zip.tmp")));
    }

    @Test
    void cacheSkipsDownloadBlankIdFallsBackAndBadPackIsNotRegistered() throws Exception {
        Path cache = Files.write(dir.resolve("too_many_tints_datapack.zip"), datapack());
        // With a valid cache present a 404 does not block registration, and a blank id falls back
        // to too_many_tints.
        assertEquals(Map.of("too_many_tints", cache), bootstrap(404, new byte[0], " "));
        assertEquals(Map.of("too_many_tints", cache), bootstrap(404, new byte[0], "'"));
        Files.writeString(cache, "not a zip");
        // A cache that is not a zip makes discoverPack throw, yet discovery returns normally with
        // nothing registered.
        assertEquals(Map.of(), bootstrap(404, new byte[0], "glints"));
    }

    @Test
    void enableWritesDefaultConfigAndJoinOffersConfiguredPack() throws Exception {
        assertEquals(List.of("3e7fc4a2-1b0d-5f8e-9c2a-6d4b7f1e0a3c https://cdn.modrinth.com/data/RRCbhkMA/versions/"
                + "Ftd80LAa/TooManyTintsResourceV1-2.zip?mr_download_reason=standalone 'df84cf39b3ade86c0d030d7a3f1bb2f9cef505d8'"
                + " 'This server uses the TooManyTints resource pack.' true"), joinAfterEnable());
        assertArrayEquals(getClass().getResourceAsStream("/config.yml").readAllBytes(),
                Files.readAllBytes(dir.resolve("config.yml")));

        Files.writeString(dir.resolve("config.yml"), "resource-pack: {url: u, sha1: '', "
                + "uuid: 00000000-0000-0000-0000-000000000001, required: false, prompt: p}");
        // A new plugin reads the rewritten file afresh; an empty sha1 prints as '' whether the
        // hash arrives as null or as an empty array.
        assertEquals(List.of("00000000-0000-0000-0000-000000000001 u '' 'p' false"), joinAfterEnable());
    }
}
