/*
 * Holds the one shared RateState that ActionClickListener reads.
 */
package ui;

public abstract class RateDialog {

    public static final RateState rateState = new RateState();

}
