package app.task4;

import common.TimeFormat;

/**
 * Declares no members and behaves exactly like its TimeFormat superclass.
 */
public abstract class AbstractSequenceBase extends TimeFormat {
}
