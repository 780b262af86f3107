// Stand-in for the scale SDK's device-link layer (BLE centre; Bluetooth hardware and the vendor's
// device library can't be had): action a single task runs when done. The SDK's files only hold it
// (SingleTask.singleTaskDoneAction); its members come with the tasks that use it.
package com.dravanex.struct.blecenter.feature.request.inter;

public interface SingleTaskDoneAction {
}
