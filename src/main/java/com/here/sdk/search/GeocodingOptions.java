package com.here.sdk.search;

import com.here.sdk.core.LanguageCode;

import java.util.Objects;

/**
 * Contains options that affect how search results are shaped.
 */
public final class GeocodingOptions {

    /**
     * Indicates which language to use to return results.
     */
    public LanguageCode languageCode = LanguageCode.EN_US;

    /**
     * Max number of results, or null if not set.
     */
    public Long maxItems = null;

    /**
     * maxItems is a boxed Long, so null can mean unset, as distinct from any count.
     */
    public GeocodingOptions(LanguageCode languageCode, Long maxItems) {
        this.languageCode = languageCode;
        this.maxItems = maxItems;
    }

    public GeocodingOptions() {
    }

    /**
     * Two options whose maxItems are both null compare equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof GeocodingOptions)) {
            return false;
        }
        GeocodingOptions other = (GeocodingOptions) obj;
        return Objects.equals(this.languageCode, other.languageCode)
               && Objects.equals(this.maxItems, other.maxItems);
    }

    /**
     * Null fields add 0; Long.hashCode folds the two halves, so a maxItems of 20 adds 20.
     */
    @Override
    public int hashCode() {
        int result = 7;
        result = 31 * result + ((this.languageCode != null) ? this.languageCode.hashCode() : 0);
        result = 31 * result + ((this.maxItems != null) ? this.maxItems.hashCode() : 0);
        return result;
    }
}
