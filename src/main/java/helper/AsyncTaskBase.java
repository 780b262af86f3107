/*
 * Runs an AsyncTask whose steps each receive a host object held only weakly. Subclasses implement
 * the host-taking overloads, and the final framework overrides look the host up at every step and
 * skip the call once it has been collected.
 */
package helper;

import android.os.AsyncTask;

import java.lang.ref.WeakReference;

/**
 * An AsyncTask that holds its host weakly and hands it to each step; the steps are skipped once
 * the host is gone.
 */
public abstract class AsyncTaskBase<Params, Progress, Result, Host> extends AsyncTask<Params, Progress, Result> {
    private final WeakReference<Host> hostRef;

    protected AsyncTaskBase(Host host) {
        this.hostRef = new WeakReference<>(host);
    }

    protected abstract void onPreExecute(Host host);

    protected abstract Result doInBackground(Host host, Params... params);

    protected abstract void onPostExecute(Host host, Result result);

    @Override
    protected final void onPreExecute() {
        Host host = hostRef.get();
        if (host != null) {
            onPreExecute(host);
        }
    }

    @SafeVarargs
    @Override
    protected final Result doInBackground(Params... params) {
        Host host = hostRef.get();
        // With no host, no work runs and the result is null, and onPostExecute then finds no host
        // either.
        return host == null ? null : doInBackground(host, params);
    }

    @Override
    protected final void onPostExecute(Result result) {
        Host host = hostRef.get();
        if (host != null) {
            onPostExecute(host, result);
        }
    }
}
