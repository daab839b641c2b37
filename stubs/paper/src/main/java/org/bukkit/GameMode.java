// Stand-in for the Paper server API (not the real Paper): see README.
package org.bukkit;

public enum GameMode { SURVIVAL, CREATIVE, ADVENTURE, SPECTATOR }
