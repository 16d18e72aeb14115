/*
 * Fixed set of eleven named channel states; the constants carry no data or behavior.
 */
package com.telvibex.essence_ascendance.crucible;

public enum ChannelReason {
    STOPPED,
    RECEIVING,
    NO_SELECTION,
    WAITING_ESSENCE,
    SHARING_BANDWIDTH,
    RECEIVER_CAPPED,
    SOURCE_UNAVAILABLE,
    OUTPUT_BLOCKED,
    INVALID_RECIPIENT,
    AUTHORIZATION_UNRESOLVED,
    AUTHORIZATION_REVOKED
}
