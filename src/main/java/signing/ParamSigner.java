package signing;

import java.util.Map;

import audio.util.AppUtils;

/** Adds the request signature to a sorted parameter map, as the split service expects. */
public final class ParamSigner
{
    private ParamSigner()
    {
    }

    @SuppressWarnings("unchecked")
    public static void sign(java.util.TreeMap params)
    {
        AppUtils.signParams(params);
    }
}
