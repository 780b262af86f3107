/*
 * Drives one connected scale over Bluetooth LE. A successful connect hands the GATT profile to
 * BleProfileParser with this controller as its filter interface, and the methods here record the
 * write service and characteristic, subscribe to data notifications, and store the Device
 * Information and battery characteristics. Every outgoing command goes through
 * getBleSendManager(service, character), using the pair that targetWrite stored. Incoming
 * notifications and search data go to PPDataCenter, which also holds the history callback. Wi-Fi
 * replies go to the callback registered with ConfigWifiManager, and deviceInfoInterface holds
 * whichever listener was passed most recently.
 */
package com.norveto.ppscale.device.PeripheralApple

import android.text.TextUtils
import com.lefu.bluetooth.library.connect.response.BleNotifyResponse
import com.lefu.bluetooth.library.connect.response.BleReadResponse
import com.lefu.bluetooth.library.model.BleGattCharacter
import com.lefu.bluetooth.library.model.BleGattProfile
import com.lefu.ppbase.PPScaleDefine
import com.lefu.ppbase.util.Logger
import com.lefu.ppbase.vo.PPUnitType
import com.lefu.ppbase.vo.PPUserModel
import com.norveto.ppscale.PPBluetoothKit
import com.norveto.ppscale.business.manager.ConfigWifiManager
import com.norveto.ppscale.business.manager.PPDataCenter
import com.norveto.ppscale.business.ble.profile.BleProfileParser
import com.norveto.ppscale.business.ble.send.BleSendHelper
import com.norveto.ppscale.business.ble.configWifi.PPConfigWifiAppleStateMenu
import com.norveto.ppscale.business.ble.configWifi.PPConfigWifiInfoInterface
import com.norveto.ppscale.business.ble.listener.PPBleSendResultCallBack
import com.norveto.ppscale.business.ble.listener.PPDataChangeListener
import com.norveto.ppscale.business.ble.listener.PPDeviceInfoInterface
import com.norveto.ppscale.business.ble.listener.PPHistoryDataInterface
import com.norveto.ppscale.business.state.PPBleWorkState
import com.norveto.ppscale.device.BleGattProfileFliterInterface
import com.norveto.ppscale.device.PPBlutoothPeripheralBaseController
import com.norveto.ppscale.util.ByteUtil
import com.norveto.ppscale.vo.PPScaleSendState
import java.util.UUID

class PPBlutoothPeripheralAppleController : PPBlutoothPeripheralBaseController(), BleGattProfileFliterInterface {

    /**
     * Filled by targetDeviceInfo; readDeviceInfo iterates these characteristics and reads each one
     * from this service.
     */
    var characterDeviceInfoService: UUID? = null
    var characterDeviceInfoCharacters: List<BleGattCharacter>? = null
    /**
     * Write service and characteristic stored by targetWrite; every command method passes this
     * pair to getBleSendManager.
     */
    var service: UUID? = null
    var character: UUID? = null
    /**
     * Stored by batteryRead for its notification subscription and reused by readDeviceBattery for
     * one-off reads of the same characteristic.
     */
    var characterBatteryUUID: UUID? = null
    var characterBatteryService: UUID? = null
    /**
     * Replaced on each readDeviceInfo or readDeviceBattery call; battery notifications report to
     * whichever listener was set last.
     */
    var deviceInfoInterface: PPDeviceInfoInterface? = null

    // 秤通过通知上报的数据交给数据中心处理
    private val bleNotifyResponse = object : BleNotifyResponse {
        // Converts the raw bytes with ByteUtil.byteToString and passes them, with the current
        // deviceModel, to the same PPDataCenter entry point as onSearchResponse, but without
        // prefix stripping or a signature check.
        override fun onNotify(service: UUID?, character: UUID?, value: ByteArray?) {
            PPDataCenter.instance().handleSearchData(ByteUtil.byteToString(value), deviceModel)
        }

        override fun onResponse(code: Int) {
            Logger.d("$tag targetNotify onResponse code = $code")
        }
    }

    /**
     * After the pair is stored, listeners are told the device is writable, which signals that
     * commands can now be sent.
     */
    override fun targetWrite(serviceUUID: UUID?, uuid: UUID?) {
        Logger.d("$tag targetWrite serviceUUID: $serviceUUID uuid: $uuid")
        service = serviceUUID
        character = uuid
        bleStateInterface?.monitorBluetoothWorkState(
            PPBleWorkState.PPBleWorkStateWritable,
            deviceModel
        )
    }

    /**
     * Only stores the service and its characteristics; nothing is read until readDeviceInfo is
     * called.
     */
    override fun targetDeviceInfo(uuid : UUID? , list: MutableList<BleGattCharacter>?) {
        characterDeviceInfoService = uuid
        characterDeviceInfoCharacters = list
    }

    override fun targetNotify(serviceUUID: UUID?, uuid: UUID?) {
        Logger.d("targetResponse serviceUUID: $serviceUUID uuid: $uuid")
        // Subscribes with the shared bleNotifyResponse, so every notification from this
        // characteristic ends up in PPDataCenter.handleSearchData.
        PPBluetoothKit.bluetoothClient?.notify(
            deviceModel?.deviceMac,
            serviceUUID,
            uuid,
            bleNotifyResponse
        )
    }

    /**
     * Issues one asynchronous read. Each response decides from its own characteristic UUID which
     * deviceModel field to set. The response whose UUID matches lastChar fires
     * readDeviceInfoComplete, so completion is tied to that characteristic's response rather than
     * to a count of finished reads.
     */
    private fun readDeviceInfoFromCharcter(
        uuid: UUID,
        deviceInfoInterface: PPDeviceInfoInterface?,
        lastChar: BleGattCharacter
    ) {
        val characterId = uuid.toString()
        PPBluetoothKit.bluetoothClient?.read(deviceModel?.deviceMac, characterDeviceInfoService, uuid, object :  BleReadResponse{
            override fun onResponse(code: Int, data: ByteArray?) {
                // Bytes are first turned into a hex string, and that hex text is then decoded back
                // into a string value.
                val hex = ByteUtil.hexStringToString(ByteUtil.byteToString(data))
                // Matches the 16-bit assigned number inside the full UUID string: 2a24 is Model
                // Number, 2a28 Software Revision and 2a25 Serial Number. Any other characteristic
                // sets nothing, but it can still trigger the completion check below.
                if (characterId.contains("00002a24")) {
                    Logger.d("modelNumber = $hex")
                    deviceModel?.setModelNumber(hex)
                    // Health Scale5：型号为 UTC-0 时按 UTC 同步时间
                    if ("Health Scale5" == deviceModel?.deviceName) {
                        if (null != hex && hex == "UTC-0") {
                            sendSyncTimeUTC(null)
                        } else {
                            syncTime(null)
                        }
                    }
                } else if (characterId.contains("00002a28")) {
                    Logger.d("softwareRevision = $hex")
                    deviceModel?.setSoftwareVersion(hex)
                } else if (characterId.contains("00002a25")) {
                    Logger.d("serialNumber = $hex")
                    deviceModel?.setSerialNumber(hex)
                }
                // 读到最后一个特征时，把设备信息回调给app层
                if (lastChar.uuid.toString().contains(characterId)) {
                    if (deviceInfoInterface != null) {
                        deviceInfoInterface.readDeviceInfoComplete(deviceModel)
                    } else {
                        Logger.e("readDeviceInfoFromCharcter deviceInfoInterface is null")
                    }
                }
            }
        })
    }

    /**
     * Stores the battery pair before subscribing, so readDeviceBattery can later read the same
     * characteristic directly.
     */
    override fun batteryRead(serviceUUID: UUID?, uuid: UUID?) {
        characterBatteryService = serviceUUID
        characterBatteryUUID = uuid

        PPBluetoothKit.bluetoothClient?.notify(
            deviceModel?.deviceMac,
            serviceUUID,
            uuid,
            object : BleNotifyResponse {
                // Nullable like the other notify callback: a null value ends in the catch below.
                override fun onNotify(service: UUID?, character: UUID?, value: ByteArray?) {
                    if (deviceModel != null) {
                        val hex = ByteUtil.byteToString(value)
                        try {
                            val readDevicePower = ByteUtil.hexToTen(hex)
                            // Only values from 1 to 100 are accepted, so a parsed 0 or 101 is
                            // rejected.
                            if (readDevicePower in 1..100) {
                                Logger.d(tag + "batteryRead notify 电量 = " + readDevicePower)
                                deviceModel?.setDevicePower(readDevicePower)
                                deviceInfoInterface?.readDevicePower(readDevicePower)
                            } else {
                                Logger.e(tag + "batteryRead read 电量 不支持 hex=" + hex)
                            }
                        } catch (e : Exception) {
                            Logger.e(tag + "batteryRead catch 电量 不支持 hex=" + hex)
                        }
                    }
                }

                override fun onResponse(code: Int) {
                    Logger.d(tag + " batteryRead notify onResponse  code = " + code)
                }
            })
    }

    /**
     * Runs on executorService. Null input, and strings shorter than 34 characters, are dropped
     * silently.
     */
    override fun onSearchResponse(outData: String?) {
        executorService?.execute {
            if (outData != null) {
                var realData: String
                // Strings of 38 or more characters lose their first 16 characters, and strings of
                // 34 to 37 lose their first 12. Both branches therefore leave at least 22
                // characters: 38 − 16 = 22 and 34 − 12 = 22. The remainder must pass checkSign
                // before it is handled.
                if (outData.length >= 38) {
                    realData = outData.substring(16)
                    if (PPDataCenter.instance().checkSign(realData)) {
                        PPDataCenter.instance().handleSearchData(realData, deviceModel)
                    } else
                        Logger.e("onSearchResponse sign is error outData:$realData")
                } else if (outData.length >= 34) {
                    realData = outData.substring(12)
                    if (PPDataCenter.instance().checkSign(realData)) {
                        PPDataCenter.instance().handleSearchData(realData, deviceModel)
                    } else
                        Logger.e("onSearchResponse sign is error outData:$realData")
                }
            }
        }
    }

    /**
     * Code 0 means the connection succeeded. Only then is the profile parsed; any other code
     * reports a failed connection and stores no characteristics.
     */
    override fun onConnectResponse(code: Int, data: BleGattProfile?) {
        Logger.d("$tag connect device onResponse code:$code deviceMac${deviceModel?.deviceMac}")
        if (code == 0) {
            BleProfileParser.parseGattProfile(data, this)
        } else {
            bleStateInterface?.monitorBluetoothWorkState(
                PPBleWorkState.PPBleWorkStateConnectFailed,
                deviceModel
            )
        }
    }

    override fun disConnect() {
        lastConnectTime = 0L
        //断开前先发送命令
        getBleSendManager(service, character).disconnect(object : PPBleSendResultCallBack {
            override fun onResult(sendState: PPScaleSendState?) {
                Logger.d(tag + " disConnect")
                PPBluetoothKit.bluetoothClient?.refreshCache(deviceModel?.deviceMac)
                PPBluetoothKit.bluetoothClient?.clearRequest(deviceModel?.deviceMac, 0)
                PPBluetoothKit.bluetoothClient?.disconnect(deviceModel?.deviceMac)
            }
        })
    }

    /**
     * Devices whose deviceFuncType has the Wi-Fi bit set sync in UTC; all others, including the
     * case where deviceModel is null, use the plain time sync.
     */
    fun syncTime(sendListener: PPBleSendResultCallBack?) {
        if (deviceModel != null && (deviceModel!!.deviceFuncType and PPScaleDefine.PPDeviceFuncType.PPDeviceFuncTypeWifi.type) == PPScaleDefine.PPDeviceFuncType.PPDeviceFuncTypeWifi.type) {
            sendSyncTimeUTC(sendListener)
        } else {
            getBleSendManager(service, character).syncTimeData(sendListener)
        }
    }

    fun sendSyncTimeUTC(listener: PPBleSendResultCallBack?) {
        getBleSendManager(service, character).syncTimeUtc(listener)
    }

    fun registDataChangeListener(dataChangeListener: PPDataChangeListener) {
        PPDataCenter.instance().registerDataChangeListener(dataChangeListener)
    }

    /**
     * The command bytes are built from the unit, the user and the current device, then sent on the
     * stored write characteristic with the caller's listener.
     */
    fun syncUnit(
        unitType: PPUnitType?,
        userModel: PPUserModel,
        bleSendListener: PPBleSendResultCallBack?
    ) {
        Logger.d("$tag syncUnit:$unitType")
        val sendByte = BleSendHelper.syncUnitCommand(unitType, userModel, deviceModel)
        getBleSendManager(service, character).send(sendByte, bleSendListener)
    }

    /**
     * 获取历史数据
     *
     * @param historyDataInterface 查询历史数据的回调
     */
    fun getHistoryData(historyDataInterface: PPHistoryDataInterface) {
        // With a null deviceModel nothing is sent and no callback is ever invoked.
        if (deviceModel != null) {
            if ((deviceModel!!.deviceFuncType and PPScaleDefine.PPDeviceFuncType.PPDeviceFuncTypeHistory.type) == PPScaleDefine.PPDeviceFuncType.PPDeviceFuncTypeHistory.type) {
                // The callback is registered with PPDataCenter before the request is sent, so
                // history replies arriving through notifications find it. The send result itself
                // is not reported, because the listener passed is null.
                PPDataCenter.instance().setHistoryDataInterface(historyDataInterface)
                getBleSendManager(service, character).send(
                    BleSendHelper.syncHistoryDataCommand(), null
                )
            } else {
                Logger.e("The device does not support history data")
            }
        }
    }

    /**
     * 删除设备上的历史数据
     */
    fun deleteHistoryData(sendCallBack: PPBleSendResultCallBack?) {
        // Delegates to the send manager's own delete routine, which reports its result to
        // sendCallBack. By contrast, sendDeleteHistoryData sends the raw command with no result
        // callback.
        getBleSendManager(service, character).deleteHistoryData(sendCallBack)
    }

    /**
     * 发送删除历史数据命令
     */
    fun sendDeleteHistoryData() {
        val sendByte = BleSendHelper.deleteHistoryCommand()
        getBleSendManager(service, character).send(sendByte, null)
    }

    /**
     * Reads the characteristic stored by batteryRead. An out-of-range or unparseable value reports
     * -1, so the listener always gets an answer once the read responds.
     */
    fun readDeviceBattery(deviceInfoInterface: PPDeviceInfoInterface?) {
        this.deviceInfoInterface = deviceInfoInterface
        if (deviceModel != null) {
            Logger.d(tag + "readDeviceBattery read 电量 characterBatteryUUID = " + characterBatteryUUID?.toString())
            PPBluetoothKit.bluetoothClient?.read(deviceModel?.deviceMac, characterBatteryService, characterBatteryUUID, object :BleReadResponse{
                override fun onResponse(code: Int, bytes: ByteArray?) {
                    val hex = ByteUtil.byteToString(bytes)
                    try {
                        val readDevicePower = ByteUtil.hexToTen(hex)
                        if (readDevicePower in 1..100) {
                            Logger.d(tag + "readDeviceBattery 电量=" + readDevicePower)
                            deviceModel?.setDevicePower(readDevicePower)
                            deviceInfoInterface?.readDevicePower(readDevicePower)
                        } else {
                            Logger.e(tag + "readDeviceBattery 电量 不支持 hex=" + hex + " code=" + code)
                            deviceInfoInterface?.readDevicePower(-1)
                        }
                    } catch (e: Exception) {
                        Logger.e(tag + "readDeviceBattery catch 电量 不支持 hex=" + hex + " code=" + code)
                        deviceInfoInterface?.readDevicePower(-1)
                    }
                }
            })
        }
    }

    /**
     * 依次读取设备信息服务的所有特征
     */
    fun readDeviceInfo(deviceInfoInterface: PPDeviceInfoInterface?) {
        this.deviceInfoInterface = deviceInfoInterface
        // Reading into a local val lets the null and empty check smart-cast, and keeps the later
        // lookup stable if the field is reassigned.
        val characters = characterDeviceInfoCharacters
        // A Device Information service without characteristics reads nothing.
        if (!characters.isNullOrEmpty()) {
            // The last characteristic is the completion marker. All reads are started at once,
            // without waiting for earlier ones to return.
            val lastCharacter = characters[characters.size - 1]
            for (item in characters) {
                readDeviceInfoFromCharcter(item.uuid, deviceInfoInterface, lastCharacter)
            }
        }
    }

    /**
     * 获取wifi参数
     *
     * @param configWifiInfoInterface 配网信息的回调
     */
    fun getWiFiParmameters(configWifiInfoInterface: PPConfigWifiInfoInterface?) {
        // The callback is registered with ConfigWifiManager before sending, so the reply reaches
        // it. The send result is discarded.
        ConfigWifiManager.instance().setConfigWifiInfoInterface(configWifiInfoInterface)
        val sendByte = BleSendHelper.wifiParametersCommand()
        getBleSendManager(service, character).send(sendByte, null)
    }

    /**
     * 配网操作
     */
    fun configWifiData(
        ssid: String,
        password: String?,
        configWifiInfoInterface: PPConfigWifiInfoInterface?
    ) {
        ConfigWifiManager.instance().setConfigWifiInfoInterface(configWifiInfoInterface)
        // An empty SSID fails immediately with CONFIG_STATE_OTHER_FAIL and nothing is sent.
        if (!TextUtils.isEmpty(ssid)) {
            getBleSendManager(service, character).configWifi(
                ssid,
                password,
                object : PPBleSendResultCallBack {
                    override fun onResult(sendState: PPScaleSendState?) {
                        // Any send state other than PP_SEND_SUCCESS is reported as
                        // CONFIG_STATE_PASSWORD_ERR. On success nothing is reported here, so
                        // further progress depends on ConfigWifiManager.
                        if (sendState != PPScaleSendState.PP_SEND_SUCCESS) {
                            configWifiInfoInterface?.monitorConfigFail(PPConfigWifiAppleStateMenu.CONFIG_STATE_PASSWORD_ERR)
                        }
                    }
                })
        } else {
            configWifiInfoInterface?.monitorConfigFail(PPConfigWifiAppleStateMenu.CONFIG_STATE_OTHER_FAIL)
        }
    }

    /**
     * 复位设备
     *
     * @param bleSendListener 回调Listener
     */
    fun sendResetDevice(bleSendListener: PPBleSendResultCallBack?) {
        // The reset command goes through the shared write characteristic, and its send result
        // reaches bleSendListener.
        getBleSendManager(service, character).send(
            BleSendHelper.resetDeviceCommand(),
            bleSendListener
        )
    }

    /**
     * 删除配网参数
     */
    fun sendDeleteWifiConfig(configWifiInfoInterface: PPConfigWifiInfoInterface?) {
        // Same pattern as getWiFiParmameters: the reply callback is registered first and the send
        // result is not observed.
        ConfigWifiManager.instance().setConfigWifiInfoInterface(configWifiInfoInterface)
        val sendByte = BleSendHelper.deleteWifiConfigCommand()
        getBleSendManager(service, character).send(sendByte, null)
    }

    /**
     * 更新服务器ip地址(数据透传)
     *
     * @param serverIP                新的服务器ip
     * @param configWifiInfoInterface 填写获取的服务器ip接口回调
     */
    fun sendModifyServerIp(
        serverIP: String?,
        configWifiInfoInterface: PPConfigWifiInfoInterface?
    ) {
        // The reply callback is registered before the IP command is sent. The send result itself
        // is not observed.
        ConfigWifiManager.instance().setConfigWifiInfoInterface(configWifiInfoInterface)
        val sendByte = BleSendHelper.serverIpCommand(serverIP)
        getBleSendManager(service, character).send(sendByte, null)
    }

    /**
     * 更新服务器域名(数据透传)
     *
     * @param domain                  新的服务器域名
     * @param configWifiInfoInterface 填写获取的服务域名对象接口回调
     *
     */
    fun sendModifyServerDomain(
        domain: String,
        configWifiInfoInterface: PPConfigWifiInfoInterface?
    ) {
        // Same pattern as the server IP update, but with a command built from the domain string.
        ConfigWifiManager.instance().setConfigWifiInfoInterface(configWifiInfoInterface)
        val sendByte = BleSendHelper.serverDomainCommand(domain)
        getBleSendManager(service, character).send(sendByte, null)
    }

    /**
     * The send result reaches bleSendListener, unlike the Wi-Fi configuration commands, which pass
     * null.
     */
    fun disWifi(bleSendListener: PPBleSendResultCallBack?) {
        getBleSendManager(service, character).send(
            BleSendHelper.disWifiCommand(),
            bleSendListener
        )
    }
}
