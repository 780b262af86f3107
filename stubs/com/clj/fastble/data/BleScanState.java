// Stand-in for FastBLE's com.clj.fastble.data.BleScanState (FastBLE is served by no registry).
package com.clj.fastble.data;

public enum BleScanState {
    STATE_IDLE,
    STATE_SCANNING
}
