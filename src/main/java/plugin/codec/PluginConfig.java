package plugin.codec;

import java.util.Map;

/** firebase_core's PigeonInitializeResponse: a Firebase app's name, options, data collection flag and plugin constants. */
public final class PluginConfig {
    public String name;
    public PluginOptions options;
    public Boolean enabled;
    public Map<String, Object> pluginConstants;
}
