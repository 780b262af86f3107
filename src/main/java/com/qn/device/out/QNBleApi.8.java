package com.qn.device.out;
import android.content.Context;
import android.text.TextUtils;

import com.dravanex.heightscale.ble.HeightScaleBleService;
import com.dravanex.qnble.scanner.BleScanManager;
import com.dravanex.qnble.utils.BleUtils;
import com.dravanex.scale.model.BleScale;
import com.dravanex.scale.model.BleUser;
import com.qn.device.bean.FileData;
import com.qn.device.bean.HmacData;
import com.qn.device.config.QNConfigManager;
import com.qn.device.constant.CheckStatus;
import com.qn.device.constant.QNBLEState;
import com.qn.device.constant.QNUnit;
import com.qn.device.listener.QNResultCallback;
import com.yl.pack.YLPacker;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URI;
import java.util.Date;

import org.json.JSONException;

import helper.AsyncTaskBase;
import qn.scale.helper.DateUtils;
import qn.scale.helper.DeviceConfig;
import helper.FileDataCodec;
import qn.scale.helper.HmacCodec;
import helper.QNLogger;

/**
 * sdkInitialized and lastStatus are static, so all instances share them. Each failure path writes
 * its status into lastStatus before reporting it.
 */
public class QNBleApi implements QNUnit
{
    private final Context context;
    private String appId;

    private BleUser bleUser;
    private BleScale currentScale;

    private QNBleDevice device;

    static boolean sdkInitialized;

    private QNResultCallback resultCallback;

    static CheckStatus lastStatus = CheckStatus.ERROR_NOT_INIT_SDK;

    public void disconnectDevice( QNBleDevice device, QNResultCallback callback )
    {
        // Without a callback there is nowhere to report, so the call only logs and returns.
        if ( callback == null )
        {
            QNLogger.log( "QNBleApi-qnsdkX-2.29.1", "disconnectDevice--callback==null" );
            return;
        }

        if ( !sdkInitialized )
        {
            lastStatus = CheckStatus.ERROR_NOT_INIT_SDK;
            QNLogger.log( "QNBleApi-qnsdkX-2.29.1", "disconnectDevice--未初始化就调用了此方法" );
            callback.onResult( lastStatus.getCode(), lastStatus.getMsg() );
            return;
        }

        if ( device != null )
        {
            disconnectDevice2( device.getMac(), callback );
        } else
        {
            lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult( lastStatus.getCode(), lastStatus.getMsg() );
            QNLogger.log( "QNBleApi-qnsdkX-2.29.1", "disconnectDevice--设置断开的设备为Null" );
        }
    }

    //断开设备
    public void disconnectDevice( String mac, QNResultCallback callback )
    {
        if ( callback == null )
        {
            QNLogger.log( "QNBleApi-qnsdkX-2.29.1", "disconnectDevice--callback==null" );
            return;
        }

        if ( !sdkInitialized )
        {
            lastStatus = CheckStatus.ERROR_NOT_INIT_SDK;
            callback.onResult( lastStatus.getCode(), lastStatus.getMsg() );
            QNLogger.log( "QNBleApi-qnsdkX-2.29.1", "disconnectDevice--还未初始化就调用了此方法" );
            return;
        }

        // TextUtils.isEmpty treats null and "" alike, so both are reported as an illegal argument.
        if ( TextUtils.isEmpty( mac ) )
        {
            // 设置参数为null的情况
            lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult( lastStatus.getCode(), lastStatus.getMsg() );
            QNLogger.log( "QNBleApi-qnsdkX-2.29.1", "设置断开的设备mac为Null" );
            return;
        }

        disconnectDevice2( mac, callback );
    }

    public void disconnectRulerDevice(QNBleRulerDevice device, QNResultCallback callback) {
        // device must not be null, because its MAC is read before any check.
        disconnectDevice( device.getMac(), callback);
    }

    public QNScaleData generateScaleData( QNUser user, String modelId, double weight, int impedance, int imp50,
            int hr,
            String hmac, Date measureDate )
    {
        // The result is built from plain impedance values, so while impedance encryption is on
        // this path returns null.
        if ( DeviceConfig.isImpedanceEncryptEnabled() )
        {
            QNLogger.log( "QNBleApi-qnsdkX-2.29.1", "启用阻抗加密时不能使用此方法!" );
            return null;
        }

        QNScaleStoreData storeData = new QNScaleStoreData();

        // A string the packer cannot unpack is rejected before parsing. Every failed check in this
        // method logs and returns null instead of throwing.
        String unpack = YLPacker.unpack( hmac );
        if ( unpack == null )
        {
            QNLogger.log( "QNBleApi-qnsdkX-2.29.1", "hmac 不合法，无法进行解析" );
            return null;
        }

        HmacData hmacData;
        String hMac;
        int hCategory;
        int userScaleFlag;
        try
        {
            hmacData = HmacCodec.parseHmacData( hmac );
            String hModel_id = hmacData.getModelId();
            Double hWeight = hmacData.getWeight();
            int hResistance_50 = hmacData.getResistance50();
            int hResistance_500 = hmacData.getResistance500();
            int hHeartRate = hmacData.getHeartRate();
            hMac = hmacData.getMac();
            hCategory = hmacData.getCategory();
            userScaleFlag = hmacData.getUserScaleFlag();

            // The weight in the hmac may differ from the passed weight by at most 0.5. For example
            // 60.4 against 60.0 passes and 60.6 fails.
            if ( Math.abs( hWeight - weight ) > 0.5 )
            {
                QNLogger.log( "QNBleApi-qnsdkX-2.29.1", "体重不一致,weight=" + weight + ",hWeight=" + hWeight );
                return null;
            }

            // 验证测量时间
            long hmacDateLong = hmacData.getMeasureTime();
            // The hmac carries the time in seconds, and Date needs milliseconds.
            hmacDateLong = hmacDateLong * 1000L;
            Date hmacDate = new Date( hmacDateLong );
            String hmacDateStr = DateUtils.formatDate( hmacDate );
            String paramDateStr = DateUtils.formatDate( measureDate );
            // When the formatted parameter date is empty, the time check is skipped. Otherwise
            // both dates must format to the same text, compared ignoring case.
            if ( !TextUtils.isEmpty( paramDateStr ) )
            {
                if ( !paramDateStr.equalsIgnoreCase( hmacDateStr ) )
                {
                    QNLogger.log( "QNBleApi-qnsdkX-2.29.1", "上传时间不一致,paramDateStr=" + paramDateStr + ",hmacDateStr=" + hmacDateStr );
                    return null;
                }
            }


            //设备型号
            if ( TextUtils.isEmpty( hModel_id ) || !hModel_id.equals( modelId ) )
            {
                QNLogger.log( "QNBleApi-qnsdkX-2.29.1", "服务器返回设备型号为空或者与modelId不一致,hModel_id=" + hModel_id + "modeId： " + modelId );
                return null;
            }

            if ( hHeartRate != hr )
            {
                QNLogger.log( "QNBleApi-qnsdkX-2.29.1", "心率不一致,heartRate=" + hr + ",hHeartRate=" + hHeartRate );
                return null;
            }
            // Both sides are ints, so a gap above 0.5 means any difference of 1 or more, and the
            // check is in effect an exact match. impedance is compared with the resistance-50
            // field and imp50 with the resistance-500 field.
            if ( ( Math.abs( impedance - hResistance_50 ) > 0.5 ) || ( Math.abs( imp50 - hResistance_500 ) > 0.5 ) )
            {
                QNLogger.log( "QNBleApi-qnsdkX-2.29.1", "阻抗不一致,resistance=" + impedance + ",hResistance_50=" + hResistance_50 );
                QNLogger.log( "QNBleApi-qnsdkX-2.29.1", "阻抗不一致,secResistance=" + imp50 + ",hResistance_500=" + hResistance_500 );
                return null;
            }

        } catch ( JSONException e )
        {
            e.printStackTrace();
            QNLogger.log( "QNBleApi-qnsdkX-2.29.1", "generateScaleData 加密字符串解析错误:" + e.getMessage() );
            return null;
        }

        // The device is built from the MAC inside the hmac, not from a caller value.
        QNBleDevice bleDevice = new QNBleDevice().initWithModeIdAndMac( modelId, hMac );

        storeData.setUser( user );
        storeData.setWeight( weight );
        //阻抗
        double imp_500 = ( imp50 * 3 ) - ( impedance * 1.5 );
        String imp_500_str = String.valueOf( imp_500 );

        // Rounding goes through the decimal text of the double, so BigDecimal sees 450.5 and not
        // its binary expansion. HALF_UP then gives 451, and -450.5 gives -451.
        storeData.setInnerResistance50( new BigDecimal( imp_500_str ).setScale( 0, RoundingMode.HALF_UP ).intValue() );

        // Second value: impedance*1.5 - imp50. With impedance=501 and imp50=400 this is 751.5 -
        // 400 = 351.5, which rounds to 352 below.
        double imp_5 = ( impedance * 1.5 ) - imp50;
        String imp_5_str = String.valueOf( imp_5 );

        storeData.setInnerResistance500( new BigDecimal( imp_5_str ).setScale( 0, RoundingMode.HALF_UP ).intValue() );

        //心率
        storeData.setHeartRate( hr );
        //类别
        storeData.setCategory( hCategory );
        //测量时间
        storeData.setMeasureTime( measureDate );
        //userScaleFlag
        storeData.setUserScaleFlag( userScaleFlag );
        //bleDevice
        storeData.setBleDevice( bleDevice );

        return storeData.generateScaleData();
    }

    public QNConfig getConfig()
    {
        QNConfig config = QNConfigManager.getInstance().getQNConfig();
        // Never returns null. A fresh default config stands in when the manager has none.
        if ( config == null )
        {
            config = new QNConfig();
        }

        return config;
    }

    //获取手机蓝牙状态
    public int getCurSystemBleState()
    {
        if ( !BleUtils.isSupportBLE( context ) )
        {
            // Checks run in order: no BLE hardware, then no permission, then adapter state. The
            // result is the enum ordinal, so reordering QNBLEState changes the values callers
            // receive.
            return QNBLEState.Unsupported.ordinal();
        }

        if ( !BleUtils.hasBlePermission( context ) )
        {
            return QNBLEState.Unauthiorized.ordinal();
        }

        try
        {
            if ( BleUtils.getBluetoothAdapter( context ).isEnabled() )
            {
                return QNBLEState.PoweredOn.ordinal();
            } else
            {
                return QNBLEState.PoweredOff.ordinal();
            }
        } catch ( Exception e )
        {
            // Any exception while reading the adapter is reported as Unknown and is not thrown.
            return QNBLEState.Unknown.ordinal();
        }
    }

    public void getHeightScaleConfig( final QNResultCallback callback )
    {
        String method = "startPairHeightScaleWifi";

        if ( callback == null )
        {
            QNLogger.log( "QNBleApi-qnsdkX-2.29.1", method + "--callback==null" );
            return;
        }

        if ( !sdkInitialized )
        {
            lastStatus = CheckStatus.ERROR_NOT_INIT_SDK;
            callback.onResult( lastStatus.getCode(), lastStatus.getMsg() );
            QNLogger.log( "QNBleApi-qnsdkX-2.29.1", method + "--还未初始化就调用了此方法" );
            return;
        }

        // 160: 身高体重一体机
        if ( device.getDeviceType() != 160 )
        {
            CheckStatus status = CheckStatus.ERROR_DEVICE_TYPE;
            callback.onResult( status.getCode(), status.getMsg() );
            QNLogger.log( "QNBleApi-qnsdkX-2.29.1", method + "--设备异常，该方法只支持身高体重一体机：" + status.getMsg() );
            return;
        }

        HeightScaleBleService.getHeightScaleConfig( context, b ->
        {
            // The service answers asynchronously with a flag, and false maps to
            // ERROR_DEVICE_NOSUPPORT_FUNCTION.
            CheckStatus status = b ? CheckStatus.OK : CheckStatus.ERROR_DEVICE_NOSUPPORT_FUNCTION;
            callback.onResult( status.getCode(), status.getMsg() );
        } );
    }

    public void getHeightScaleWifiConfig( final QNResultCallback callback )
    {
        String method = "startPairHeightScaleWifi";

        if ( callback == null )
        {
            QNLogger.log( "QNBleApi-qnsdkX-2.29.1", method + "--callback==null" );
            return;
        }

        if ( !sdkInitialized )
        {
            lastStatus = CheckStatus.ERROR_NOT_INIT_SDK;
            callback.onResult( lastStatus.getCode(), lastStatus.getMsg() );
            QNLogger.log( "QNBleApi-qnsdkX-2.29.1", method + "--还未初始化就调用了此方法" );
            return;
        }

        // 160: 身高体重一体机
        if ( device.getDeviceType() != 160 )
        {
            CheckStatus status = CheckStatus.ERROR_DEVICE_TYPE;
            callback.onResult( status.getCode(), status.getMsg() );
            QNLogger.log( "QNBleApi-qnsdkX-2.29.1", method + "--设备异常，该方法只支持身高体重一体机：" + status.getMsg() );
            return;
        }

        // Wifi config needs both the type check above and wifi support on the device.
        if ( !device.isSupportWifi() )
        {
            CheckStatus status = CheckStatus.ERROR_DEVICE_NOSUPPORT_FUNCTION;
            callback.onResult( status.getCode(), status.getMsg() );
            QNLogger.log( "QNBleApi-qnsdkX-2.29.1", method + "--设备不支持wifi功能：" + status.getMsg() );
            return;
        }

        HeightScaleBleService.getHeightScaleWifiConfig( context, b ->
        {
            CheckStatus status = b ? CheckStatus.OK : CheckStatus.ERROR_DEVICE_NOSUPPORT_FUNCTION;
            callback.onResult( status.getCode(), status.getMsg() );
        } );
    }

    public BleScale getOtaBackUpBleScale()
    {
        return currentScale;
    }

    public BleUser getOtaBackUpUser()
    {
        return bleUser;
    }

    public void initSdk( String appId, String fileName, QNResultCallback callback )
    {
        String method = "initSdk";

        if ( callback == null )
        {
            QNLogger.log( "QNBleApi-qnsdkX-2.29.1", method + "--callback为null" );
            return;
        }

        if ( appId == null )
        {
            QNLogger.log( "QNBleApi-qnsdkX-2.29.1", method + "--appId为null" );
            lastStatus = CheckStatus.ERROR_INVALIDATE_APP_ID;
            callback.onResult( lastStatus.getCode(), lastStatus.getMsg() );
            return;
        }

        if ( fileName == null )
        {
            QNLogger.log( "QNBleApi-qnsdkX-2.29.1", method + "--" + "firstDataFile为null" );
            lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult( lastStatus.getCode(), lastStatus.getMsg() );
            return;
        }

        if ( !BleUtils.isSupportBLE( context ) )
        {
            lastStatus = CheckStatus.ERROR_BLUETOOTH_UNSUPPORTED;
            callback.onResult( lastStatus.getCode(), lastStatus.getMsg() );
            QNLogger.log( "QNBleApi-qnsdkX-2.29.1", method + "--手机设备不支持蓝牙BLE" );
            return;
        }

        this.appId = appId;
        BleScanManager.NOW_APP_ID = appId;

        try
        {

            resultCallback = callback;
            // Loading runs in the background. The callback is handed over through resultCallback,
            // and the result reaches it from initFromFile, not from here.
            new FileLoadTask( this ).execute( fileName );

        } catch ( Exception e )
        {
            e.printStackTrace();
            QNLogger.log( "QNBleApi-qnsdkX-2.29.1", "读取文件数据异常：" + e );
            lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult( lastStatus.getCode(), lastStatus.getMsg() );
        }

        // Receivers are registered right after the task starts, before the file has been read.
        // They are also registered after a caught exception.
        registerReceivers();
    }

    public void initSdk( String appId, String fileContent, boolean b, QNResultCallback callback )
    {
        String method = "initSdk";

        if ( callback == null )
        {
            QNLogger.log( "QNBleApi-qnsdkX-2.29.1", method + "--callback为null" );
            return;
        }

        if ( appId == null )
        {
            QNLogger.log( "QNBleApi-qnsdkX-2.29.1", method + "--appId为null" );
            lastStatus = CheckStatus.ERROR_INVALIDATE_APP_ID;
            callback.onResult( lastStatus.getCode(), lastStatus.getMsg() );
            return;
        }

        // Unlike the file-name variant, this one rejects an empty content string, not only null.
        if ( TextUtils.isEmpty( fileContent ) )
        {
            QNLogger.log( "QNBleApi-qnsdkX-2.29.1", method + "--" + "fileContent为null" );
            lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult( lastStatus.getCode(), lastStatus.getMsg() );
            return;
        }

        if ( !BleUtils.isSupportBLE( context ) )
        {
            lastStatus = CheckStatus.ERROR_BLUETOOTH_UNSUPPORTED;
            callback.onResult( lastStatus.getCode(), lastStatus.getMsg() );
            QNLogger.log( "QNBleApi-qnsdkX-2.29.1", method + "--手机设备不支持蓝牙BLE" );
            return;
        }

        this.appId = appId;

        this.resultCallback = callback;
        // The regex "\\n" matches newline characters, so line breaks in the content are removed
        // before unpacking.
        String fileData = fileContent.replaceAll( "\\n", "" ).trim();
        String decodeFileData = YLPacker.unpack( fileData );
        QNLogger.log( "QNBleApi-qnsdkX-2.29.1", "decodeFileData：" + decodeFileData );

        FileData data = FileDataCodec.decode( decodeFileData );

        if ( data == null )
        {
            QNLogger.log( "QNBleApi-qnsdkX-2.29.1", "decodeFileData--解析出来的数据异常：" + decodeFileData );
            lastStatus = CheckStatus.ERROR_INIT_FILE;
            callback.onResult( lastStatus.getCode(), lastStatus.getMsg() );
            return;
        }

        // The app id comparison ignores case.
        if ( !this.appId.equalsIgnoreCase( data.getAppId() ) )
        {
            lastStatus = CheckStatus.ERROR_INVALIDATE_APP_ID;
            QNLogger.log( "QNBleApi-qnsdkX-2.29.1", "decodeFileData--APPID异常：" + data.getAppId() );
            callback.onResult( lastStatus.getCode(), lastStatus.getMsg() );
            return;
        }

        // 包名列表为空时不校验包名
        if ( !TextUtils.isEmpty( data.getPackageNameArray() )
                && !data.getPackageNameArray().contains( context.getPackageName() ) )
        {
            lastStatus = CheckStatus.ERROR_PACKAGE_NAME;
            QNLogger.log( "QNBleApi-qnsdkX-2.29.1", "decodeFileData--包名异常：" );
            callback.onResult( lastStatus.getCode(), lastStatus.getMsg() );
            return;
        }

        // The file data is saved only after the app id and package checks pass, and before
        // verifyPackageName runs.
        DeviceConfig.saveFileData( data );

        verifyPackageName( callback );

        registerReceivers();
    }

    public void initSdk( String appId, URI uri, QNResultCallback callback )
    {
        String method = "initSdk";

        if ( callback == null )
        {
            QNLogger.log( "QNBleApi-qnsdkX-2.29.1", method + "--callback为null" );
            return;
        }

        if ( appId == null )
        {
            QNLogger.log( "QNBleApi-qnsdkX-2.29.1", method + "--appId为null" );
            lastStatus = CheckStatus.ERROR_INVALIDATE_APP_ID;
            callback.onResult( lastStatus.getCode(), lastStatus.getMsg() );
            return;
        }

        if ( uri == null )
        {
            QNLogger.log( "QNBleApi-qnsdkX-2.29.1", method + "--uri为null" );
            lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult( lastStatus.getCode(), lastStatus.getMsg() );
            return;
        }

        if ( !BleUtils.isSupportBLE( context ) )
        {
            lastStatus = CheckStatus.ERROR_BLUETOOTH_UNSUPPORTED;
            callback.onResult( lastStatus.getCode(), lastStatus.getMsg() );
            QNLogger.log( "QNBleApi-qnsdkX-2.29.1", method + "--手机设备不支持蓝牙BLE" );
            return;
        }

        this.appId = appId;

        try
        {
            // new File(URI) throws for a URI that is not an absolute file URI. That exception
            // lands in the catch below and is reported as ERROR_ILLEGAL_ARGUMENT.
            File file = new File( uri );
            String path = file.getAbsolutePath();

            resultCallback = callback;
            new FileLoadTask( this ).execute( path );

        } catch ( Exception e )
        {
            e.printStackTrace();
            QNLogger.log( "QNBleApi-qnsdkX-2.29.1", "uri异常：" + e );
            lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult( lastStatus.getCode(), lastStatus.getMsg() );
        }

        registerReceivers();
    }

    /**
     * The class is static, so it holds no implicit reference to the enclosing instance. The host
     * is passed into each step.
     */
    private static class FileLoadTask extends AsyncTaskBase<String, Integer, Void, QNBleApi>
    {
        public FileLoadTask( QNBleApi host )
        {
            super( host );
        }

        @Override
        protected void onPreExecute( QNBleApi host )
        {

        }

        @Override
        protected Void doInBackground( QNBleApi host, String... strings )
        {
            String fileName = strings[0];
            // With an empty file name or no pending callback, nothing is reported to the caller
            // and only a log line is written.
            if ( !TextUtils.isEmpty( fileName ) && host.resultCallback != null )
            {
                host.initFromFile( strings[0], false, host.resultCallback );
            } else
            {
                QNLogger.log( "QNAsyncTask", "doInBackground中数据异常:" + fileName );
            }

            return null;
        }

        @Override
        protected void onPostExecute( QNBleApi host, Void aVoid )
        {
            // Clears the handed-over callback once loading finishes, so the next init must supply
            // its own.
            host.resultCallback = null;
        }

    }
}
