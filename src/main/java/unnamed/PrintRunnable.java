package unnamed;

import android.content.Context;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.webkit.WebView;

import app.ixverix.britain_acad_login_portal.MainActivity;

import io.flutter.plugin.common.MethodChannel;

public final class PrintRunnable implements Runnable {
    // 0: render the HTML in a new WebView, 1: open the print dialog for a WebView
    public final int mode;
    public final MainActivity activity;
    public final Object target;
    public final MethodChannel.Result result;
    public final int widthMm;
    public final String text;

    public PrintRunnable(MainActivity activity, String html, String jobName, int widthMm, MethodChannel.Result result) {
        this.mode = 0;
        this.activity = activity;
        this.text = html;
        this.target = jobName;
        this.widthMm = widthMm;
        this.result = result;
    }


    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                MainActivity hostActivity = this.activity;

                String html = this.text;
                String jobName = (String) this.target;
                int width = this.widthMm;
                MethodChannel.Result callback = this.result;

                try {
                    WebView previousView = hostActivity.webView;
                    if (previousView != null) {
                        previousView.destroy();
                    }
                } catch (Exception exception) {
                    // A failure destroying the previous WebView is ignored
                }
                try {
                    WebView webView = new WebView(hostActivity);
                    webView.getSettings().setJavaScriptEnabled(false);
                    webView.getSettings().setLoadWithOverviewMode(true);
                    webView.getSettings().setUseWideViewPort(true);
                    PrintState state = new PrintState();
                    webView.setWebViewClient(new PrintWebViewClient(state, hostActivity, webView, jobName, width, callback));
                    hostActivity.webView = webView;
                    webView.loadDataWithBaseURL("", html, "text/html", "UTF-8", null);
                } catch (Exception exception) {
                    String message = exception.getMessage();
                    callback.error("SYSTEM_PRINT_ERR", (message != null) ? message : "Could not initialize Android print.", null);
                }
                return;
        }
        WebView printView = (WebView) this.target;
        String title = this.text;
        MethodChannel.Result callback = this.result;
        PrintManager printManager;
        PrintDocumentAdapter documentAdapter;
        try {
            printManager = (PrintManager) this.activity.getSystemService(Context.PRINT_SERVICE);
            documentAdapter = printView.createPrintDocumentAdapter(title);
        } catch (Exception exception) {
            String message = exception.getMessage();
            callback.error("SYSTEM_PRINT_ERR", (message != null) ? message : "Android Print failed.", null);
            return;
        }
        int width = this.widthMm;
        // Roll width in mils: 80 mm rolls and wider, otherwise 58 mm
        int widthMils = width >= 80 ? 3150 : 2283;
        try {
            PrintAttributes.MediaSize mediaSize = new PrintAttributes.MediaSize(width + "MM",
                    width + "mm Thermal Roll", widthMils, 8000);
            PrintAttributes printAttributes = new PrintAttributes.Builder()
                    .setMediaSize(mediaSize)
                    .setMinMargins(PrintAttributes.Margins.NO_MARGINS)
                    .setColorMode(PrintAttributes.COLOR_MODE_MONOCHROME)
                    .build();
            printManager.print(title, documentAdapter, printAttributes);
            callback.success(MapBuilder.build(new Pair("", Boolean.TRUE), new Pair("message", "Opened Android Print dialog.")));
        } catch (Exception exception) {
            String message = exception.getMessage();
            callback.error("SYSTEM_PRINT_ERR", (message != null) ? message : "Android Print failed.", null);
        }
    }


    public PrintRunnable(MainActivity activity, WebView webView, String title, int widthMm, MethodChannel.Result result) {
        this.mode = 1;
        this.activity = activity;
        this.target = webView;
        this.text = title;
        this.widthMm = widthMm;
        this.result = result;
    }

}
