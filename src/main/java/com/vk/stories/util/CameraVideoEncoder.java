/*
 * Encodes a story video on a background thread. The input is either a video file, trimmed first
 * when an end time is set, or a still image that is scaled and fed as a bitmap. Rendering layers
 * and an optional overlay file are added on top. encode builds an instance, retains the listed
 * layers and hands runEncode to the IO executor. The returned EncodeSession lets another thread
 * stop the work. MediaEncoder progress and byte counts, and the final finished, failed or
 * cancelled result, are posted to the main thread, where the layers are released; the cancelled
 * flag and the published currentEncoder coordinate session and worker.
 */
package com.vk.stories.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.SystemClock;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import lib.shared.core.files.FileUtils;
import lib.shared.media.MediaEncoder;
import lib.shared.media.MediaUtils;
import lib.shared.media.decoder.DecoderBitmap;
import lib.shared.media.frames.FrameUtils;

import com.vk.attachpicker.videotrim.VideoTrimmer;
import com.vk.core.concurrent.VkExecutors;
import com.vk.core.serialize.Serializer;
import com.vk.core.util.BitmapUtils;
import com.vk.core.util.ThreadUtils;
import com.vk.log.L;
import com.vk.metrics.eventtracking.VkTracker;
import com.vk.stories.StoriesController;
import com.vk.stories.StoriesProcessor;
import com.vk.stories.StoryRenderingLayer;

import java.io.File;
import java.io.IOException;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Each instance serves a single encode; its output file is chosen and prepared in the constructor,
 * before any work is queued.
 */
public class CameraVideoEncoder {
    /**
     * Set by EncodeSession.cancel and never cleared. Once set, progress, byte and error callbacks
     * are silenced and runEncode stops at its check points.
     */
    private final AtomicBoolean cancelled = new AtomicBoolean();
    /**
     * Holds the encoder only between its build and its release, so EncodeSession.cancel can
     * release it from another thread; whichever side takes it with getAndSet or compareAndSet
     * reports the cancel.
     */
    private final AtomicReference<MediaEncoder> currentEncoder = new AtomicReference<>();
    private final EncodeListener listener;
    private final MediaEncoder.Listener encoderCallback;
    /**
     * runEncode sets this to null after deleting the file on a failed encode, so
     * EncodeSession.getOutputFile returns null then.
     */
    private File outputFile;
    private Parameters parameters;
    /**
     * Given by the caller or made in runEncode from a decoded still image; when non-null the
     * encode reads frames from its bitmap instead of a video file.
     */
    private BitmapScaler scaler;

    /**
     * An overlay output file takes precedence over the sticker choice; both encode methods pass
     * sticker as false, so otherwise a new video file is used.
     */
    private CameraVideoEncoder(EncodeListener encodeListener, boolean sticker, boolean withOverlay) {
        if (withOverlay) {
            outputFile = FileUtils.newOverlayVideoFile();
        } else {
            outputFile = sticker ? FileUtils.newTempVideoFile() : FileUtils.newVideoFile();
        }
        listener = encodeListener;
        // Adapter handed to MediaEncoder; each call is posted to the main thread and dropped once
        // cancelled is set, so the listener only sees progress on the main thread.
        encoderCallback = new MediaEncoder.Listener() {
            public void dispatchBytes(int bytesWritten) {
                listener.onBytes(bytesWritten);
            }

            @Override
            public void onBytes(int bytesRead) {
                if (!cancelled.get()) {
                    ThreadUtils.postToMainThread(() -> dispatchBytes(bytesRead));
                }
            }

            public void dispatchProgress(int progress) {
                listener.onProgress(progress);
            }

            @Override
            public void onProgress(int progress) {
                if (!cancelled.get()) {
                    ThreadUtils.postToMainThread(() -> dispatchProgress(progress));
                }
            }
        };
        FileUtils.prepareFile(outputFile);
    }

    public static EncodeSession encode(Parameters parameters, EncodeListener listener) {
        CameraVideoEncoder encoder = new CameraVideoEncoder(listener, false, parameters.hasOverlayFile());
        return encoder.begin(parameters);
    }

    /**
     * Variant with a caller-provided scaler, which makes runEncode encode from its bitmap whatever
     * the source file type.
     */
    public static EncodeSession encode(Parameters parameters, BitmapScaler scaler, EncodeListener listener) {
        CameraVideoEncoder encoder = new CameraVideoEncoder(listener, false, parameters.hasOverlayFile());
        encoder.scaler = scaler;
        return encoder.begin(parameters);
    }

    /**
     * Layers are retained here, on the caller's thread, before the worker can use them; the
     * matching release happens in finish, cancel or fail on the main thread.
     */
    private EncodeSession begin(Parameters parameters) {
        this.parameters = parameters;
        pauseLayers();
        VkExecutors.INSTANCE.getIoExecutor().execute(() -> launch(this));
        return new EncodeSession();
    }

    /**
     * Returns true when a cancel was requested, after posting cancel() so the listener call and
     * layer cleanup run on the main thread.
     */
    private boolean cancelIfRequested() {
        if (cancelled.get()) {
            ThreadUtils.postToMainThread(this::cancel);
            return true;
        }
        return false;
    }

    /**
     * Runs on the IO executor: picks the input (still image via scaler, trimmed temp copy, or the
     * source itself), builds a MediaEncoder, publishes it for cancellation, encodes, then cleans
     * up and posts the result.
     */
    private void runEncode() {
        if (cancelIfRequested()) {
            return;
        }
        // A non-video source without a scaler is treated as a still image; if decoding returns
        // null the code falls through to the video path with that same file.
        if (scaler == null && !FileUtils.isVideo(parameters.sourceFile)) {
            Bitmap bitmap = StoriesProcessor.decodeBitmap(parameters.sourceFile);
            if (bitmap != null) {
                scaler = new BitmapScaler(bitmap);
                // Aimed at the requested output height; see BitmapScaler.scaleTo for when the
                // bitmap stays unchanged.
                scaler.scaleTo(parameters.getHeight());
            }
        }

        boolean encodeFile = scaler != null;
        long start = SystemClock.uptimeMillis();
        File tmpFile = null;
        // endMs 0 means the whole video, so only a video input with a set end is trimmed; e.g.
        // startMs 1000 and endMs 5000 copy that span into a temp file, which becomes the encoder
        // input.
        if (!encodeFile && parameters.endMs != 0) {
            try {
                tmpFile = FileUtils.newTempVideoFile();
                VideoTrimmer.trim(parameters.sourceFile, tmpFile, parameters.startMs, parameters.endMs);
            } catch (IOException e) {
                FileUtils.delete(tmpFile);
                notifyError(e);
                return;
            } catch (IllegalStateException e) {
                // only reported, encoding still goes on
                String msg = String.format(Locale.US,
                        "Unable to trim video (input: %s, output: %s, startMs: %d, endMs: %s)",
                        parameters.sourceFile.toString(),
                        tmpFile.toString(),
                        parameters.startMs,
                        parameters.endMs);
                // tmpFile still names the temp trim file here, so the encoder reads that file
                // next.
                VkTracker.INSTANCE.logException(new IllegalStateException(msg, e));
            }
        } else
            tmpFile = encodeFile ? null : parameters.sourceFile;
        // For a still image the input file is null and frames come from the DecoderBitmap;
        // otherwise it is the untrimmed source or the trimmed temp copy.
        MediaEncoder encoder = null;
        DecoderBitmap decoderBitmap = null;
        try {
            MediaEncoder.Builder mediaEncoderBuilder = new MediaEncoder.Builder(tmpFile, outputFile, encoderCallback);
            if (encodeFile) {
                int maxSize = scaler.maxSize;
                // With an overlay the bitmap decoder size is the overlay span instead of
                // scaler.maxSize; e.g. overlayStart 0 and overlayEnd 3000 give 3000, the same
                // value getOverlayLength returns.
                if (parameters.overlayFile != null) {
                    maxSize = parameters.overlayEnd - parameters.overlayStart;
                }
                decoderBitmap = new DecoderBitmap(scaler.bitmap, maxSize, FileUtils.newTempVideoFile());
                mediaEncoderBuilder.setDecoderBitmap(decoderBitmap);
                mediaEncoderBuilder.setOutputFormat(MediaUtils.getDefaultOutputFormat());
            }

            // The default output format is set for still images, when forceEncode is on, or when
            // re-encoding is enabled in StoriesController; otherwise none is set here.
            if (parameters.forceEncode) {
                mediaEncoderBuilder.setOutputFormat(MediaUtils.getDefaultOutputFormat());
            } else if (StoriesController.isReencodeEnabled()) {
                mediaEncoderBuilder.setOutputFormat(MediaUtils.getDefaultOutputFormat());
            }

            mediaEncoderBuilder.setKeepAudio(parameters.keepAudio);
            mediaEncoderBuilder.setWidth(parameters.width);
            mediaEncoderBuilder.setHeight(parameters.height);
            mediaEncoderBuilder.setMirrored(parameters.mirrored);
            mediaEncoderBuilder.setMatrixValues(parameters.matrixValues);
            mediaEncoderBuilder.setFilterId(parameters.filterId);

            // Negative ids and ids with no registered layer are skipped; the rest are handed to
            // the encoder.
            int[] layerIds = parameters.getLayerIds();
            if (layerIds != null) {
                for (int id : layerIds) {
                    if (id >= 0) {
                        StoryRenderingLayer layer = StoriesController.layers().getLayer(id);
                        if (layer != null)
                            mediaEncoderBuilder.addLayer(layer);
                    }
                }
            }

            if (parameters.overlayFile != null) {
                mediaEncoderBuilder.setOverlayFile(parameters.overlayFile);
                mediaEncoderBuilder.setOverlayStart(parameters.overlayStart);
                // The overlay is always added at full opacity, starting at overlayStart.
                mediaEncoderBuilder.setOverlayOpacity(1.0F);
            }

            encoder = mediaEncoderBuilder.build(true);
            // Published so EncodeSession.cancel, called from another thread, can release the
            // running encoder. A cancel that came before this only set the flag, so it is reported
            // here, unless EncodeSession.cancel has taken the encoder and reports it itself.
            currentEncoder.set(encoder);
            if (cancelled.get() && currentEncoder.compareAndSet(encoder, null)) {
                cancelIfRequested();
                return;
            }
            // A false result becomes an exception so it takes the same delete-and-report path as a
            // thrown error.
            if (!encoder.encode()) {
                throw new Exception("can't encode video");
            }
        } catch (Exception e) {
            // The partial output is deleted and outputFile nulled; notifyError stays quiet if a
            // cancel was requested.
            FileUtils.delete(outputFile);
            outputFile = null;
            notifyError(e);
            return;
        } finally {
            // Runs on every exit, the early returns included; the encoder may already have been
            // released by EncodeSession.cancel.
            if (encoder != null) {
                encoder.release();
            }
            currentEncoder.set(null);
            if (decoderBitmap != null) {
                decoderBitmap.release();
            }
            // Identity check so the caller's source file is never deleted, only a trim copy; for a
            // still image tmpFile is null.
            if (tmpFile != parameters.sourceFile) {
                FileUtils.delete(tmpFile);
            }
        }
        // Not reached after a failure, nor after a cancel that stopped the encoder.
        notifyProgressDone(SystemClock.uptimeMillis() - start, parameters.isSilent());
    }


    /**
     * Errors are dropped once a cancel was requested, so the listener gets no onFailed after
     * cancelling.
     */
    private void notifyError(Exception e) {
        if (cancelled.get())
            return;
        ThreadUtils.postToMainThread(() -> fail(e));
    }

    /**
     * timeSpent is measured from before trimming, so it covers trimming as well as encoding.
     */
    private void notifyProgressDone(long timeSpent, boolean isSilent) {
        ThreadUtils.postToMainThread(() -> finish(isSilent, timeSpent));
    }

    /**
     * Retains every listed id, negative ones included, though only non-negative ids reach the
     * encoder.
     */
    private void pauseLayers() {
        if (parameters.layerIds == null)
            return;
        for (int i = 0; i != parameters.layerIds.length; i++)
            StoriesController.layers().retainLayer(parameters.layerIds[i]);
    }

    /**
     * Passing true both releases and removes each layer, the same as a silent finish or cancel.
     */
    private void resumeLayers() {
        setLayersSuspended(true);
    }

    /**
     * Each retained id is released first; only when suspended is true are the layers also removed
     * from StoriesController.layers().
     */
    private void setLayersSuspended(boolean suspended) {
        int[] layersIds = parameters.layerIds;
        if (layersIds != null)
            for (int i = 0; i != layersIds.length; i++)
                StoriesController.layers().releaseLayer(parameters.layerIds[i]);
        if (!suspended)
            return;

        if (layersIds != null)
            for (int i = 0; i != layersIds.length; i++)
                StoriesController.layers().removeLayer(layersIds[i]);
    }

    /**
     * Posted by notifyProgressDone; for a silent encode the layers are removed as well as
     * released, before onFinished gets the output file.
     */
    public void finish(boolean silent, long time) {
        setLayersSuspended(silent);
        listener.onFinished(time, outputFile);
    }

    /**
     * Runs on the main thread after a cancel request; layers follow the same silent rule as
     * finish, then onCancel is called.
     */
    public void cancel() {
        setLayersSuspended(parameters.isSilent());
        listener.onCancel();
    }

    /**
     * A failure always removes the layers, whatever the silent flag.
     */
    public void fail(Exception e) {
        resumeLayers();
        listener.onFailed(e);
    }

    /**
     * As a MediaEncoder.Listener it also receives onBytes and onProgress, always through the
     * main-thread adapter.
     */
    public interface EncodeListener extends MediaEncoder.Listener {
        void onFinished(long time, File file);

        void onFailed(Exception exception);

        void onCancel();
    }

    /**
     * Each listener callback ignores its arguments, so callers can override only the ones they
     * need.
     */
    public static class NoopEncodeListener implements EncodeListener {
        public void onSessionStarted(EncodeSession session) {
            throw null;
        }

        @Override
        public void onBytes(int bytesRead) {
        }

        @Override
        public void onProgress(int progress) {
        }

        @Override
        public void onFinished(long time, File file) {

        }

        @Override
        public void onFailed(Exception e) {

        }

        @Override
        public void onCancel() {

        }
    }

    /**
     * Runs the whole encode on the calling thread; begin calls it from the IO executor.
     */
    public static void launch(CameraVideoEncoder uninitializedStart) {
        uninitializedStart.runEncode();
    }

    /**
     * Inner class bound to one encoder, returned by encode so another thread can stop the work or
     * read where the output goes.
     */
    public class EncodeSession {
        public void cancel() {
            L.debug("cancel encode");
            // Set before taking the encoder, so runEncode either sees the flag when it publishes
            // its encoder or has already published it for this getAndSet.
            cancelled.set(true);
            MediaEncoder mediaEncoder = currentEncoder.getAndSet(null);
            // With no running encoder only the flag is set; runEncode checks it before it starts
            // work and again when it publishes the encoder.
            if (mediaEncoder != null) {
                mediaEncoder.release();
                currentEncoder.set(null);
                cancelIfRequested();
            }
        }

        /**
         * Fixed when the encoder is built; null after a failed encode.
         */
        public File getOutputFile() {
            return outputFile;
        }
    }

    /**
     * Settings for one encode, carried through Serializer; the constructor reads fields in exactly
     * the order serializeTo writes them, so both lists must change together.
     */
    public static class Parameters extends Serializer.StreamParcelableAdapter {
        public static final Serializer.Creator<Parameters> CREATOR = new Serializer.Creator<Parameters>() {
            @Override
            public Parameters createFromSerializer(@NonNull Serializer s) {
                return new Parameters(s);
            }

            @Override
            public Parameters[] newArray(int size) {
                return new Parameters[size];
            }
        };

        private final File sourceFile;
        private File outputFile;
        private boolean mirrored;
        private boolean keepAudio;
        /**
         * serializeTo writes neither forceEncode nor silent, so a copy rebuilt from a Serializer
         * has both false.
         */
        private boolean forceEncode;
        private int filterId;
        private int width;
        private int height;
        /**
         * Ids in the StoriesController layer registry, retained for the encode and released
         * afterwards; null means no layers.
         */
        @Nullable
        private int[] layerIds;
        @Nullable
        private float[] matrixValues;
        @Nullable
        private File overlayFile;
        private int overlayStart;
        private int overlayEnd;
        /**
         * Trim bounds in milliseconds; endMs 0 turns trimming off.
         */
        private long startMs;
        private long endMs;
        private boolean silent;

        public Parameters(File sourceFile) {
            this.sourceFile = sourceFile;
        }

        protected Parameters(Serializer s) {
            sourceFile = (File) s.readSerializable();
            outputFile = (File) s.readSerializable();
            mirrored = s.readBoolean();
            keepAudio = s.readBoolean();
            width = s.readInt();
            height = s.readInt();
            layerIds = s.readIntArray();
            matrixValues = s.readFloatArray();
            startMs = s.readLong();
            endMs = s.readLong();
            overlayFile = (File) s.readSerializable();
            overlayStart = s.readInt();
            overlayEnd = s.readInt();
            filterId = s.readInt();
        }


        public long getStartMs() {
            return startMs;
        }

        public boolean hasOverlayFile() {
            return overlayFile != null;
        }

        public File getSourceFile() {
            return sourceFile;
        }

        public boolean isKeepAudio() {
            return keepAudio;
        }

        @Nullable
        public int[] getLayerIds() {
            return layerIds;
        }

        @Nullable
        public float[] getMatrixValues() {
            return matrixValues;
        }

        public boolean isMirrored() {
            return mirrored;
        }

        public File getOutputFile() {
            return outputFile;
        }

        public Parameters withForceEncode() {
            this.forceEncode = true;
            return this;
        }

        public int getHeight() {
            return height;
        }

        public int getWidth() {
            return width;
        }

        /**
         * height is also the target handed to BitmapScaler.scaleTo when a still image is decoded.
         */
        public Parameters setSize(int width, int height) {
            this.width = width;
            this.height = height;
            return this;
        }

        /**
         * Stores the nine values of the 3x3 matrix in a new array, so later changes to the Matrix
         * do not affect the encode.
         */
        public Parameters setMatrix(Matrix matrix) {
            float[] matrixValues = new float[9];
            matrix.getValues(matrixValues);
            this.matrixValues = matrixValues;
            return this;
        }

        public Parameters setOutputFile(File outputFile) {
            this.outputFile = outputFile;
            return this;
        }

        /**
         * The span overlayEnd minus overlayStart sizes the bitmap decoder when encoding a still
         * image.
         */
        public Parameters setOverlay(@NonNull File overlayFile, int overlayStart, int overlayEnd) {
            this.overlayFile = overlayFile;
            this.overlayStart = overlayStart;
            this.overlayEnd = overlayEnd;
            return this;
        }

        /**
         * Keeps the caller's array itself, unlike setMatrix, which fills a new one.
         */
        public Parameters setMatrixValues(float[] matrixValues) {
            this.matrixValues = matrixValues;
            return this;
        }

        public Parameters setLayerIds(int[] layerIds) {
            this.layerIds = layerIds;
            return this;
        }

        /**
         * @param endMs 0 - whole video
         */
        public void setEndMs(long endMs) {
            this.endMs = endMs;
        }

        @Override
        public void serializeTo(@NonNull Serializer s) {
            s.writeSerializable(sourceFile);
            s.writeSerializable(outputFile);
            s.writeBoolean(mirrored);
            s.writeBoolean(keepAudio);
            s.writeInt(width);
            s.writeInt(height);
            s.writeIntArray(layerIds);
            s.writeFloatArray(matrixValues);
            s.writeLong(startMs);
            s.writeLong(endMs);
            s.writeSerializable(overlayFile);
            s.writeInt(overlayStart);
            s.writeInt(overlayEnd);
            s.writeInt(filterId);
        }

        public void setStartMs(long startMs) {
            this.startMs = startMs;
        }

        public Parameters withFilterId(int filter) {
            this.filterId = filter;
            return this;
        }

        public Parameters withSilent(boolean silent) {
            this.silent = silent;
            return this;
        }

        public Parameters setKeepAudio(boolean keepAudio) {
            this.keepAudio = keepAudio;
            return this;
        }

        public Parameters setMirrored(boolean mirrored) {
            this.mirrored = mirrored;
            return this;
        }

        /**
         * Same difference runEncode uses as the bitmap decoder size when an overlay is set.
         */
        public int getOverlayLength() {
            return overlayEnd - overlayStart;
        }

        @Nullable
        public File getOverlayFile() {
            return overlayFile;
        }

        public int getOverlayEnd() {
            return overlayEnd;
        }

        public int getOverlayStart() {
            return overlayStart;
        }

        public boolean isSilent() {
            return silent;
        }

        public int getFilterId() {
            return filterId;
        }

        public long getEndMs() {
            return endMs;
        }
    }

    /**
     * Holds a still image to encode and the maxSize passed to DecoderBitmap when there is no
     * overlay.
     */
    public static class BitmapScaler {
        private final int maxSize;
        private Bitmap bitmap;

        public BitmapScaler(Bitmap bitmap) {
            this(bitmap, 4000);
        }

        public BitmapScaler(Bitmap bitmap, int maxSize) {
            this.bitmap = bitmap;
            this.maxSize = maxSize;
        }

        /**
         * The requested size only decides whether to skip: if it equals the current height nothing
         * changes; otherwise the target comes from FrameUtils.SizeSelector given the shorter side.
         */
        public void scaleTo(int size) {
            if (size == bitmap.getHeight())
                return;
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            // For a portrait bitmap, e.g. 1080x1920, height becomes 1080; for landscape height is
            // already the shorter or equal side, so the selector always gets the shorter side.
            boolean isVertical = width < height;
            if (isVertical)
                height = width;
            MediaUtils.Size targetSize = FrameUtils.SizeSelector.select(height, isVertical);
            int h = targetSize.getHeight();
            int w = targetSize.getWidth();
            // For a portrait bitmap the selected width and height are swapped before scaling.
            if (isVertical) {
                int t = w;
                w = h;
                h = t;
            }
            // Replaces the held bitmap with the scaled one, which runEncode then hands to
            // DecoderBitmap.
            bitmap = BitmapUtils.scale(bitmap, w, h, false);
            L.debug("scale input bitmap " + w + "x" + h);
        }
    }
}
