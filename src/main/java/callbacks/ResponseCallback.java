package callbacks;

import app.download2.DownloadStatusListener;

/** A fire-and-forget request's callback (kind 1: the task cancel): the answer needs no handling. */
public final class ResponseCallback implements DownloadStatusListener
{
    public final int kind;

    public ResponseCallback(int kind)
    {
        this.kind = kind;
    }

    @Override
    public void onStart(int id, String body)
    {
    }

    @Override
    public void onFinish(int id, String message)
    {
    }
}
