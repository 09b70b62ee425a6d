package com.google.android.exoplayer2.metadata;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.android.exoplayer2.BaseRenderer;
import com.google.android.exoplayer2.Format;

import java.util.ArrayList;

import l5.b;
import l5.c;

import p6.i;
import p6.x_2;

import t4.b0_2;
import t4.e0;
import t4.x0_2;
import t4.y0_2;

import u7.ua_2;

/** Renderer that decodes metadata samples and passes them to the player's output. */
public final class MetadataRenderer extends BaseRenderer implements Handler.Callback {
    public ua_2 decoder;

    public final b decoderFactory;

    public final Handler outputHandler;

    public final c buffer;

    public boolean inputStreamEnded;

    public final b0_2 output;

    public Metadata pendingMetadata;

    public long streamOffsetUs, subsampleOffsetUs;

    public boolean outputStreamEnded;

    public MetadataRenderer(b0_2 outputListener, Looper looper) {
        super(5);

        b factory = b.a;
        decoderFactory = factory;

        output = outputListener;
        // Without a looper there is no handler, so render applies metadata on its own thread
        // instead of posting message 0.
        if (looper == null) {
            outputHandler = null;
        } else {
            int sdk = x_2.a;
            outputHandler = new Handler(looper, this);
        }
        buffer = new c(1);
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
                b0_2 listener = (b0_2) output;
                e0 player = listener.a;
                x0_2 mediaMetadataBuilder = player.t0.a();
                int i = 0;
                while (true) {
                    Metadata.Entry[] entryAList = metadata.a;

                    if (i >= entryAList.length) {
                        break;
                    }
                    Metadata.Entry entry = entryAList[i];

                    entry.e(mediaMetadataBuilder);
                    i += 1;
                }
                player.t0 = new y0_2(mediaMetadataBuilder);

                y0_2 updatedMetadata = player.r();

                y0_2 currentMetadata = player.f0;
                // Event 14 is queued only when player.r() differs from player.f0. Event 28 is
                // queued every time, before b() is called.
                if (!updatedMetadata.equals(currentMetadata)) {
                    player.f0 = updatedMetadata;
                    i previousStreamObject = player.F;
                    previousStreamObject.c(14, new t0.a_2(listener, 25));
                }
                i streamObject = player.F;
                streamObject.c(28, new t0.a_2(metadata, 26));
                streamObject.b();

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

        b factory = decoderFactory;
        // The decoder comes from the first format only and is made again on every stream change.
        ua_2 initializedDecoder = factory.a(format);
        decoder = initializedDecoder;

        Metadata metadata = pendingMetadata;
        if (metadata != null) {
            // The pending time is relative to the old offset, so it is rebased onto the new one.
            // Example: old offset 1,000,000, time 500,000 and new offset 1,200,000 give 300,000.
            long mediaStart = streamOffsetUs;
            long time = metadata.b + mediaStart;
            long adjustedTime = time - offsetUs;
            // Keep the pending metadata as it is when its time does not move.
            pendingMetadata = metadata.b != adjustedTime
                ? new Metadata(adjustedTime, metadata.a)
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
                    c buffer = this.buffer;

                    buffer.e();
                    n5.b holder = this.formatHolder;
                    holder.e();
                    int result = readSource(holder, buffer, 0);
                    if (result == -4) {
                        // A buffer with flag 4 set ends input and is not decoded.
                        if (buffer.c(4)) {
                            inputStreamEnded = true;
                        } else {
                            // subsampleOffsetUs comes from the last format read on result -5.
                            buffer.C = subsampleOffsetUs;
                            buffer.h();
                            ua_2 metadataDecoder = decoder;

                            int sdk = x_2.a;

                            Metadata metadata2 = metadataDecoder.a(buffer);

                            if (metadata2 != null) {
                                ArrayList arrayList = new ArrayList(metadata2.a.length);
                                flattenMetadata(metadata2, arrayList);
                                // If every entry of a sample flattens away, nothing is left
                                // pending.
                                if (!arrayList.isEmpty()) {
                                    Metadata.Entry[] entryArr = new Metadata.Entry[0];
                                    Object[] entries = arrayList.toArray(entryArr);
                                    pendingMetadata = new Metadata(toRendererTime(buffer.z), (Metadata.Entry[]) entries);
                                }
                            }
                        }
                    } else if (result == -5) {
                        Format format = (Format) holder.c_2;
                        format.getClass();
                        subsampleOffsetUs = format.J;
                    }
                }
            }
            boolean outputted = false;

            Metadata metadata = pendingMetadata;

            boolean due = false;
            if (metadata != null) {
                // The metadata is due once its time is at or before positionUs converted the same
                // way.
                if (metadata.b <= toRendererTime(positionUs)) {
                    due = true;
                }
            }
            if (due) {
                metadata = pendingMetadata;
                Handler handler = outputHandler;

                if (handler == null) {
                    b0_2 output = this.output;

                    b0_2 listener = (b0_2) output;

                    e0 player = listener.a;
                    x0_2 mediaMetadataBuilder = player.t0.a();

                    int i2 = 0;

                    while (true) {
                        Metadata.Entry[] entryArr = metadata.a;
                        if (i2 < entryArr.length) {

                            Metadata.Entry entry = entryArr[i2];
                            entry.e(mediaMetadataBuilder);

                            i2 += 1;
                        } else {
                            player.t0 = new y0_2(mediaMetadataBuilder);
                            y0_2 updatedMetadata = player.r();

                            y0_2 currentMetadata = player.f0;

                            if (!updatedMetadata.equals(currentMetadata)) {
                                player.f0 = updatedMetadata;
                                i listeners = player.F;
                                listeners.c(14, new t0.a_2(listener, 25));
                            }
                            i listeners = player.F;
                            listeners.c(28, new t0.a_2(metadata, 26));
                            listeners.b();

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
        if (decoderFactory.b(format)) {
            return BaseRenderer.b(format.a0 == 0 ? 4 : 2, 0, 0);
        }
        return BaseRenderer.b(0, 0, 0);
    }

    /** Adds the entries of the metadata to the list, decoding wrapped metadata that can be decoded. */
    public final void flattenMetadata(Metadata metadata, ArrayList list) {
        int i = 0;

        while (true) {
            Metadata.Entry[] list2 = metadata.a;

            if (i < list2.length) {
                Metadata.Entry entry = list2[i];

                Format format = entry.getWrappedMetadataFormat();

                b factory = decoderFactory;
                // Wrapped entries the factory supports are replaced by their decoded entries,
                // recursively. If decoding returns null, the entry is dropped.
                if (format != null && factory.b(format)) {
                    ua_2 initializedDecoder = factory.a(format);
                    Metadata.Entry entry2 = metadata.a[i];

                    byte[] wrappedMetadataBytes = entry2.getWrappedMetadataBytes();
                    // Wrapped bytes must be present whenever a format is given, or this throws
                    // NullPointerException.
                    wrappedMetadataBytes.getClass();
                    // Reusing this.buffer overwrites the sample, which works only because render
                    // decodes the sample before calling this.
                    c clear = this.buffer;
                    clear.e();

                    int length = wrappedMetadataBytes.length;
                    clear.g(length);
                    (clear.x).put(wrappedMetadataBytes);

                    clear.h();

                    Metadata metadata2 = initializedDecoder.a(clear);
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
        p6.a_2.i(timeSet);
        long offset = streamOffsetUs;
        boolean offsetSet = offset != -9223372036854775807L;
        p6.a_2.i(offsetSet);
        return timeUs - streamOffsetUs;
    }
}
