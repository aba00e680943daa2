/*
 * Mutable holder for an ad adapter's name, stage, status and time point, with a toString that
 * prints all four fields.
 */
package app.ads;

public final class AdState {

    public String adapterName;

    public int stage;
    public int status;
    public long timePoint;

    public AdState(){
        
    }

    @Override
    public final String toString() {
        return "AdState{" + "adapterName=" + adapterName + "stage=" + stage + ", status=" + status + ", timePoint=" + timePoint + "}";
    }

}
