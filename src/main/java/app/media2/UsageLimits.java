package app.media2;

import app.common.SessionState;

/** The free tier's usage limits; splitLimit counts free splits per day. */
public final class UsageLimits
{
    public static final SessionState splitLimit = Analytics.tracker;

    private UsageLimits()
    {
    }
}
