// Plain stand-in for NeoForge: a config specification that can be loaded from and saved to a file.
package net.neoforged.fml.config;

import java.nio.file.Path;

public interface IConfigSpec {
    /** Reads the file (writing defaults when it is missing or had corrected entries). */
    void hostLoad(Path file);

    /** Writes the current values to the file it was loaded from. */
    void hostSave();
}
