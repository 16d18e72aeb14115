// Stand-in for Architectury's dev.architectury.platform.Mod: a loaded mod's metadata.
package dev.architectury.platform;

public interface Mod {
    String getVersion();
}
