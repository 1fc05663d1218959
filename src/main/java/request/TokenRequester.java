/*
 * Runs an HTTP exchange on a TaskExecutor thread and hands the result, which may be null, to a
 * callback on that same pool thread. Callbacks must therefore post any UI work to the main looper.
 */
package request;

import android.os.Bundle;

import cn.futu.component.log.FtLog;

import net.HttpClient;
import net.HttpRequest;
import net.HttpResponse;

import task.TaskExecutor;

public final class TokenRequester {
    public static final TokenRequester INSTANCE = new TokenRequester();

    // Hands the message to the callback on the calling thread.
    public void sendWithMessage(String url, HttpRequest request, HttpResponse message, Bundle extraInfo, HttpClient.Callback callback) {
        FtLog.i("TokenRequester", url + " --> " + (message == null ? "no response" : message.statusCode));
        callback.onResponse(message);
    }

    public void send(String url, HttpRequest request, HttpClient.Callback callback) {
        TaskExecutor.getInstance().submit(jobContext -> {
            // createMessage blocks inside the pool job, never on the caller's thread; the
            // extra-info argument is null on this path.
            sendWithMessage(url, request, HttpClient.getInstance().createMessage(request), null, callback);
            return null;
        });
    }
}
