package com.here.sdk.search;

import com.here.sdk.core.LanguageCode;
import com.here.sdk.core.TextFormat;

import java.util.ArrayList;
import java.util.List;

/**
 * Contains options that affect how search results are shaped.
 */
public final class AutosuggestOptions {

    /**
     * Indicates which language to use to return results.
     */
    public LanguageCode languageCode = LanguageCode.EN_US;

    /**
     * Indicates the text format of returned results. Defaults to HTML.
     */
    public TextFormat textFormat = TextFormat.HTML;

    /**
     * Max number of results. Defaults to 20.
     */
    public int maxItems = 20;

    /**
     * Type of results to be requested.
     */
    public List<AutosuggestResultType> requestedTypes = new ArrayList<>();

    /**
     * Stores each argument as given and accepts any value; requestedTypes is kept as the same list
     * object.
     */
    public AutosuggestOptions(LanguageCode languageCode, TextFormat textFormat, int maxItems, List<AutosuggestResultType> requestedTypes) {
        this.languageCode = languageCode;
        this.textFormat = textFormat;
        this.maxItems = maxItems;
        this.requestedTypes = requestedTypes;
    }

    /**
     * Leaves the field defaults in place: EN_US, HTML, 20 items and an empty type list.
     */
    public AutosuggestOptions() {
    }

    /** Builder for {@link AutosuggestOptions}. */
    public static class Builder {
        /**
         * The builder defaults repeat the field defaults; change both together so build() and the
         * no-argument constructor agree.
         */
        private LanguageCode languageCode = LanguageCode.EN_US;

        private TextFormat textFormat = TextFormat.HTML;

        private int maxItems = 20;

        private List<AutosuggestResultType> requestedTypes = new ArrayList<>();

        public Builder() {
        }

        /** Builds an instance of the object with current builder's parameters. */
        public AutosuggestOptions build() {
            // The builder's requestedTypes list goes into the new object without a copy, so
            // options built twice from one builder share it.
            return new AutosuggestOptions(languageCode, textFormat, maxItems, requestedTypes);
        }

        /**
         * Indicates which language to use to return results.
         */
        public Builder setLanguageCode(LanguageCode languageCode) {
            this.languageCode = languageCode;
            return this;
        }

        /**
         * Max number of results. Defaults to 20.
         */
        public Builder setMaxItems(int maxItems) {
            // Any int is accepted here, including zero or negative values.
            this.maxItems = maxItems;
            return this;
        }

        /**
         * Type of results to be requested.
         */
        public Builder setRequestedTypes(List<AutosuggestResultType> requestedTypes) {
            this.requestedTypes = requestedTypes;
            return this;
        }

        /**
         * Indicates the text format of returned results. Defaults to HTML.
         */
        public Builder setTextFormat(TextFormat textFormat) {
            this.textFormat = textFormat;
            return this;
        }
    }
}
