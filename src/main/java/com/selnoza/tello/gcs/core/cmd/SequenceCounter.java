/*
 * Hands out short sequence numbers, returning the current value and then increasing it; after
 * 32767 it wraps to -32768.
 */
package com.selnoza.tello.gcs.core.cmd;

public class SequenceCounter {

    private short sequence = 0;

    public SequenceCounter(short initSequence) {
        if (initSequence < Short.MIN_VALUE || initSequence > Short.MAX_VALUE) {
            return;
        }
        sequence = initSequence;
    }

    public short nextSequence() {
        return sequence++;
    }
}
