/*
 * Captures the device's time zone offset, in minutes, and a lowercase language-country tag during
 * initialization, and hands them out through getters that first ensure initialization.
 */
package app.receivers;

import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public final class LocaleSnapshot extends RuntimeComponent {

    public long offsetMinutes;
    public String localeTag;

    public LocaleSnapshot(MeasurementRuntime runtime) {
        super(runtime);
    }

    /**
     * The fields are set only in onInitialize, so both getters call ensureInitialized before
     * returning them.
     */
    public final long getOffsetMinutes() {
        ensureInitialized();
        return offsetMinutes;
    }

    public final String getLocaleTag() {
        ensureInitialized();
        return localeTag;
    }

    @Override
    public final boolean onInitialize() {
        Calendar cal = Calendar.getInstance();
        // Zone offset plus daylight saving offset, in minutes.
        offsetMinutes = TimeUnit.MINUTES.convert(cal.get(Calendar.ZONE_OFFSET) + cal.get(Calendar.DST_OFFSET), TimeUnit.MILLISECONDS);
        Locale loc = Locale.getDefault();
        // Lowercasing with Locale.ENGLISH keeps the result independent of the default locale's
        // casing rules. For example en_US gives "en-us", and a locale with no country gives "en-".
        String lang = loc.getLanguage().toLowerCase(Locale.ENGLISH);
        localeTag = lang + "-" + loc.getCountry().toLowerCase(Locale.ENGLISH);
        return false;
    }
}
