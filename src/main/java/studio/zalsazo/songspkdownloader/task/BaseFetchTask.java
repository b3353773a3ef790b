/*
 * Downloads one page with jsoup in the background; subclasses override fetchDocument, call this
 * version first and then parse document.
 */
package studio.zalsazo.songspkdownloader.task;

import android.os.AsyncTask;

import java.io.IOException;
import java.net.SocketTimeoutException;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

import studio.zalsazo.songspkdownloader.listener.ResultsListener;

public class BaseFetchTask extends AsyncTask<Void, Void, Void> {

    protected boolean timedOut = false;
    protected boolean networkFailed = false;
    protected String url;

    protected Document document;

    public ResultsListener listener = null;

    private void notifyListener() {
        if (listener != null) { listener.setLoadingState(networkFailed, timedOut); }
    }

    @Override
    protected Void doInBackground(Void... params) {
        return fetchDocument(params);
    }

    /**
     * A failed fetch cancels the task, so onPostExecute is skipped and the listener gets only the
     * failure flags from here.
     */
    @Override
    protected void onCancelled(Void aVoid) {
        super.onCancelled(aVoid);
        notifyListener();
    }

    protected Void fetchDocument(Void... params) {
        try {
            // The timeout catch comes first because SocketTimeoutException is an IOException;
            // either failure leaves document null, which subclasses check.
            document = Jsoup.connect(url).userAgent("Android").followRedirects(true).get();
        } catch (SocketTimeoutException ex) {
            timedOut = true;
            cancel(true);
        } catch (IOException ex) {
            networkFailed = true;
            cancel(true);
        }
        return null;
    }
}
