/*
 * Holds one process-wide Bluetooth client and the device configuration list for the scale SDK.
 * initSdk creates the client once, then routes the config argument by suffix: ".config" files go
 * through decryption, ".json" files are read from assets, and anything else is parsed as raw JSON
 * text. Every route except the early return in decodeDeviceConfig ends in setDeviceConfigJsonStr,
 * which parses with Gson and hands the list to setConfigDeviceList. getDeviceConfigVo then looks
 * entries up by id, and setNetConfig feeds an already obtained encrypted string into the same
 * path.
 */
package com.norveto.ppscale

import android.content.Context

import com.lefu.bluetooth.library.BluetoothClient
import com.lefu.bluetooth.library.utils.BluetoothLog
import com.lefu.bluetooth.library.utils.BluetoothUtils
import com.lefu.gson.Gson
import com.lefu.gson.reflect.TypeToken
import com.lefu.ppbase.util.Logger
import com.lefu.ppbase.util.ReadJsonUtils
import com.lefu.ppbase.vo.DeviceConfigVo
import com.norveto.ppscale.config.ConfigDecryptor

object PPBluetoothKit {
    val TAG = "PPBluetoothKit"
    /**
     * Created by the first initSdk call and kept after that, so later calls reuse the client built
     * with the first Context.
     */
    var bluetoothClient: BluetoothClient? = null
    /**
     * Stays null until a config load yields a non-empty list, and only a non-empty list replaces
     * it.
     */
    var deviceConfigVos: List<DeviceConfigVo>? = null

    fun initSdk(
        context: Context,
        appKey: String,
        secretKey: String,
        configPath: String
    ) {
        Logger.d("$TAG initSdk")
        if (bluetoothClient == null) {
            bluetoothClient = BluetoothClient(context)
        }

        when {
            configPath.endsWith(".config") -> {
                decodeDeviceConfig(context, appKey, secretKey, configPath)
            }

            configPath.endsWith(".json") -> {
                setDeviceConfigFilePath(context, appKey, secretKey, configPath)
            }

            else -> {
                // A path without either suffix is taken as the JSON text itself, for example a
                // string beginning with "[".
                setDeviceConfigJsonStr(configPath)
            }
        }
    }

    private fun decodeDeviceConfig(
        context: Context,
        appKey: String,
        appSecret: String,
        configPath: String
    ) {
        Logger.d("$TAG initSdk appKey: $appKey configPath: $configPath")

        val configJsonStr = when {
            // Packages with this name prefix decode through decodeConfigs, and all others read the
            // asset and decrypt it here.
            context.packageName.startsWith("com.lefu.pp") -> {
                Logger.d("$TAG apply default connfiguration")
                ConfigDecryptor.decodeConfigs(context, appKey, appSecret, configPath)
            }

            else -> {
                if (configPath.contains("torre") && context.packageName.startsWith("com.lefu.")) {
                    Logger.d("$TAG apply torre connfiguration")
                    // Returns before setDeviceConfigJsonStr, so the current device list is left
                    // unchanged.
                    return
                }

                // The bundled demo key must not be used by integrators
                if (appKey == "YOUR_DEMO_APP_KEY") {
                    val error = "$TAG initSdk Error Please replace with your own AppKey, AppSecret, and config files "
                    Logger.e(error)
                    throw IllegalAccessException(error)
                }
                val readJsonStr = ReadJsonUtils.readLanguageJsonFromAssets(context, configPath)
                ConfigDecryptor.decrypt(appKey, appSecret, readJsonStr)
            }
        }
        setDeviceConfigJsonStr(configJsonStr)
    }

    private fun setDeviceConfigFilePath(
        context: Context,
        appKey: String,
        secretKey: String,
        configPath: String
    ) {
        Logger.d(TAG + " initSdk appKey:" + appKey + " configPath:" + configPath)
        val deviceConfigJsonStr = ReadJsonUtils.readLanguageJsonFromAssets(context, configPath)
        setDeviceConfigJsonStr(deviceConfigJsonStr)
    }

    @Throws(Throwable::class)
    fun setNetConfig(context: Context, appKey: String, secretKey: String, encryptStr: String) {
        Logger.d("$TAG setNetConfig appKey: $appKey")

        val decrypt = ConfigDecryptor.decrypt(appKey, secretKey, encryptStr)
        setDeviceConfigJsonStr(decrypt)
    }

    fun setDeviceConfigJsonStr(jsonStr: String) {
        // The TypeToken subclass keeps the List element type, which Gson cannot get from a plain
        // class literal.
        val type = object : TypeToken<List<DeviceConfigVo>>() {}.type
        val deviceConfigVos =
            Gson().fromJson<List<DeviceConfigVo>?>(jsonStr, type)
        Logger.d("$TAG initSdk device size ${deviceConfigVos?.size}")
        setConfigDeviceList(deviceConfigVos)
    }

    fun setConfigDeviceList(deviceConfigVos: List<DeviceConfigVo>?) {
        // A null or empty parse result only logs an error, so a previously loaded list survives a
        // bad config.
        if (deviceConfigVos.isNullOrEmpty()) {
            Logger.e("$TAG setConfigDeviceList Error deviceConfigVos is empty")
        } else {
            this.deviceConfigVos = deviceConfigVos
        }

        deviceConfigVos?.forEach {
            Logger.i(TAG + " : " + it.toString())
        }
    }

    fun getDeviceConfigVo(deviceSettingId: Int): DeviceConfigVo? {
        // If ids repeat, the first entry wins. Returns null when nothing is loaded or no id
        // matches.
        return deviceConfigVos?.firstOrNull { it.id == deviceSettingId }
    }

    fun setDebug(isDebug: Boolean) {
        Logger.e("SDK debug:$isDebug")
        // Switches SDK logging and Bluetooth library logging together.
        Logger.enabled = isDebug
        BluetoothLog.setDebug(isDebug)
    }

    fun isBluetoothOpened(): Boolean {
        return BluetoothUtils.isBluetoothEnabled()
    }

    fun openBluetooth(): Boolean {
        return BluetoothUtils.openBluetooth()
    }
}
