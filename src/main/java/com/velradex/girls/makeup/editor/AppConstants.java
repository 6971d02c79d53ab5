package com.velradex.girls.makeup.editor;

/**
 * Values shared across the app.
 */
class AppConstants {
    /**
     * Tag used for log output.
     */
    static String TAG = "GirlsMakeupEditor";

}
