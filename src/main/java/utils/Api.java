package utils;

/** The split service's client. */
public final class Api
{
    public static final ApiClient client = new ApiClient();

    private Api()
    {
    }
}
