package com.velradex.girls.makeup.editor;

/**
 * Values shared across the app.
 */
class AppConstants {
    /**
     * Tag used for log output.
     */
    static String TAG = "GirlsMakeupEditor";

    /**
     * Folder under external storage where designs are saved, listed, browsed and deleted.
     */
    static String FOLDER_NAME = "GirlsMakeupEditor";

}
