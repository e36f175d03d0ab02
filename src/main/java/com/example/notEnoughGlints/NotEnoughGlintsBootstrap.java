/*
 * Makes sure a datapack zip is cached in the plugin data directory during server bootstrap and
 * registers it for datapack discovery. The source URL and pack id come from the datapack section
 * of config.yml, which is parsed here with SnakeYAML, and each falls back to a built-in default.
 * When no cached zip exists, it is downloaded once over HTTP into a temporary sibling file and
 * then moved into place. A failed download skips registration for that session, while an existing
 * cache is reused as is.
 */
package com.example.notEnoughGlints;

import io.papermc.paper.plugin.bootstrap.BootstrapContext;
import io.papermc.paper.plugin.bootstrap.PluginBootstrap;
import io.papermc.paper.plugin.lifecycle.event.types.LifecycleEvents;

import java.io.BufferedReader;
import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.yaml.snakeyaml.Yaml;

public class NotEnoughGlintsBootstrap implements PluginBootstrap {

    /**
     * Used when config.yml lacks a non-blank datapack.url.
     */
    private static final String DEFAULT_DATAPACK_URL =
            "https://cdn.modrinth.com/data/RRCbhkMA/versions/Ftd80LAa/TooManyTintsDataV1-2.zip?mr_download_reason=standalone";

    /**
     * Pack id passed to discoverPack unless a non-blank datapack.id overrides it.
     */
    private static final String DEFAULT_DATAPACK_ID = "too_many_tints";

    private static final String CACHE_FILENAME = "too_many_tints_datapack.zip";

    @Override
    public void bootstrap(@NotNull BootstrapContext context) {
        Logger logger = context.getLogger();

        Path dataDir   = context.getDataDirectory();
        Path cacheFile = dataDir.resolve(CACHE_FILENAME);

        // Both values are resolved before any download, so the discovery lambda below captures
        // plain strings rather than reading config.yml again.
        String datapackUrl = readDatapackUrl(dataDir, logger);
        String datapackId  = readDatapackId(dataDir, logger);

        // The presence of the file is the only check, so an existing cache is never re-downloaded
        // or verified, and a changed datapack.url takes effect only once the cached zip is gone.
        if (!Files.exists(cacheFile)) {
            logger.info("[NotEnoughGlints] Datapack not cached — downloading from Modrinth...");
            try {
                // The data directory may not exist on a first start, and the download writes its
                // temp file beside the cache file, so the directory has to exist first.
                Files.createDirectories(dataDir);
                downloadFile(datapackUrl, cacheFile, logger);
                logger.info("[NotEnoughGlints] Datapack downloaded and cached successfully.");
            } catch (Exception e) {
                logger.error("[NotEnoughGlints] Failed to download datapack: " + e.getMessage());
                logger.error("[NotEnoughGlints] The datapack will not be registered this session.");
                // Returning here leaves no discovery handler registered, so discovery is never
                // pointed at a missing file.
                return;
            }
        } else {
            logger.info("[NotEnoughGlints] Datapack cache found — skipping download.");
        }

        // Registration waits for the DATAPACK_DISCOVERY lifecycle event, and the handler reuses
        // the cacheFile and datapackId captured above.
        context.getLifecycleManager().registerEventHandler(
                LifecycleEvents.DATAPACK_DISCOVERY,
                event -> {
                    try {
                        event.registrar().discoverPack(cacheFile, datapackId);
                        logger.info("[NotEnoughGlints] Datapack '" + datapackId + "' registered.");
                    } catch (Exception e) {
                        // The exception is logged and kept from propagating out of the event
                        // handler.
                        logger.error("[NotEnoughGlints] Failed to register datapack: " + e.getMessage());
                    }
                }
        );
    }

    private String readDatapackUrl(Path dataDir, Logger logger) {
        return readConfigString(dataDir, "datapack", "url", DEFAULT_DATAPACK_URL, logger);
    }

    private String readDatapackId(Path dataDir, Logger logger) {
        return readConfigString(dataDir, "datapack", "id", DEFAULT_DATAPACK_ID, logger);
    }

    /**
     * Returns fallback on each miss: no config.yml, an empty document that loads as null, a
     * section that is not a mapping, or a value that is not a non-blank string. For example,
     * datapack: {url: 42} yields the default URL because 42 loads as an Integer. A YAML error, or
     * a top level that is not a mapping (the cast then throws ClassCastException), is logged as a
     * warning and also yields fallback.
     */
    @SuppressWarnings("unchecked")
    private String readConfigString(Path dataDir, String section, String key,
                                    String fallback, Logger logger) {
        Path configFile = dataDir.resolve("config.yml");
        if (!Files.exists(configFile)) return fallback;

        try (BufferedReader reader = Files.newBufferedReader(configFile)) {
            Map<String, Object> root = new Yaml().load(reader);
            if (root == null) return fallback;

            Object sectionObj = root.get(section);
            if (!(sectionObj instanceof Map<?, ?> sectionMap)) return fallback;

            Object value = sectionMap.get(key);
            if (!(value instanceof String text) || text.isBlank()) return fallback;

            return text;
        } catch (IOException | RuntimeException e) {
            logger.warn("[NotEnoughGlints] Could not read config.yml in bootstrap: " + e.getMessage());
        }

        return fallback;
    }

    /**
     * Moves the body onto target only for HTTP 200. Any other status, a send failure or an
     * interrupted wait deletes the temp file and propagates to bootstrap, which then skips
     * registration.
     */
    private void downloadFile(String url, Path target, Logger logger)
            throws IOException, InterruptedException {

        HttpClient client = HttpClient.newBuilder()
                .followRedirects(HttpClient.Redirect.ALWAYS)
                .build();

        HttpRequest request = HttpRequest.newBuilder()
                .uri(URI.create(url))
                .header("User-Agent", "NotEnoughGlints-Plugin/1.0.0")
                .GET()
                .build();

        // Download into a temp file so a failed download never leaves a partial cache file
        Path temp = target.resolveSibling(target.getFileName() + ".tmp");

        try {
            HttpResponse<Path> response = client.send(request,
                    HttpResponse.BodyHandlers.ofFile(temp));

            if (response.statusCode() != 200) {
                Files.deleteIfExists(temp);
                throw new IOException("Unexpected HTTP " + response.statusCode() + " from: " + url);
            }

            // Temp is a sibling of target, so the atomic move stays within one directory and the
            // cache file appears in a single step.
            Files.move(temp, target,
                    StandardCopyOption.REPLACE_EXISTING,
                    StandardCopyOption.ATOMIC_MOVE);
        } catch (Exception e) {
            // This also covers a failed move, so no .tmp file is left behind before rethrowing.
            Files.deleteIfExists(temp);
            throw e;
        }
    }
}
