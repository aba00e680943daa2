/*
 * Builds an Instant from epoch seconds plus a nanosecond adjustment of either sign, carrying whole
 * seconds and clamping results out of range to Instant.c (low side) or Instant.d (high side).
 */
package app.time;

import kotlin.time.Instant;

public final class EpochInstants {

    public static Instant fromEpochParts(int nanosecondAdjustment, long epochSeconds) {
        int nanosecondsInSecond = 1_000_000_000;

        long adjustedNanos = nanosecondAdjustment;

        // Floor division of the nanoseconds into whole seconds
        long carrySeconds = adjustedNanos / nanosecondsInSecond;
        // Division truncates toward zero, so a negative adjustment with a remainder gets one less:
        // -1 ns gives a carry of -1, not 0.
        if ((adjustedNanos ^ nanosecondsInSecond) < 0 && carrySeconds * nanosecondsInSecond != adjustedNanos) {
            carrySeconds -= 1;
        }

        long seconds = epochSeconds + carrySeconds;
        // On overflow of the addition, clamp to the bound on the side of epochSeconds
        if ((epochSeconds ^ seconds) < 0 && (carrySeconds ^ epochSeconds) >= 0) {
            return epochSeconds > 0 ? Instant.d : Instant.c;
        }

        if (seconds < -31557014167219200L) {
            return Instant.c;
        }
        if (seconds > 31556889864403199L) {
            return Instant.d;
        }

        // The remainder is brought into 0..999999999 to match the floored carry, so -1 becomes
        // 999999999.
        adjustedNanos %= nanosecondsInSecond;
        if (adjustedNanos < 0) {
            adjustedNanos += nanosecondsInSecond;
        }

        return new Instant(seconds, (int) adjustedNanos);
    }
}
