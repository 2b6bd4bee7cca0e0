// Stand-in for the video trimmer (device media extractor and muxer are not available here): without
// them the part cannot be cut out, so the whole source is copied to the destination.
package com.vk.attachpicker.videotrim;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public final class VideoTrimmer {
    private VideoTrimmer() {
    }

    public static void trim(File source, File destination, long startMs, long endMs) throws IOException {
        if (endMs <= startMs) throw new IllegalStateException("empty range " + startMs + ".." + endMs);
        if (!source.isFile()) throw new IOException("no video at " + source);
        Files.copy(source.toPath(), destination.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }
}
