package download;

import okhttp3.Call;

/** One running HTTP download; cancel stops its call. */
public final class DownloadJob
{
    public final Call call;

    public DownloadJob(Call call)
    {
        this.call = call;
    }

    public void cancel()
    {
        if (call != null) call.cancel();
    }
}
