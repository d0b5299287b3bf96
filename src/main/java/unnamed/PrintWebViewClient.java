/*
 * Waits for the WebView page to finish loading, then hands printing to PrintRunnable on the main
 * looper. The PrintState is shared across loads, so the dialog opens at most once even if
 * onPageFinished fires more than once.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.ixverix.britain_acad_login_portal.MainActivity;

import io.flutter.plugin.common.MethodChannel;

/** Opens the print dialog once the receipt page has finished loading. */
public final class PrintWebViewClient extends WebViewClient {
    public final PrintState state;
    public final MainActivity activity;
    public final WebView webView;
    public final String jobName;
    public final int widthMm;
    public final MethodChannel.Result result;

    public PrintWebViewClient(PrintState state, MainActivity activity, WebView webView, String jobName, int widthMm, MethodChannel.Result result) {
        this.state = state;
        this.activity = activity;
        this.webView = webView;
        this.jobName = jobName;
        this.widthMm = widthMm;
        this.result = result;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        if (state.printed) {
            return;
        }
        // Set before posting, so a second call that arrives before the post runs still returns
        // early.
        state.printed = true;
        // Posting runs the print on a later turn of the main loop, not inside the load callback.
        new Handler(Looper.getMainLooper()).post(new PrintRunnable(activity, webView, jobName, widthMm, result));
    }
}
