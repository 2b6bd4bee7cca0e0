// Stand-in for the media library's still-image decoder (device codecs are not available here): it
// gives the encoder one still as the frames of a video of the given length (ms); its work file goes
// on release.
package lib.shared.media.decoder;

import android.graphics.Bitmap;

import java.io.File;

public class DecoderBitmap {
    private final Bitmap bitmap;
    private final int durationMs;
    private final File workFile;

    public DecoderBitmap(Bitmap bitmap, int durationMs, File workFile) {
        this.bitmap = bitmap;
        this.durationMs = durationMs;
        this.workFile = workFile;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public int getDurationMs() {
        return durationMs;
    }

    public void release() {
        if (workFile != null) workFile.delete();
    }
}
