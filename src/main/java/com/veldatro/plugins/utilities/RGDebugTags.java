package com.veldatro.plugins.utilities;

/**
 * Marker for the plug-in classes that log through RGPluginsLog.
 */
public interface RGDebugTags {
}
