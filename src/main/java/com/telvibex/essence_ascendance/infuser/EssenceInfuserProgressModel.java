/*
 * Declares the two progress models an essence infuser can choose between.
 */
package com.telvibex.essence_ascendance.infuser;

public enum EssenceInfuserProgressModel {
    TIMED_ATOMIC,
    STREAMED_PERSISTENT
}
