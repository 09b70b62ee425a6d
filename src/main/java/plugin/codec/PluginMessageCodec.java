/*
 * Extends the Flutter standard message codec with two custom types. PluginOptions is written as
 * type byte 128 followed by its toList form, and PluginConfig as byte 129 followed by a
 * four-element list of name, options list, enabled and pluginConstants. Reading reverses this and
 * rebuilds each object from the decoded list; any other type byte or value falls back to the
 * standard codec.
 */
package plugin.codec;

import io.flutter.plugin.common.StandardMessageCodec;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Map;

/** Codec that adds the plugin's option and config types to the standard message types. */
public final class PluginMessageCodec extends StandardMessageCodec {
    /** A shared instance of the codec. */
    public static final PluginMessageCodec INSTANCE = new PluginMessageCodec();

    @Override
    public final Object readValueOfType(byte type, ByteBuffer buffer) {
        switch (type) {
            case (byte)128:
                return PluginOptions.fromList((ArrayList<Object>) readValue(buffer));
            case (byte)129:
                // Field order must match writeValue: index 0 is name, 1 is options, 2 is enabled
                // and 3 is pluginConstants; a shorter list makes get throw
                // IndexOutOfBoundsException.
                ArrayList<Object> fieldList = (ArrayList<Object>) readValue(buffer);
                PluginConfig pluginConfig = new PluginConfig();
                // name
                String name = (String) fieldList.get(0);
                // name, options and pluginConstants must be non-null or reading throws
                // IllegalStateException, while enabled may be null.
                if (name == null) {
                    throw new IllegalStateException("Nonnull field \"name\" is null.");
                }
                pluginConfig.name = name;
                // options
                PluginOptions options = (fieldList.get(1) == null) ? null : PluginOptions.fromList((ArrayList<Object>) fieldList.get(1));
                if (options == null) {
                    throw new IllegalStateException("Nonnull field \"options\" is null.");
                }
                pluginConfig.options = options;
                // enabled
                pluginConfig.enabled = (Boolean) fieldList.get(2);
                // pluginConstants
                Map<String, Object> pluginConstants = (Map<String, Object>) fieldList.get(3);
                if (pluginConstants == null) {
                    throw new IllegalStateException("Nonnull field \"pluginConstants\" is null.");
                }
                pluginConfig.pluginConstants = pluginConstants;
                return pluginConfig;

            default:
                return super.readValueOfType(type, buffer);
        }
    }

    @Override
    public final void writeValue(ByteArrayOutputStream stream, Object value) {
        if (value instanceof PluginOptions) {
            stream.write(128);
            // The recursive call writes the list with the standard list encoding after the custom
            // type byte.
            writeValue(stream, ((PluginOptions) value).toList());
        } else if (value instanceof PluginConfig) {
            stream.write(129);
            PluginConfig pluginConfig = (PluginConfig) value;
            ArrayList<Object> fieldList = new ArrayList<>(4);
            fieldList.add(pluginConfig.name);
            PluginOptions options = pluginConfig.options;
            // A null options value is written as null, which readValueOfType then rejects with
            // IllegalStateException.
            fieldList.add(options == null ? null : options.toList());
            fieldList.add(pluginConfig.enabled);
            fieldList.add(pluginConfig.pluginConstants);
            writeValue(stream, fieldList);
        } else {
            super.writeValue(stream, value);
        }
    }
}
