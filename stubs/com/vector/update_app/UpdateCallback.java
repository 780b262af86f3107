// Stand-in for update_app (com.vector.update_app), not served by any registry.
// The steps of an update check that the app fills in. Only the members this app uses.
package com.vector.update_app;

public abstract class UpdateCallback {

    /**
     * Turns the server's answer into an UpdateAppBean; isUpdate() tells whether there is a new app.
     */
    protected abstract UpdateAppBean parseJson(String json);

    protected abstract void hasNewApp(UpdateAppBean updateApp, UpdateAppManager updateAppManager);

    protected abstract void onBefore();

    protected abstract void onAfter();

    /**
     * No new app, or the check failed; error tells which.
     */
    protected abstract void noNewApp(String error);
}
