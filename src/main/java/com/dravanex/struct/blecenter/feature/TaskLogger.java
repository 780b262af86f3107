/*
 * Formats a recorded task's log lines into one framed block and delivers it to BleOperator's log
 * listeners. Each stored line is reordered so the fixed "QN-BLE" label sits in third place,
 * matching the line layout used by the other loggers. The whole block, with banner and note lines
 * before and after, is sent as one string.
 */
package com.dravanex.struct.blecenter.feature;

import com.dravanex.struct.blecenter.abstraction.LibLogListener;
import com.dravanex.struct.blecenter.constant.ModuleTag;
import com.dravanex.struct.blecenter.opera.BleOperator;

import java.util.ArrayList;
import java.util.Collections;

public final class TaskLogger {
    /**
     * Any attempt to instantiate throws NullPointerException, so only the static method is meant
     * to be used.
     */
    public TaskLogger() {
        throw null;
    }

    /**
     * Each inner list must hold at least three strings; with fewer, the array length below is
     * negative and NegativeArraySizeException is thrown.
     */
    public static void logToOutside(ArrayList<ArrayList<String>> processLogs, ModuleTag moduleTag) {
        StringBuilder stringBuilder = new StringBuilder();
        String n = "\n";
        stringBuilder.append(" ").append(n).append(" ").append(n).append("|| ")
                .append("=========================================================================================================START=========================================================================================================")
                .append(n).append("|| ").append("包含Task的日志为上个蓝牙交互任务的完整流程记录，仅仅是日志打印，不意味着重新执行一次相同蓝牙操作操作")
                .append(n).append("||").append(n);

        for (ArrayList<String> line : processLogs) {
            String[] lineArray = line.toArray(new String[0]);
            // Elements from index 3 onward are copied as the remaining words. For example,
            // ["t","D","X","a","b"] becomes "t D QN-BLE X a b".
            String[] toConvert = new String[lineArray.length - 3];
            System.arraycopy(lineArray, 3, toConvert, 0, lineArray.length - 3);
            String modulePlaceHolder = "QN-BLE";

            // The anonymous ArrayList subclass fills itself in its initializer, inserting the
            // label between the second and third stored elements.
            String result = String.join(" ", new ArrayList<String>() {{
                add(lineArray[0]);
                add(lineArray[1]);
                add(modulePlaceHolder);
                add(lineArray[2]);
                Collections.addAll(this, toConvert);
            }});

            // Each line is prefixed with "|| " so it sits inside the banner frame.
            stringBuilder.append("|| ").append(result).append(n);
        }
        stringBuilder.append("||\n|| ").append("包含Task的日志为上个蓝牙交互任务的完整流程记录，仅仅是日志打印，不意味着重新执行一次相同蓝牙操作操作")
                .append(n)
                .append("|| ").append(
                "==========================================================================================================END==========================================================================================================")
                .append(n).append(" ").append(n).append(" ").append(n);

        LibLogListener libLogListener = BleOperator.getLibLogListener();
        // The block goes out in a single onLog call, so a listener receives it as one multi-line
        // message.
        if (libLogListener != null)
            libLogListener.onLog(stringBuilder.toString());

        // The moduleTag only decides whether the wrist listener also receives the block.
        if (moduleTag == ModuleTag.WRIST || moduleTag == ModuleTag.CENTER) {
            LibLogListener wristLogListener = BleOperator.getWristLogListener();
            if (wristLogListener != null)
                wristLogListener.onLog(stringBuilder.toString());
        }
    }
}
