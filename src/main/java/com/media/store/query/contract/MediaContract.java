/*
 * Gathers the fixed pieces of one MediaStore query: the table Uri in Source, the projections in
 * Columns and the filter in Selection. Every piece is read through a static method. Each nested
 * class also exposes a singleton INSTANCE that its private constructor keeps unique, and the outer
 * class can never be instantiated.
 */
package com.media.store.query.contract;

import android.net.Uri;
import android.provider.MediaStore;

/**
 * Where and what MediaQueries asks the MediaStore for. Each part is a singleton (INSTANCE) with
 * static accessors.
 */
public final class MediaContract {

    private MediaContract() {
    }

    /**
     * The Files table of external storage; it holds _data, _size, mime_type, date_added and parent.
     */
    public static final class Source {
        public static final Source INSTANCE = new Source();

        private Source() {
        }

        public static Uri uri() {
            // "external" names the primary shared-storage volume; the Uri is built anew on every
            // call rather than kept.
            return MediaStore.Files.getContentUri("external");
        }
    }

    public static final class Columns {
        public static final Columns INSTANCE = new Columns();

        private Columns() {
        }

        /**
         * One path per folder plus the folder's file count, read back as "dataCount".
         */
        public static String[] all() {
            return new String[]{"_data", "COUNT(_data) AS dataCount"};
        }

        /**
         * The path and size of each file in one folder.
         */
        public static String[] folder() {
            // Each call returns a new array, so a caller that changes it cannot affect later
            // queries.
            return new String[]{"_id", "_data", "_size"};
        }
    }

    public static final class Selection {
        public static final Selection INSTANCE = new Selection();

        private Selection() {
        }

        /**
         * Audio files only, one row per parent folder. The provider wraps the selection in
         * parentheses, which closes the group-by clause; it holds only fixed literals, no
         * caller values, since the query passes no selection arguments. The aggregate and the
         * GROUP BY are accepted up to API 29 (legacy storage); newer providers reject them.
         */
        public static String value() {
            return "(mime_type LIKE 'audio%' OR mime_type LIKE 'application/ogg')) GROUP BY (parent";
        }
    }
}
