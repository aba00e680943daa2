/*
 * Maps an input x to one or more outputs in one of two modes selected by kind. Piecewise-linear
 * mode comes from the no-argument constructor, with knots and segments assigned afterwards; it
 * blends neighbouring rows of a double[][] and holds the end rows outside the knot range. Arc
 * mode, built by the array constructor, makes one CurveSegment per knot interval, either a
 * straight line or a quarter-ellipse arc with an arc-length lookup table. It evaluates a 2-D point
 * or its slope by clamping x and taking the first segment whose end is at or past it.
 */
package interpolation;

import audio.util.AppSdkCore;

import java.util.Arrays;

public final class SplineCurve extends AppSdkCore {

    /**
     * Input positions, expected ascending because every search walks them from the left; the arc
     * constructor stores its xVals array itself here.
     */
    public double[] knots;
    /**
     * CurveSegment[] with one entry per interval, or double[][] with one output row per knot;
     * every cast relies on kind matching the stored type.
     */
    public Object[] segments;
    // 0: arc segments (CurveSegment[]), otherwise piecewise linear (double[][])
    public final int kind;

    @Override
    public final double[] breakPoints() {
        switch(kind){
            case 0:
                return knots;
            default:
                return knots;
        }
    }

    @Override
    public final double value(double x) {
        int switchIdx = kind;
        switch(switchIdx){
            case 0:
                break;
            default:{
                double[] knot_arr = knots;
                int knotCount = knot_arr.length;
                double[][] yVals = (double[][]) segments;
                // Inputs at or below the first knot give the first row's first output, and inputs
                // at or past the last knot fall through to the last row's.
                if(x <= knot_arr[0]){
                    return yVals[0][0];
                }
                if(!(x >= knot_arr[knotCount-1])){
                    // For knots {0, 10} with rows {2} and {6}, x = 2.5 gives ratio 0.25 and
                    // returns 0.75 * 2 + 0.25 * 6 = 3.
                    for(int xStart = 0; xStart < (knotCount - 1); ++xStart){
                        if(x == knot_arr[xStart]){
                            return yVals[xStart][0];
                        }
                        if(x < knot_arr[xStart + 1]){
                            double granularity = (knot_arr[xStart + 1] - knot_arr[xStart]);
                            double ratio = (x - knot_arr[xStart]) / granularity;
                            return (1 - ratio) * yVals[xStart][0] + ratio * yVals[xStart+1][0];
                        }
                    }
                    // Reached only when no comparison holds, as for a NaN x, which also passes
                    // both range checks.
                    return 0.0;
                }
                return yVals[knotCount - 1][0];
            }
        }
        int idx = 0;
        CurveSegment[] segs = (CurveSegment[]) segments;
        // Clamping to the first start and last end means the scan always stops at a segment,
        // except for a NaN x, which ends at NaN.
        double rt = segs[0].start;
        if(x < rt){
            x = rt;
        }
        else if(x > segs[segs.length-1].end){
            x = segs[segs.length-1].end;
        }
        while(idx < segs.length){
            CurveSegment seg = segs[idx];
            if(x <= seg.end){
                if(seg.linear){
                    return seg.xOf(x);
                }
                // fracX is read only after locate(x) has run on this segment.
                seg.locate(x);
                seg = segs[idx];
                return (seg.xScale * seg.fracX + seg.baseX);
            }
            ++idx;
        }
        return Double.NaN;
    }

    @Override
    public final void value(double x, double[] yVals) {
        switch(kind){
            // Arc mode writes two entries, x then y, so yVals needs at least length 2.
            case 0:{
                CurveSegment[] segs = (CurveSegment[]) segments;
                int idx = 0;
                double rt = segs[0].start;
                if(x < rt){
                    x = rt;
                }
                if(x > segs[segs.length - 1].end){
                    x = segs[segs.length - 1].end;
                }
                while(idx < segs.length){
                    CurveSegment seg = segs[idx];
                    if(x <= seg.end){
                        if(seg.linear){
                            yVals[0] = (double) seg.xOf(x);
                            yVals[1] = (double) (segs[idx].yOf(x));
                            break;
                        }
                        seg.locate(x);
                        seg = segs[idx];
                        yVals[0] = (double) (seg.xScale * seg.fracX + seg.baseX);
                        yVals[1] = (double) (seg.yScale * seg.fracY + seg.baseY);
                        break;
                    }
                    ++idx;
                }
                return;
            }
        }
        double[] knot_arr = knots;
        int knotCount = knot_arr.length;
        double[][] yValsArr = (double[][]) segments;
        // dims comes from the first row, and that many entries of yVals are written.
        int dims = yValsArr[0].length;
        if(x <= knot_arr[0]){
            int i = 0;
            while(i < dims){
                yVals[i] = (double) yValsArr[0][i];
                ++i;
            }
            return;
        }
        if((x >= knot_arr[knotCount - 1])){
            int i = 0;
            while(i < dims){
                yVals[i] = (double) yValsArr[knotCount - 1][i];
                ++i;
            }
            return;
        }
        // The pre-increment in the test moves xStart to the interval's right knot, so the blend
        // uses rows xStart - 1 and xStart; knots {0, 4, 8} with x = 6 stop at xStart = 2 with
        // ratio 0.5.
        int xStart = 0;
        while(xStart < knotCount - 1){
            // An exact hit on an interior knot copies that row, and the interpolation that follows
            // in the same pass has ratio 0 and writes the same values.
            if(x == knot_arr[xStart]){
                int i = 0;
                while(i < dims){
                    yVals[i] = (double) yValsArr[xStart][i];
                    ++i;
                }
                
            }
            if(x < knot_arr[++xStart]){
                double granularity = (knot_arr[xStart] - knot_arr[xStart - 1]);
                double ratio = (x - knot_arr[xStart-1]) / granularity;
                int i = 0;
                while(i < dims){
                    yVals[i] = (double) ((1 - ratio) * (double) yValsArr[xStart-1][i] + (double) ratio * (double) yValsArr[xStart][i]);
                    ++i;
                }
                break;
            }
        }
    }

    /**
     * Same evaluation as the double[] overload, narrowing each result to float as it is stored.
     */
    @Override
    public final void value(double x, float[] yVals) {
        switch(kind){
            case 0:{
                CurveSegment[] segs = (CurveSegment[]) segments;
                int idx = 0;
                double rt = segs[0].start;
                if(x < rt){
                    x = rt;
                }
                else if(x > segs[segs.length - 1].end){
                    x = segs[segs.length - 1].end;
                }
                while(idx < segs.length){
                    CurveSegment seg = segs[idx];
                    if(x <= seg.end){
                        if(seg.linear){
                            yVals[0] = (float) seg.xOf(x);
                            yVals[1] = (float) (segs[idx].yOf(x));
                            break;
                        }
                        seg.locate(x);
                        seg = segs[idx];
                        yVals[0] = (float) (seg.xScale * seg.fracX + seg.baseX);
                        yVals[1] = (float) (seg.yScale * seg.fracY + seg.baseY);
                        break;
                    }
                    ++idx;
                }
                return;
            }
            default:{
                double[] knot_arr = knots;
                int knotCount = knot_arr.length;
                double[][] yValsArr = (double[][]) segments;
                int dims = yValsArr[0].length;
                if(x <= knot_arr[0]){
                    int i = 0;
                    while(i < dims){
                        yVals[i] = (float) yValsArr[0][i];
                        ++i;
                    }
                    return;
                }
                if(x >= knot_arr[knotCount - 1]){
                    int i = 0;
                    while(i < dims){
                        yVals[i] = (float) yValsArr[knotCount - 1][i];
                        ++i;
                    }
                    return;
                }
                int xStart = 0;
                while(xStart < knotCount - 1){
                    if(x == knot_arr[xStart]){
                        int i = 0;
                        while(i < dims){
                            yVals[i] = (float) yValsArr[xStart][i];
                            ++i;
                        }
                    }
                    if(x < knot_arr[++xStart]){
                        double granularity = (knot_arr[xStart] - knot_arr[xStart - 1]);
                        double ratio = (x - knot_arr[xStart-1]) / granularity;
                        int i = 0;
                        while(i < dims){
                            yVals[i] = (float) ((1 - ratio) * yValsArr[xStart-1][i] + ratio * yValsArr[xStart][i]);
                            ++i;
                        }
                        break;
                    }
                }
            }
        }
    }

    @Override
    public final double slope(double x) {
        switch(kind){
            case 0:
                break;
            default:{
                double[] knot_arr = knots;
                int len = knot_arr.length;
                // Piecewise-linear mode clamps x into the knot range and returns the first
                // column's difference quotient over the first interval whose right knot is at or
                // past x, so a shared knot takes the left interval: knots {0, 10, 20} with outputs
                // {0, 5, 25} give 0.5 at x = 10 and 2.0 at x = 15.
                double ret = knot_arr[0];
                if(x < ret){
                    x = ret;
                }
                else if(x >= knot_arr[len-1]){
                    x = knot_arr[len-1];
                }
                int i = 0;
                while(i < len - 1){
                    if(x <= knot_arr[i + 1]){
                        ret = knot_arr[i+1] - knot_arr[i];
                        double[][] yVals = (double[][]) segments;
                        double slope = (yVals[i + 1][0] - yVals[i][0]) / ret;
                        return slope;
                    }
                    ++i;
                }
                // Reached with a single knot, which has no interval, or with a NaN x.
                return 0F;
            }
        }
        int idx = 0;
        CurveSegment[] segs = (CurveSegment[]) segments;
        double rt = segs[0].start;
        if(x < rt){
            x = rt;
        }
        if(x > segs[segs.length-1].end){
            x = segs[segs.length-1].end;
        }
        while(idx < segs.length){
            CurveSegment seg = segs[idx];
            if(x <= seg.end){
                if(seg.linear){
                    // A straight segment's slope is its constant baseX; curved ones report
                    // derivative() after locate(x).
                    return seg.baseX;
                }
                seg.locate(x);
                seg = segs[idx];
                return (seg.derivative());
            }
            ++idx;
        }
        return Double.NaN;
    }

    @Override
    public final void slope(double x, double[] yVals) {
        switch(kind){
            case 0:{
                CurveSegment[] segs = (CurveSegment[]) segments;
                int idx = 0;
                double rt = segs[0].start;
                if(x < rt){
                    x = rt;
                }
                else if(x > segs[segs.length-1].end){
                    x = segs[segs.length-1].end;
                }
                while(idx < segs.length){
                    CurveSegment seg = segs[idx];
                    if(x <= seg.end){
                        if(seg.linear){
                            // Straight segments give their constant rates baseX and baseY, the
                            // output changes divided by the input span.
                            yVals[0] = seg.baseX;
                            yVals[1] = seg.baseY;
                            break;
                        }
                        seg.locate(x);
                        seg = segs[idx];
                        yVals[0] = seg.derivative();
                        // The tangent (xScale * fracY, -yScale * fracX) is scaled to length scale,
                        // the arc length per unit input, and its second component, negated for
                        // rising arcs, becomes the second output.
                        double dxdt = seg.xScale * seg.fracY;
                        double dydt = - seg.yScale * seg.fracX;
                        double scaleFactor = seg.scale / Math.hypot(dxdt, dydt);
                        if(seg.rising){
                            dxdt = -dydt * scaleFactor;
                        }
                        else{
                            dxdt = dydt * scaleFactor;
                        }
                        yVals[1] = dxdt;
                        break;
                    }
                    ++idx;
                }
                return;
            }
        }
        double[] knot_arr = knots;
        int len = knot_arr.length;
        double[][] yValsArr = (double[][]) segments;
        int dims = yValsArr[0].length;
        double ret = knot_arr[0];
        // Clamps x into the knot range, then writes for each column the difference quotient of the
        // first interval whose right knot is at or past x; with a single knot nothing is written.
        if(x <= ret){
            x = ret;
        }
        else if(x >= knot_arr[len-1]){
            x = knot_arr[len-1];
        }
        int idx = 0;
        while(idx < len - 1){
            if(x <= knot_arr[idx + 1]){
                ret = (knot_arr[idx+1] - knot_arr[idx]);
                int i = 0;
                while(i < dims){
                    yVals[i] = (double) ((yValsArr[idx + 1][i] - yValsArr[idx][i]) / ret);
                    ++i;
                }
                return;
            }
            ++idx;
        }
    }

    /**
     * Piecewise-linear mode; knots and segments must be assigned before any evaluation.
     */
    public SplineCurve() {
        kind = 1;
    }

    /**
     * Takes one angle code per interval, ascending xVals and one output point per knot, reading
     * only the first two entries of each yVals row; angles needs at least xVals.length - 1 codes.
     */
    public SplineCurve(int[] angles, double[] xVals, double[][] yVals) {
        kind = 0;
        knots = xVals;
        segments = new CurveSegment[xVals.length-1];
        int i = 0;
        int cur = 1;
        // segment mode: 1 or 2 for arcs of either direction, 3 for a straight line
        int j = 1;
        while(i < ((CurveSegment[]) segments).length){
            // Codes 1 and 2 fix the arc direction and remember it in cur, 3 flips the remembered
            // direction, 0 forces a line without touching cur, and other codes repeat the previous
            // mode; codes {1, 3, 3, 0, 3} give directions 1, 2, 1, line, 2.
            switch(angles[i]){
                case 0:
                    j = 3;
                    break;
                case 1:
                    cur = 1;
                    j = cur;
                    break;
                case 2:
                    cur = 2;
                    j = cur;
                    break;
                case 3:{
                    // alternate the arc direction
                    if(cur != 1){
                        j = 1;
                    }
                    else{
                        j = 2;
                    }
                    cur = j;
                    break;
                }
            }
            double x0 = xVals[i];
            double x1 = xVals[i+1];
            double[] y0 = yVals[i];
            double y0_0 = y0[0];
            double y0_1 = y0[1];
            double[] y1 = yVals[i+1];
            double y1_0 = y1[0];
            double y1_1 = y1[1];
            CurveSegment seg = new CurveSegment();
            seg.linear = false;
            boolean rising = j == 1;
            seg.rising = rising;
            double span = x1 - x0;
            seg.start = x0;
            seg.end = x1;
            seg.invSpan = 1 / span;
            if(3 == j)
                seg.linear = true;
            double dx = y1_0 - y0_0;
            double dy = y1_1 - y0_1;
            // Near-zero change on either output axis also forces a line: from (0, 0) to (5,
            // 0.0005) the y change is under 0.001.
            if((seg.linear) || (Math.abs(dx) < 0.001) || (Math.abs(dy) < 0.001)){
                seg.linear = true;
                seg.linX0 = y0_0;
                seg.linX1 = y1_0;
                seg.linY0 = y0_1;
                seg.linY1 = y1_1;
                seg.arcLength = Math.hypot(dx, dy);
                // A line from (0, 0) to (3, 4) over input span 2 gets arcLength 5, scale 2.5,
                // baseX 1.5 and baseY 2.
                seg.scale = seg.arcLength * seg.invSpan;
                seg.baseX = dx / span;
                seg.baseY = dy / span;
            }
            else{
                int N = 90;
                seg.table = new double[101];
                // Direction 1 counts as rising: a rising arc from (0, 0) to (2, 3) gets xScale -2,
                // baseX 2, yScale 3, baseY 0; a falling one gets xScale 2, baseX 0, yScale -3,
                // baseY 3.
                seg.xScale = ( !(rising) ? 1 : -1) * dx;
                seg.yScale = (rising ? 1 : -1) * dy;
                seg.baseX = rising ? y1_0 : y0_0;
                seg.baseY = rising ? y0_1 : y1_1;
                double offset = y0_1 - y1_1;
                int counter = 0;
                double sinA = 0.0;
                double cosA = 0.0;
                double xi = 0.0;
                // cumulative arc length over a quarter ellipse
                while((counter <= N)){
                    // Each of the N = 90 steps is one degree; the running sum of chord lengths
                    // between points (dx sin a, offset cos a), where offset is -dy, goes into the
                    // static CurveSegment.cumulative, which each arc construction overwrites.
                    double interval = 90.0/N;
                    double angle = counter * interval;
                    double rad = Math.toRadians(angle);
                    double x_i = dx * Math.sin(rad);
                    double y_i = offset * Math.cos(rad);
                    if((counter > 0)){
                        xi = xi + Math.hypot(x_i - sinA, y_i - cosA);
                        CurveSegment.cumulative[counter] = xi;
                    }
                    sinA = x_i;
                    cosA = y_i;
                    ++counter;
                }
                seg.arcLength = xi;
                // Dividing by the total makes entry 90 equal 1.
                int k = 0;
                while(k <= N){
                    CurveSegment.cumulative[k] /= xi;
                    ++k;
                }
                // lookup table from arc-length fraction to angle fraction
                int t = 0;
                while(t < seg.table.length){
                    // Entry t is the angle fraction at arc-length fraction t/100: an exact search
                    // hit gives idx/90, a target below every element gives 0, and otherwise the
                    // neighbours are interpolated.
                    double target = ((double) t) / ((double) (seg.table.length - 1));
                    int idx = Arrays.binarySearch(CurveSegment.cumulative, target);
                    if(idx >= 0){
                        seg.table[t] = (idx / (double) N);
                    }
                    else if(idx == -1){
                        seg.table[t] = 0F;
                    }
                    else{
                        // The search returned -(p + 1) for insertion point p, so lower and upper
                        // become p - 1 and p; a target 0.5 between cumulative[44] = 0.49 and
                        // cumulative[45] = 0.51 returns -46 and yields (0.5 + 44) / 90, about
                        // 0.494.
                        idx = -idx;
                        int lower = idx - 2;
                        int upper = idx - 1;
                        double cl = CurveSegment.cumulative[lower];
                        seg.table[t] = ((target - cl) / (CurveSegment.cumulative[upper] - cl) + lower) / (double) N;
                    }
                    ++t;
                }
                // Arc length per unit input span, which slope uses to size the tangent.
                seg.scale = seg.arcLength * seg.invSpan;
            }
            ((CurveSegment[]) segments)[i] = seg;
            ++i;
        }
    }
}
