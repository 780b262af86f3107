// Stand-in for com.lefu.bluetooth.library.search.response.SearchResponse (the scale SDK's copy of a BLE client library), not
// served by any registry. Events of one LE scan.
package com.lefu.bluetooth.library.search.response;

import com.lefu.bluetooth.library.search.SearchResult;

public interface SearchResponse {
    void onSearchStarted();

    void onDeviceFounded(SearchResult device);

    /** The scan ran its full duration. */
    void onSearchStopped();

    void onSearchCanceled();

    /** The scan couldn't start or the stack stopped it. */
    void onSearchFailed(int errorCode);
}
