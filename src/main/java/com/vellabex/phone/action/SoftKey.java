/*
 * Lists every soft key a call screen can bind. SoftKeyManager gives some of these keys a built-in
 * default action.
 */
package com.vellabex.phone.action;

public enum SoftKey {
    // Dialer
    AUDIO_DIAL, VIDEO_DIAL, TRANSFER, FORWARD, SEND, CANCEL,
    // In call
    DTMF, END, SPEAKER, CANCEL_SPEAKER, MUTE, UNMUTE,
    // Indoor call screen
    INDOOR_ANSWER, INDOOR_END, INDOOR_OPEN_DOOR, INDOOR_SPEAKER, INDOOR_CANCEL_SPEAKER,
    INDOOR_MUTE, INDOOR_UNMUTE
}
