package com.telvibex.essence_ascendance.balance.engine;

/** Receives the native actions a reader meets that carry no measurable magnitude. */
final class CapabilitySink {
}
