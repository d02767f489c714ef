/*
 * Holds device values. advertisingId stays null until a lookup fills it in.
 */
package com.ralvatix.core;

public class GPDevice {
    public String advertisingId = null;
}
