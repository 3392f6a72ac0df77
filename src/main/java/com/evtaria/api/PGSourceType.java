package com.evtaria.api;

/**
 * Where the SDK's calls come from.
 */
public enum PGSourceType {
    PGSourceUnity3D
}
