package com.dalsanor.skywebrtc.except;

/**
 * Thrown by SkyEngineKit.Instance() before SkyEngineKit.init().
 */
public class NotInitializedException extends RuntimeException {
    public NotInitializedException() {
        super("SkyEngineKit not initialized");
    }
}
