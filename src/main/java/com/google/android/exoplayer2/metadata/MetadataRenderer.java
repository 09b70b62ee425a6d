/*
 * Reads metadata samples from the source, decodes them with a decoder chosen for each stream's
 * format, and hands each decoded Metadata to the player once the playback position reaches its
 * time. render holds at most one pending Metadata at a time. It reads and decodes only when
 * nothing is pending, and it outputs the pending item when its renderer-relative time is not after
 * the current position. Delivery merges the entries into the player's media metadata and notifies
 * listeners, either directly or by posting to outputHandler, whose handleMessage does the same
 * work on the looper's thread.
 */
package com.google.android.exoplayer2.metadata;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.android.exoplayer2.BaseRenderer;
import com.google.android.exoplayer2.Format;

import java.util.ArrayList;

import l5.MetadataDecoderFactory;
import l5.MetadataInputBuffer;

import p6.Assertions;
import p6.ListenerSet;

import t0.ListenerEvent;

import t4.ComponentListener;
import t4.ExoPlayerImpl;
import t4.MediaMetadata;

import u7.MetadataDecoder;

/** Renderer that decodes metadata samples and passes them to the player's output. */
public final class MetadataRenderer extends BaseRenderer implements Handler.Callback {
    /**
     * Created in onStreamChanged from the stream's first format and cleared on disable; render
     * calls it without a null check whenever a sample is read.
     */
    public MetadataDecoder decoder;

    public final MetadataDecoderFactory decoderFactory;

    /**
     * Null when no looper was given, in which case render delivers metadata synchronously;
     * otherwise each delivery is posted and handled by handleMessage.
     */
    public final Handler outputHandler;

    /**
     * A single buffer is reused both for reading samples in render and for wrapped payloads in
     * flattenMetadata, so each use clears it first.
     */
    public final MetadataInputBuffer buffer;

    /**
     * Set when a read returns the end-of-stream flag, and reset by onPositionReset.
     */
    public boolean inputStreamEnded;

    public final ComponentListener output;

    /**
     * At most one decoded item waiting for its time; its presentationTimeUs is already in renderer
     * time.
     */
    public Metadata pendingMetadata;

    /**
     * streamOffsetUs holds the current stream's offset, or the unset sentinel that toRendererTime
     * rejects. subsampleOffsetUs comes from the last format read and is copied into each sample
     * buffer before decoding.
     */
    public long streamOffsetUs, subsampleOffsetUs;

    /**
     * True once input has ended and nothing is pending; isEnded reports this value.
     */
    public boolean outputStreamEnded;

    /**
     * Always uses the default decoder factory; a null looper means delivery happens on the thread
     * that calls render.
     */
    public MetadataRenderer(ComponentListener outputListener, Looper looper) {
        super(5);

        decoderFactory = MetadataDecoderFactory.DEFAULT;

        output = outputListener;
        if (looper == null) {
            outputHandler = null;
        } else {
            outputHandler = new Handler(looper, this);
        }
        buffer = new MetadataInputBuffer(1);
        // Starts unset, so toRendererTime fails until onStreamChanged supplies an offset.
        streamOffsetUs = -9223372036854775807L;
    }

    @Override
    public final String getName() {
        return "MetadataRenderer";
    }

    /**
     * Only message 0, which carries a Metadata, is handled; any other what value throws
     * IllegalStateException. Each entry is folded into a builder seeded from the player's static
     * and dynamic metadata, the result is stored, and the player-facing metadata is rebuilt before
     * listener events are queued and flushed.
     */
    @Override
    public final boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                Metadata metadata = (Metadata) msg.obj;
                ComponentListener listener = output;
                ExoPlayerImpl player = listener.player;
                MediaMetadata.Builder mediaMetadataBuilder = player.staticAndDynamicMediaMetadata.buildUpon();
                int i = 0;
                while (true) {
                    Metadata.Entry[] entries = metadata.entries;

                    if (i >= entries.length) {
                        break;
                    }
                    Metadata.Entry entry = entries[i];

                    entry.populateMediaMetadata(mediaMetadataBuilder);
                    i += 1;
                }
                player.staticAndDynamicMediaMetadata = new MediaMetadata(mediaMetadataBuilder);

                MediaMetadata updatedMetadata = player.buildUpdatedMediaMetadata();

                // Event 14 is queued only when player.buildUpdatedMediaMetadata() differs from
                // player.mediaMetadata. Event 28 is queued every time, before flushEvents() is called.
                if (!updatedMetadata.equals(player.mediaMetadata)) {
                    player.mediaMetadata = updatedMetadata;
                    player.listeners.queueEvent(14, new ListenerEvent(listener, 25));
                }
                ListenerSet listeners = player.listeners;
                listeners.queueEvent(28, new ListenerEvent(metadata, 26));
                listeners.flushEvents();

                return true;
        }
        throw new IllegalStateException();
    }

    @Override
    public final boolean isEnded() {
        return outputStreamEnded;
    }

    /**
     * Reports ready unconditionally; pending metadata does not hold back readiness.
     */
    @Override
    public final boolean isReady() {
        return true;
    }
    /**
     * Drops the decoder and any pending item and unsets the offset, so the next stream must set
     * both again through onStreamChanged.
     */
    @Override
    public final void onDisabled() {
        pendingMetadata = null;
        decoder = null;
        streamOffsetUs = -9223372036854775807L;
    }

    /**
     * Discards pending metadata and clears both end flags so reading resumes at the new position;
     * the decoder and the offset are kept.
     */
    @Override
    public final void onPositionReset(long positionUs, boolean joining) {
        pendingMetadata = null;
        inputStreamEnded = false;
        outputStreamEnded = false;
    }

    @Override
    public final void onStreamChanged(Format[] formats, long startPositionUs, long offsetUs) {
        // Replaces the decoder with one for formats[0], then moves pending metadata from the old
        // offset to the new one.
        decoder = decoderFactory.createDecoder(formats[0]);

        Metadata metadata = pendingMetadata;
        if (metadata != null) {
            // For example, pending time 700 with old offset 1000 and new offset 1500 becomes 700 +
            // 1000 - 1500 = 200, which is the same stream time measured from the new offset.
            long adjustedTime = metadata.presentationTimeUs + streamOffsetUs - offsetUs;
            // Keep the pending metadata as it is when its time does not move.
            pendingMetadata = metadata.presentationTimeUs != adjustedTime
                ? new Metadata(adjustedTime, metadata.entries)
                : metadata;
        }
        streamOffsetUs = offsetUs;
    }

    /**
     * Loops until a pass outputs nothing, so several items that are already due get delivered in
     * one call; each pass reads at most one sample.
     */
    @Override
    public final void render(long positionUs, long elapsedRealtimeUs) {
        boolean keepRendering = true;
        while (keepRendering) {
            if (!inputStreamEnded) {
                if (pendingMetadata == null) {
                    // Clearing before each read keeps data from an earlier sample or wrapped
                    // payload out of this one.
                    buffer.clear();
                    formatHolder.clear();
                    int result = readSource(formatHolder, buffer, 0);
                    if (result == -4) {
                        // The end-of-stream flag marks the end of input rather than a sample to
                        // decode.
                        if (buffer.getFlag(4)) {
                            inputStreamEnded = true;
                        } else {
                            buffer.subsampleOffsetUs = subsampleOffsetUs;
                            buffer.flip();
                            Metadata decodedMetadata = decoder.decode(buffer);

                            if (decodedMetadata != null) {
                                ArrayList<Metadata.Entry> entries = new ArrayList<>(decodedMetadata.entries.length);
                                flattenMetadata(decodedMetadata, entries);
                                // Only a non-empty flattened list becomes pending; a null result
                                // or an empty list is dropped, and nothing is output on that pass.
                                if (!entries.isEmpty()) {
                                    // The sample time is moved into renderer time here, so the due
                                    // check compares it with a position in the same frame.
                                    pendingMetadata = new Metadata(toRendererTime(buffer.timeUs), entries.toArray(new Metadata.Entry[0]));
                                }
                            }
                        }
                    } else if (result == -5) {
                        Format format = formatHolder.format;
                        // Throws NullPointerException if the holder carries no format; a format
                        // read only updates the subsample offset for later samples.
                        format.getClass();
                        subsampleOffsetUs = format.subsampleOffsetUs;
                    }
                }
            }
            boolean outputted = false;

            Metadata metadata = pendingMetadata;

            boolean due = false;
            if (metadata != null) {
                // For example, an item at 4000, position 5000 and offset 1000 give 4000 <= 4000,
                // so the item is due.
                if (metadata.presentationTimeUs <= toRendererTime(positionUs)) {
                    due = true;
                }
            }
            if (due) {
                Handler handler = outputHandler;

                // Without a handler, the same update that handleMessage performs runs immediately
                // on this thread.
                if (handler == null) {
                    ComponentListener listener = output;

                    ExoPlayerImpl player = listener.player;
                    MediaMetadata.Builder mediaMetadataBuilder = player.staticAndDynamicMediaMetadata.buildUpon();

                    int i = 0;

                    while (true) {
                        Metadata.Entry[] entries = metadata.entries;
                        if (i < entries.length) {

                            Metadata.Entry entry = entries[i];
                            entry.populateMediaMetadata(mediaMetadataBuilder);

                            i += 1;
                        } else {
                            player.staticAndDynamicMediaMetadata = new MediaMetadata(mediaMetadataBuilder);
                            MediaMetadata updatedMetadata = player.buildUpdatedMediaMetadata();

                            if (!updatedMetadata.equals(player.mediaMetadata)) {
                                player.mediaMetadata = updatedMetadata;
                                player.listeners.queueEvent(14, new ListenerEvent(listener, 25));
                            }
                            ListenerSet listeners = player.listeners;
                            listeners.queueEvent(28, new ListenerEvent(metadata, 26));
                            listeners.flushEvents();

                            break;
                        }
                    }
                } else {
                    // Posts message 0 with the metadata, for handleMessage to run on the looper
                    // thread.
                    handler.obtainMessage(0, metadata).sendToTarget();
                }
                // Clearing the pending item lets the next pass read another sample.
                pendingMetadata = null;
                outputted = true;
            }

            // Output ends only after the last pending item has been delivered.
            if (inputStreamEnded && pendingMetadata == null) {
                outputStreamEnded = true;
            }
            keepRendering = outputted;
        }
    }

    @Override
    public final int supportsFormat(Format format) {
        // Support depends only on the decoder factory; a cryptoType of 0 gives a first argument of
        // 4, and any other value gives 2.
        if (decoderFactory.supportsFormat(format)) {
            return BaseRenderer.create(format.cryptoType == 0 ? 4 : 2, 0, 0);
        }
        return BaseRenderer.create(0, 0, 0);
    }

    /** Adds the entries of the metadata to the list, decoding wrapped metadata that can be decoded. */
    public final void flattenMetadata(Metadata metadata, ArrayList<Metadata.Entry> list) {
        int i = 0;

        while (true) {
            Metadata.Entry[] entries = metadata.entries;

            if (i < entries.length) {
                Metadata.Entry entry = entries[i];

                // An entry whose wrapped format the factory can decode is replaced, recursively,
                // by the entries decoded from its bytes, and it is dropped if decoding returns
                // null. For example, one wrapper that decodes to two plain entries adds those two
                // in its place.
                Format format = entry.getWrappedMetadataFormat();

                if (format != null && decoderFactory.supportsFormat(format)) {
                    MetadataDecoder wrappedMetadataDecoder = decoderFactory.createDecoder(format);

                    byte[] wrappedMetadataBytes = entry.getWrappedMetadataBytes();
                    wrappedMetadataBytes.getClass();
                    // The shared buffer is overwritten here; render calls this method only after
                    // its own decode of the buffer has returned.
                    buffer.clear();

                    buffer.ensureSpaceForWrite(wrappedMetadataBytes.length);
                    buffer.data.put(wrappedMetadataBytes);

                    buffer.flip();

                    Metadata decodedMetadata = wrappedMetadataDecoder.decode(buffer);
                    if (decodedMetadata != null) {
                        flattenMetadata(decodedMetadata, list);
                    }
                } else {
                    list.add(entry);
                }

                i += 1;
            } else {
                return;
            }
        }
    }

    /** Converts a time to the renderer's time by removing the stream offset. */
    public final long toRendererTime(long timeUs) {
        // Both checks throw if either the time or the offset is unset. For example, 5000000 with
        // an offset of 1000000 gives 4000000.
        Assertions.checkState(timeUs != -9223372036854775807L);
        Assertions.checkState(streamOffsetUs != -9223372036854775807L);
        return timeUs - streamOffsetUs;
    }
}
