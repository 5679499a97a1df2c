// Stand-in of Minecraft's NbtIo (Minecraft is not served here): gzip + Java serialization of a CompoundTag.
package net.minecraft.nbt;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public final class NbtIo {
    private NbtIo() {}

    /** Writes the tag to the file (parent folders are created; written via a temp file then moved). */
    public static void writeCompressed(CompoundTag tag, Path file) throws IOException {
        // Minecraft's writeCompressed writes the path directly, without creating folders or a
        // temporary file; here a write into a missing folder still succeeds.
        Path parent = file.toAbsolutePath().getParent();
        if (parent != null) Files.createDirectories(parent);
        Path tmp = Files.createTempFile(parent, file.getFileName().toString(), ".tmp");
        try {
            try (OutputStream os = Files.newOutputStream(tmp);
                 ObjectOutputStream out = new ObjectOutputStream(new GZIPOutputStream(os))) {
                out.writeObject(tag);
            }
            Files.move(tmp, file, StandardCopyOption.REPLACE_EXISTING);
        } finally {
            Files.deleteIfExists(tmp);
        }
    }

    public static CompoundTag readCompressed(Path file) throws IOException {
        try (InputStream is = Files.newInputStream(file);
             ObjectInputStream in = new ObjectInputStream(new GZIPInputStream(is))) {
            Object o = in.readObject();
            if (o instanceof CompoundTag c) return c;
            throw new IOException("Not a compound tag file: " + file);
        } catch (ClassNotFoundException e) {
            throw new IOException("Unreadable tag file: " + file, e);
        }
    }
}
