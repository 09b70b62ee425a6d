package at.privatra.sdk.ui.business.settings;

import at.privatra.sdk.ui.business.models.BCUiEnvironment;

/** The SDK's configuration, read through Java getters; the app keeps the defaults apart from the environment. */
public class BCUiConfig {
    private final BCUiEnvironment sdkEnvironment;
    private final String appScheme;
    private final boolean enableTransparentBackground = false;
    private final boolean appAllowsScreenshots = false;
    private final boolean enableBlueBuy = true;

    public BCUiConfig(BCUiEnvironment sdkEnvironment, String appScheme) {
        this.sdkEnvironment = sdkEnvironment;
        this.appScheme = appScheme;
    }

    public BCUiEnvironment getSdkEnvironment() { return sdkEnvironment; }

    /** The scheme of the app's links (scheme://scan, ://settings, ://close). */
    public String getAppScheme() { return appScheme; }

    public boolean getEnableTransparentBackground() { return enableTransparentBackground; }

    public boolean getAppAllowsScreenshots() { return appAllowsScreenshots; }

    public boolean getEnableBlueBuy() { return enableBlueBuy; }
}
