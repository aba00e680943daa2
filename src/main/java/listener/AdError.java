package listener;

/**
 * The value an ad reported as paid: currency, amount in micros and how precise the amount is.
 */
public final class AdError {

    public final String currencyCode;
    public final long valueMicros;
    public final int precisionType;

    public AdError(String currencyCode, long valueMicros, int precisionType) {
        this.currencyCode = currencyCode;
        this.valueMicros = valueMicros;
        this.precisionType = precisionType;
    }
}
