/*
 * Turns the outcome of an HTTP call into a TimeFormat.postResult with decodeOutcome and the
 * request id. A response is posted as code 1 with the body text, and a failure as code 2 with the
 * exception message. Mode 0 logs under httpGet and any other mode under httpPost. Neither mode
 * posts anything when the call's n flag is set.
 */
package app.download2;

import android.util.Log;

import java.io.IOException;

import util.TimeFormat;
import r5.M_2;
import r5.k_2;
import r5.l_2;

public final class HttpCallback implements l_2 {
    public final DecodeOutcome decodeOutcome;
    /**
     * rid tags each posted result for its receiver, while url is only written to the log.
     */
    public final int rid;
    public final String url;
    public final int mode;

    public HttpCallback(DecodeOutcome decodeOutcome, int requestId, String url, int mode) {
        this.mode = mode;
        this.decodeOutcome = decodeOutcome;
        this.rid = requestId;
        this.url = url;
    }

    @Override
    public final void onFailure(k_2 call, IOException iOException) {
        // Both branches post code 2 with the exception message, which may be null. Only mode 0
        // also prints the stack trace.
        switch (this.mode) {
            case 0:
                String message = iOException.getMessage();
                TimeFormat.postResult(this.decodeOutcome, 2, rid, 0, message);
                iOException.printStackTrace();
                return;
            default:
                String message2 = iOException.getMessage();
                TimeFormat.postResult(this.decodeOutcome, 2, rid, 0, message2);
                return;
        }
    }

    @Override
    public final void onResponse(k_2 call, final M_2 response) throws IOException {
        switch (this.mode) {
            case 0:
                // The call must be a v5.h_2, or this cast throws ClassCastException.
                v5.h_2 activeCall = (v5.h_2) call;
                // n is set once the call has been canceled
                if (!activeCall.n) {
                    // In mode 0, a failed body read is reported through onFailure, so the result
                    // arrives as code 2.
                    String body;
                    try {
                        body = response.g.string();
                    } catch (IOException e) {
                        onFailure(call, e);
                        return;
                    }
                    TimeFormat.postResult(this.decodeOutcome, 1, this.rid, 0, body);
                    Log.i("RaHttp", "httpGet onResponse url=" + this.url);
                    Log.i("RaHttp", "httpGet onResponse json=" + body);
                    return;
                }
                // When n is set, mode 0 still closes the body, and nothing is posted.
                response.g.close();
                return;
            default:
                v5.h_2 activeCall2 = (v5.h_2) call;
                if (!activeCall2.n) {
                    // If response.g is null, code 1 is posted with an empty body and nothing is
                    // logged.
                    String body = "";
                    if (response.g != null) {
                        try {
                            body = response.g.string();
                        } catch (IOException e) {
                            // A body read failure here is also rerouted to onFailure and posted as
                            // code 2.
                            onFailure(call, e);
                            return;
                        }
                        Log.i("RaHttp", "httpPost onResponse url=" + this.url);
                        Log.i("RaHttp", "httpPost onResponse json=" + body);
                    }
                    TimeFormat.postResult(this.decodeOutcome, 1, this.rid, 0, body);
                    return;
                }
        }
    }
}
