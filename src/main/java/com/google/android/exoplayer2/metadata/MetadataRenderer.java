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
import p6.Util;

import t0.ListenerEvent;

import t4.ComponentListener;
import t4.ExoPlayerImpl;
import t4.MediaMetadata;

import u7.MetadataDecoder;

/** Renderer that decodes metadata samples and passes them to the player's output. */
public final class MetadataRenderer extends BaseRenderer implements Handler.Callback {
    public MetadataDecoder decoder;

    public final MetadataDecoderFactory decoderFactory;

    public final Handler outputHandler;

    public final MetadataInputBuffer buffer;

    public boolean inputStreamEnded;

    public final ComponentListener output;

    public Metadata pendingMetadata;

    public long streamOffsetUs, subsampleOffsetUs;

    public boolean outputStreamEnded;

    public MetadataRenderer(ComponentListener outputListener, Looper looper) {
        super(5);

        MetadataDecoderFactory factory = MetadataDecoderFactory.DEFAULT;
        decoderFactory = factory;

        output = outputListener;
        // Without a looper there is no handler, so render applies metadata on its own thread
        // instead of posting message 0.
        if (looper == null) {
            outputHandler = null;
        } else {
            int sdk = Util.SDK_INT;
            outputHandler = new Handler(looper, this);
        }
        buffer = new MetadataInputBuffer(1);
        // Stays unset until onStreamChanged. toRendererTime checks against this same value.
        streamOffsetUs = -9223372036854775807L;
    }

    @Override
    public final String getName() {
        return "MetadataRenderer";
    }

    @Override
    public final boolean handleMessage(Message msg) {
        // Only message 0, which render posts, is handled. Any other what throws
        // IllegalStateException.
        switch (msg.what) {
            case 0:
                Metadata metadata = (Metadata) msg.obj;
                ComponentListener listener = (ComponentListener) output;
                ExoPlayerImpl player = listener.player;
                MediaMetadata.Builder mediaMetadataBuilder = player.staticAndDynamicMediaMetadata.buildUpon();
                int i = 0;
                while (true) {
                    Metadata.Entry[] entryAList = metadata.entries;

                    if (i >= entryAList.length) {
                        break;
                    }
                    Metadata.Entry entry = entryAList[i];

                    entry.populateMediaMetadata(mediaMetadataBuilder);
                    i += 1;
                }
                player.staticAndDynamicMediaMetadata = new MediaMetadata(mediaMetadataBuilder);

                MediaMetadata updatedMetadata = player.buildUpdatedMediaMetadata();

                MediaMetadata currentMetadata = player.mediaMetadata;
                // Event 14 is queued only when player.buildUpdatedMediaMetadata() differs from
                // player.mediaMetadata. Event 28 is queued every time, before flushEvents() is called.
                if (!updatedMetadata.equals(currentMetadata)) {
                    player.mediaMetadata = updatedMetadata;
                    ListenerSet previousStreamObject = player.listeners;
                    previousStreamObject.queueEvent(14, new ListenerEvent(listener, 25));
                }
                ListenerSet streamObject = player.listeners;
                streamObject.queueEvent(28, new ListenerEvent(metadata, 26));
                streamObject.flushEvents();

                return true;
        }
        throw new IllegalStateException();
    }

    @Override
    public final boolean isEnded() {
        return outputStreamEnded;
    }

    @Override
    public final boolean isReady() {
        return true;
    }
    @Override
    public final void onDisabled() {
        // Resetting the offset makes toRendererTime reject calls until the next onStreamChanged.
        pendingMetadata = null;
        decoder = null;
        streamOffsetUs = -9223372036854775807L;
    }

    @Override
    public final void onPositionReset(long positionUs, boolean zero) {
        // Clearing the end flags lets render read again after a position reset.
        pendingMetadata = null;
        inputStreamEnded = false;
        outputStreamEnded = false;
    }

    @Override
    public final void onStreamChanged(Format[] formats, long startPositionUs, long offsetUs) {
        Format format = formats[0];

        MetadataDecoderFactory factory = decoderFactory;
        // The decoder comes from the first format only and is made again on every stream change.
        MetadataDecoder initializedDecoder = factory.createDecoder(format);
        decoder = initializedDecoder;

        Metadata metadata = pendingMetadata;
        if (metadata != null) {
            // The pending time is relative to the old offset, so it is rebased onto the new one.
            // Example: old offset 1,000,000, time 500,000 and new offset 1,200,000 give 300,000.
            long mediaStart = streamOffsetUs;
            long time = metadata.presentationTimeUs + mediaStart;
            long adjustedTime = time - offsetUs;
            // Keep the pending metadata as it is when its time does not move.
            pendingMetadata = metadata.presentationTimeUs != adjustedTime
                ? new Metadata(adjustedTime, metadata.entries)
                : metadata;
        }
        streamOffsetUs = offsetUs;
    }

    @Override
    public final void render(long positionUs, long elapsedRealtimeUs) {
        boolean keepRendering = true;
        // Loops while the last pass output metadata, so several due samples can go out in one
        // call.
        while (keepRendering) {
            boolean ended = inputStreamEnded;

            if (!ended) {
                Metadata metadata = pendingMetadata;

                // Only one Metadata is held at a time. No sample is read while one is pending.
                if (metadata == null) {
                    MetadataInputBuffer buffer = this.buffer;

                    buffer.clear();
                    n5.FormatHolder holder = this.formatHolder;
                    holder.clear();
                    int result = readSource(holder, buffer, 0);
                    if (result == -4) {
                        // A buffer with flag 4 set ends input and is not decoded.
                        if (buffer.getFlag(4)) {
                            inputStreamEnded = true;
                        } else {
                            // subsampleOffsetUs comes from the last format read on result -5.
                            buffer.subsampleOffsetUs = subsampleOffsetUs;
                            buffer.flip();
                            MetadataDecoder metadataDecoder = decoder;

                            int sdk = Util.SDK_INT;

                            Metadata metadata2 = metadataDecoder.decode(buffer);

                            if (metadata2 != null) {
                                ArrayList arrayList = new ArrayList(metadata2.entries.length);
                                flattenMetadata(metadata2, arrayList);
                                // If every entry of a sample flattens away, nothing is left
                                // pending.
                                if (!arrayList.isEmpty()) {
                                    Metadata.Entry[] entryArr = new Metadata.Entry[0];
                                    Object[] entries = arrayList.toArray(entryArr);
                                    pendingMetadata = new Metadata(toRendererTime(buffer.timeUs), (Metadata.Entry[]) entries);
                                }
                            }
                        }
                    } else if (result == -5) {
                        Format format = (Format) holder.format;
                        format.getClass();
                        subsampleOffsetUs = format.subsampleOffsetUs;
                    }
                }
            }
            boolean outputted = false;

            Metadata metadata = pendingMetadata;

            boolean due = false;
            if (metadata != null) {
                // The metadata is due once its time is at or before positionUs converted the same
                // way.
                if (metadata.presentationTimeUs <= toRendererTime(positionUs)) {
                    due = true;
                }
            }
            if (due) {
                metadata = pendingMetadata;
                Handler handler = outputHandler;

                if (handler == null) {
                    ComponentListener output = this.output;

                    ComponentListener listener = (ComponentListener) output;

                    ExoPlayerImpl player = listener.player;
                    MediaMetadata.Builder mediaMetadataBuilder = player.staticAndDynamicMediaMetadata.buildUpon();

                    int i2 = 0;

                    while (true) {
                        Metadata.Entry[] entryArr = metadata.entries;
                        if (i2 < entryArr.length) {

                            Metadata.Entry entry = entryArr[i2];
                            entry.populateMediaMetadata(mediaMetadataBuilder);

                            i2 += 1;
                        } else {
                            player.staticAndDynamicMediaMetadata = new MediaMetadata(mediaMetadataBuilder);
                            MediaMetadata updatedMetadata = player.buildUpdatedMediaMetadata();

                            MediaMetadata currentMetadata = player.mediaMetadata;

                            if (!updatedMetadata.equals(currentMetadata)) {
                                player.mediaMetadata = updatedMetadata;
                                ListenerSet listeners = player.listeners;
                                listeners.queueEvent(14, new ListenerEvent(listener, 25));
                            }
                            ListenerSet listeners = player.listeners;
                            listeners.queueEvent(28, new ListenerEvent(metadata, 26));
                            listeners.flushEvents();

                            break;
                        }
                    }
                } else {
                    handler.obtainMessage(0, metadata).sendToTarget();
                }
                // Cleared after delivery. Output ends only once input has ended and nothing is
                // pending.
                pendingMetadata = null;
                outputted = true;
            }

            if (inputStreamEnded && pendingMetadata == null) {
                outputStreamEnded = true;
            }
            keepRendering = outputted;
        }
    }

    @Override
    public final int supportsFormat(Format format) {
        if (decoderFactory.supportsFormat(format)) {
            return BaseRenderer.create(format.cryptoType == 0 ? 4 : 2, 0, 0);
        }
        return BaseRenderer.create(0, 0, 0);
    }

    /** Adds the entries of the metadata to the list, decoding wrapped metadata that can be decoded. */
    public final void flattenMetadata(Metadata metadata, ArrayList list) {
        int i = 0;

        while (true) {
            Metadata.Entry[] list2 = metadata.entries;

            if (i < list2.length) {
                Metadata.Entry entry = list2[i];

                Format format = entry.getWrappedMetadataFormat();

                MetadataDecoderFactory factory = decoderFactory;
                // Wrapped entries the factory supports are replaced by their decoded entries,
                // recursively. If decoding returns null, the entry is dropped.
                if (format != null && factory.supportsFormat(format)) {
                    MetadataDecoder initializedDecoder = factory.createDecoder(format);
                    Metadata.Entry entry2 = metadata.entries[i];

                    byte[] wrappedMetadataBytes = entry2.getWrappedMetadataBytes();
                    // Wrapped bytes must be present whenever a format is given, or this throws
                    // NullPointerException.
                    wrappedMetadataBytes.getClass();
                    // Reusing this.buffer overwrites the sample, which works only because render
                    // decodes the sample before calling this.
                    MetadataInputBuffer clear = this.buffer;
                    clear.clear();

                    int length = wrappedMetadataBytes.length;
                    clear.ensureSpaceForWrite(length);
                    (clear.data).put(wrappedMetadataBytes);

                    clear.flip();

                    Metadata metadata2 = initializedDecoder.decode(clear);
                    if (metadata2 != null) {
                        flattenMetadata(metadata2, list);
                    }
                } else {
                    list.add(list2[i]);
                }

                i += 1;
            } else {
                return;
            }
        }
    }

    /** Converts a time to the renderer's time by removing the stream offset. */
    public final long toRendererTime(long timeUs) {
        // Both timeUs and the stream offset must be set. Example: timeUs 2,500,000 with offset
        // 1,000,000 gives 1,500,000.
        boolean timeSet = timeUs != -9223372036854775807L;
        Assertions.checkState(timeSet);
        long offset = streamOffsetUs;
        boolean offsetSet = offset != -9223372036854775807L;
        Assertions.checkState(offsetSet);
        return timeUs - streamOffsetUs;
    }
}
