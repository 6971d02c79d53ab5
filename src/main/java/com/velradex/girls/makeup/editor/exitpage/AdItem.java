/*
 * Holds one promoted app's name, store link, package, icon URL, cached icon path and version.
 */
package com.velradex.girls.makeup.editor.exitpage;

class AdItem {
    String appName;
    String localPath;
    String link;
    String packageName;
    String iconUrl;
    int version = 0;
}
