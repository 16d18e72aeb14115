// Stand-in for Architectury's dev.architectury.utils.Env: the physical side the game runs as.
package dev.architectury.utils;

public enum Env {
    CLIENT,
    SERVER
}
