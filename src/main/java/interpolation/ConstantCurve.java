/*
 * Describes a constant curve: every value call ignores x and reads the values array (the scalar
 * form returns values[0], the array forms copy or narrow all entries), and every slope is zero.
 */
package interpolation;

import audio.util.AppSdkCore;

public final class ConstantCurve extends AppSdkCore {

    public double value;

    public double[] values;

    @Override
    public final double[] breakPoints() {
        return new double[] {value};
    }

    @Override
    public final double value(double x) {
        return values[0];
    }

    @Override
    public final void value(double x, double[] r) {
        // The target r must hold at least values.length entries; x plays no part.
        System.arraycopy(values, 0, r, 0, values.length);
    }

    @Override
    public final void value(double x, float[] r) {
        int i = 0;
        while(i < values.length){
            r[i] = (float) values[i];
            ++i;
        }
    }

    @Override
    public final double slope(double x) {
        return 0F;
    }

    @Override
    public final void slope(double x, double[] r) {
        int i = 0;
        while(i < values.length){
            r[i] = 0F;
            ++i;
        }
    }
}
