package at.privatra.sdk.ui.business.settings;

import at.privatra.sdk.ui.business.models.BCUiEnvironment;

/** The SDK's configuration, read through Java getters; the app keeps the defaults apart from the environment. */
public class BCUiConfig {
    private final BCUiEnvironment sdkEnvironment;
    private final String appScheme;
    private boolean enableTransparentBackground = false;
    private final boolean appAllowsScreenshots = false;
    private boolean enableBlueBuy = true;
    private boolean enableVasWebView = true;
    private boolean enableCustomHeader = false;
    private boolean enableCustomFooter = false;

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

    public void setEnableBlueBuy(boolean enable) { enableBlueBuy = enable; }

    public void setEnableTransparentBackground(boolean enable) { enableTransparentBackground = enable; }

    /** The payment screen's footer shows the VAS web view. */
    public boolean getEnableVasWebView() { return enableVasWebView; }

    public void setEnableVasWebView(boolean enable) { enableVasWebView = enable; }

    /** The payment screen shows the custom header instead of the card header. */
    public boolean getEnableCustomHeader() { return enableCustomHeader; }

    public void setEnableCustomHeader(boolean enable) { enableCustomHeader = enable; }

    /** The payment screen shows the custom footer web view. */
    public boolean getEnableCustomFooter() { return enableCustomFooter; }

    public void setEnableCustomFooter(boolean enable) { enableCustomFooter = enable; }

    /** The host's welcome screen branding (colour ints, video); null keeps the built-in colours and video. */
    private Integer welcomePagePrimaryColor, welcomePageSecondaryColor;
    private android.net.Uri welcomePageVideo;

    public Integer getWelcomePagePrimaryColor() { return welcomePagePrimaryColor; }

    public Integer getWelcomePageSecondaryColor() { return welcomePageSecondaryColor; }

    public android.net.Uri getWelcomePageVideo() { return welcomePageVideo; }

    public void setWelcomePage(Integer primaryColor, Integer secondaryColor, android.net.Uri video) {
        welcomePagePrimaryColor = primaryColor;
        welcomePageSecondaryColor = secondaryColor;
        welcomePageVideo = video;
    }
}
