// Stand-in for update_app (com.vector.update_app), not served by any registry.
// Receives the exceptions of an update check. Only the members this app uses.
package com.vector.update_app.listener;

public interface ExceptionHandler {
    void onException(Exception e);
}
