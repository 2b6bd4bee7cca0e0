// Stand-in for the media library's encoder (device codecs are not available here). A video source is
// copied to the output as it is (no re-encoding); frames from a still (DecoderBitmap) are drawn at
// the output size with the matrix, mirroring and layers, one per second of the still's length, and
// written as a sequence of JPEG images. Progress (0..100) and bytes written go to the listener.
package lib.shared.media;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.media.MediaFormat;

import com.vk.stories.StoryRenderingLayer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import lib.shared.media.decoder.DecoderBitmap;

public class MediaEncoder {
    public interface Listener {
        void onBytes(int bytes);

        void onProgress(int progress);
    }

    public static class Builder {
        private final File input;
        private final File output;
        private final Listener listener;
        private DecoderBitmap decoderBitmap;
        private MediaFormat outputFormat;
        private boolean keepAudio;
        private int width;
        private int height;
        private boolean mirrored;
        private float[] matrixValues;
        private int filterId;
        private final List<StoryRenderingLayer> layers = new ArrayList<>();
        private File overlayFile;
        private int overlayStart;
        private float overlayOpacity;

        public Builder(File input, File output, Listener listener) {
            this.input = input;
            this.output = output;
            this.listener = listener;
        }

        public void setDecoderBitmap(DecoderBitmap decoderBitmap) { this.decoderBitmap = decoderBitmap; }
        public void setOutputFormat(MediaFormat format) { this.outputFormat = format; }
        public void setKeepAudio(boolean keepAudio) { this.keepAudio = keepAudio; }
        public void setWidth(int width) { this.width = width; }
        public void setHeight(int height) { this.height = height; }
        public void setMirrored(boolean mirrored) { this.mirrored = mirrored; }
        public void setMatrixValues(float[] matrixValues) { this.matrixValues = matrixValues; }
        public void setFilterId(int filterId) { this.filterId = filterId; }
        public void addLayer(StoryRenderingLayer layer) { layers.add(layer); }
        public void setOverlayFile(File overlayFile) { this.overlayFile = overlayFile; }
        public void setOverlayStart(int overlayStart) { this.overlayStart = overlayStart; }
        public void setOverlayOpacity(float overlayOpacity) { this.overlayOpacity = overlayOpacity; }
        public MediaEncoder build(boolean start) {
            return new MediaEncoder(this);
        }
    }

    private final Builder b;
    private volatile boolean released;

    private MediaEncoder(Builder builder) {
        this.b = builder;
    }

    /** False when there is nothing to encode or the encoder was released meanwhile. */
    public boolean encode() throws IOException {
        if (b.decoderBitmap != null) return encodeStill();
        if (b.input == null || !b.input.isFile()) return false;
        long total = Math.max(1, b.input.length());
        long done = 0;
        byte[] buffer = new byte[64 * 1024];
        try (InputStream in = new FileInputStream(b.input); OutputStream out = new FileOutputStream(b.output)) {
            int read;
            while ((read = in.read(buffer)) > 0) {
                if (released) return false;
                out.write(buffer, 0, read);
                done += read;
                b.listener.onBytes(read);
                b.listener.onProgress((int) (done * 100 / total));
            }
        }
        return true;
    }

    private boolean encodeStill() throws IOException {
        Bitmap still = b.decoderBitmap.getBitmap();
        int width = b.width > 0 ? b.width : still.getWidth();
        int height = b.height > 0 ? b.height : still.getHeight();
        int frames = Math.max(1, b.decoderBitmap.getDurationMs() / 1000);
        Matrix matrix = new Matrix();
        matrix.setScale((float) width / still.getWidth(), (float) height / still.getHeight());
        if (b.matrixValues != null) {
            Matrix given = new Matrix();
            given.setValues(b.matrixValues);
            matrix.postConcat(given);
        }
        if (b.mirrored) matrix.postScale(-1, 1, width / 2f, height / 2f);
        Bitmap frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(frame);
        try (OutputStream out = new FileOutputStream(b.output)) {
            for (int i = 0; i < frames; i++) {
                if (released) return false;
                canvas.drawColor(0xFF000000);
                canvas.drawBitmap(still, matrix, null);
                for (StoryRenderingLayer layer : b.layers) layer.draw(canvas, i * 1000L);
                ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
                frame.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
                jpeg.writeTo(out);
                b.listener.onBytes(jpeg.size());
                b.listener.onProgress((i + 1) * 100 / frames);
            }
        }
        return true;
    }

    public void release() {
        released = true;
    }
}
