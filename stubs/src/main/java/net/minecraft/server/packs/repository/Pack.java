// Stand-in for Minecraft 1.20.1's Pack (stubs/): a pack whose pack.mcmeta was read.
package net.minecraft.server.packs.repository;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.logging.LogUtils;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import net.minecraft.network.chat.Component;
import net.minecraft.server.packs.PackResources;
import net.minecraft.server.packs.PackType;
import org.slf4j.Logger;

public class Pack {
    private static final Logger LOGGER = LogUtils.getLogger();

    public interface ResourcesSupplier { PackResources m_247679_(String id); }

    public enum Position { TOP, BOTTOM }

    private final String id;
    private final boolean required;
    private final ResourcesSupplier resources;
    private final Position position;

    private Pack(String id, boolean required, ResourcesSupplier resources, Position position) {
        this.id = id; this.required = required; this.resources = resources; this.position = position;
    }

    public static Pack m_245429_(String id, Component title, boolean required, ResourcesSupplier resources, PackType type, Position position, PackSource source) {
        try (InputStream in = resources.m_247679_(id).openRoot("pack.mcmeta")) {
            if (in != null) {
                JsonObject meta = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonObject("pack");
                // pack_format is only checked to be an integer. Minecraft also compares it with
                // the game's own format and marks a pack with a different format as incompatible.
                meta.get("pack_format").getAsInt();
                if (meta.has("description")) return new Pack(id, required, resources, position);
            }
        } catch (IOException | RuntimeException e) {
            LOGGER.warn("Couldn't read pack.mcmeta of pack {}: {}", id, e.toString());
            return null;
        }
        LOGGER.warn("Missing or invalid pack.mcmeta in pack {}", id);
        return null;
    }

    public String m_10446_() { return id; }
    public PackResources m_10445_() { return resources.m_247679_(id); }
    public boolean m_10449_() { return required; }
    public Position m_10451_() { return position; }
}
