/*
 * Abstract subclass of TimeFormat that declares no members of its own.
 */
package app.task4;

import util.TimeFormat;

public abstract class AbstractSequenceBase extends TimeFormat {
}
