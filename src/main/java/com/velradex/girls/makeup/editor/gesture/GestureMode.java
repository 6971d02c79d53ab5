package com.velradex.girls.makeup.editor.gesture;

/**
 * The mode in which the user is interacting with the Viewer.
 */
public enum GestureMode {
    /**
     * Only NONE is named here; the other values describe an interaction in progress.
     */
    NONE,
    DRAG,
    ZOOM,
    FLING,
    ANIMATE_ZOOM,
}
