// Plain stand-in for NeoForge: which thread a payload handler runs on (both are the one host thread here).
package net.neoforged.neoforge.network.registration;

public enum HandlerThread {
    MAIN
}
