package app.media2;

import app.common.SessionState;

/** The app clock that the server time syncs into. */
public final class ServerClock
{
    public static final SessionState instance = Analytics.tracker;

    private ServerClock()
    {
    }
}
