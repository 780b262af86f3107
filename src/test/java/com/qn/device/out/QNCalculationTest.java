/*
 * Tests the QNBleApi calculations that need no connected scale: results rebuilt from an hmac,
 * results from raw weight and resistances, a physique-only estimate, weight unit conversion and
 * the fat-threshold clamp. Each test starts from an api made by QNTestSupport.behindLicence with
 * LICENCE and a 175 cm male user. The helper measured() builds a two-electrode reading and turns
 * it into QNScaleData, whose hmac then feeds the api; eightElectrode() does the same for the
 * eight-electrode model. Saving ENCRYPTED through DeviceConfig in the middle of a test changes the
 * outcome of later calls in that test, so the checks that rely on the plain licence come before
 * it.
 */
package com.qn.device.out;

import static com.m2m.health.function.ble.BleTestSupport.adapter;
import static com.qn.device.out.QNTestSupport.OK;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.dravanex.qnble.scanner.StandInScale;
import com.dravanex.scale.model.BleScaleData;
import com.dravanex.scale.model.ScaleMeasuredBean;
import com.qn.device.bean.HmacData;
import com.qn.device.constant.CheckStatus;
import com.qn.device.constant.QNAreaType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import helper.FileDataParser;
import qn.scale.helper.DeviceConfig;

/** The calculations without a device: from an hmac the SDK made, from plain values, unit conversion. */
@RunWith(RobolectricTestRunner.class)
public class QNCalculationTest {
    /**
     * Licence JSON naming the two internal models this file measures: 04E4, read by measured(),
     * and 0E27, read by eightElectrode().
     */
    private static final String LICENCE = "{\"app_id\":\"m2m-health\",\"package_name_array\":\"com.m2m.health\",\"server_type\":1,"
            + "\"physique_flag\":1,\"models\":[{\"internal_model\":\"04E4\",\"model\":\"Scale\",\"method\":3,\"body_index_flag\":1048568},"
            + "{\"internal_model\":\"0E27\",\"model\":\"Eight scale\",\"method\":3,\"body_index_flag\":1048568}]}";
    /**
     * The same licence with physique_flag swapped for encrypt_resistance_flag. Once it is saved,
     * generateScaleData with plain resistances returns null, while recalculateScaleData takes the
     * resistances of a new measurement.
     */
    private static final String ENCRYPTED = LICENCE.replace("\"physique_flag\":1", "\"encrypt_resistance_flag\":1");
    /**
     * Milliseconds in one day, 24·3600·1000 = 86,400,000, kept as a long so that 3 * DAY is
     * computed in long arithmetic.
     */
    private static final long DAY = 24 * 3600 * 1000L;

    /**
     * Both fields are rebuilt by setUp before every test, so licence changes made by one test do
     * not reach the api of the next.
     */
    private QNBleApi api;
    private QNUser user;

    @Before
    public void setUp() throws Exception {
        api = QNTestSupport.behindLicence(LICENCE);
        user = QNTestSupport.user(api, "u1", "male", 175);
    }

    @Test
    public void calculationsWithoutADevice() {
        QNScaleData measured = measured(70, 500, 450, new Date());
        String hmac = measured.getHmac();

        // A null last hmac means the result comes from this hmac alone. Weight 70 at 175 cm gives
        // BMI 70 / 1.75² = 22.86, shown as 22.9.
        QNScaleData byHmac = api.calculateScaleDataByHmac(user, hmac, null);
        assertEquals(Arrays.asList(70.0, 22.9, 21.3), items(byHmac, 1, 2, 3));
        // Items 3, 6, 9 and 12 rebuilt from the hmac must match those of the original measurement.
        assertEquals(items(measured, 3, 6, 9, 12), items(byHmac, 3, 6, 9, 12));

        // Public resistances 500/450 stand for 3·450 − 1.5·500 = 600 and 1.5·500 − 450 = 300 ohm.
        QNScaleData generated = api.generateScaleData(user, "04E4", 70, 500, 450, 0, hmac, measured.getMeasureTime());
        // Fat is 28.7 here against 21.3 from the hmac, because these resistances go through the
        // conversion traced in the comment above.
        assertEquals(Arrays.asList(70.0, 22.9, 28.7), items(generated, 1, 2, 3));

        // Only an area code and a weight go in, with no resistances. BMI is still 22.9, and fat
        // comes out as 19.3.
        QNScaleData physique = api.physiqueCalculation(user, QNAreaType.AreaTypeAsia.getCode(), 70, new Date());
        assertEquals(Arrays.asList(70.0, 22.9, 19.3, 56.5, 53.3, 58.9), items(physique, 1, 2, 3, 12, 13, 6));

        // Unit 1 is pounds: 70 × 2.2046 ≈ 154.3.
        assertEquals(154.3, api.convertWeight(70, 1), 0);
        // Unit 3 writes 154.3 lb as 11 st (154 lb) plus 0.3 lb.
        assertEquals("11st0.3lb", api.convertWeightWithTargetUnit(70, 3));

        // From here on the encrypted licence applies, so this second measurement of the same
        // values is the one recalculateScaleData must accept. Its items must come out as they did
        // for the plain measurement.
        DeviceConfig.saveFileData(FileDataParser.parse(ENCRYPTED));
        QNScaleData encrypted = measured(70, 500, 450, new Date());
        QNScaleData recalculated = api.recalculateScaleData(user, encrypted.getResistance50(), encrypted.getResistance500(),
                encrypted.getHmac(), OK);
        assertEquals(items(measured, 1, 2, 3, 6, 12), items(recalculated, 1, 2, 3, 6, 12));
    }

    @Test
    public void weightUnits() {
        List<Double> values = new ArrayList<>();
        List<String> texts = new ArrayList<>();
        // Units 0 to 4 each get their own output, and 9 lies outside them; both methods render 9
        // as kilograms.
        for (int unit : new int[]{0, 1, 2, 3, 4, 9}) {
            values.add(api.convertWeight(70.25, unit));
            texts.add(api.convertWeightWithTargetUnit(70.25, unit));
        }
        // Traced from 70.25 kg: it rounds to 70.3 kg. Times 2.2046 it is 154.87, shown as 154.9
        // lb. Times 2 it is 140.5 jin. Divided by 14 it is 11.06, shown as 11.1 st. Unit 3 gives
        // 11 st plus 0.9 lb.
        assertEquals(Arrays.asList(70.3, 154.9, 140.5, 154.9, 11.1, 70.3), values);
        assertEquals(Arrays.asList("70.3kg", "154.9lb", "140.5jin", "11st0.9lb", "11.1st", "70.3kg"), texts);
    }

    @Test
    public void hmacRoundTripAndInvalidHmac() throws Exception {
        // A time of 1700000000000 ms, which the parsed hmac reports as 1700000000 seconds in the
        // assertion below.
        Date time = new Date(1700000000000L);
        QNScaleData measured = measured(70, 500, 450, time);
        // api.data parses the hmac back into its fields: MAC, model id, weight, both resistances,
        // the time in seconds and the user's gender.
        HmacData data = api.data(measured.getHmac());
        assertEquals(Arrays.asList("C4:00:00:00:04:E4", "04E4", "70.0", "500", "450", "1700000000", "male"),
                Arrays.asList(data.getMac(), data.getModelId(), "" + data.getWeight(), "" + data.getResistance50(),
                        "" + data.getResistance500(), "" + data.getMeasureTime(), data.getOtherParams().getGender()));

        // Text that is not an hmac gives null instead of throwing.
        assertNull(api.calculateScaleDataByHmac(user, "not an hmac", null));
        // generateScaleData checks its arguments against the hmac. A bad hmac, a weight of 70.6
        // instead of 70, or a resistance of 501 instead of 500 each give null.
        assertNull(api.generateScaleData(user, "04E4", 70, 500, 450, 0, "not an hmac", time));
        assertNull(api.generateScaleData(user, "04E4", 70.6, 500, 450, 0, measured.getHmac(), time)); // other weight
        assertNull(api.generateScaleData(user, "04E4", 70, 501, 450, 0, measured.getHmac(), time)); // other resistance
        assertNotNull(api.calculateScaleDataByHmac(user, measured.getHmac(), "")); // "" is no last hmac

        DeviceConfig.saveFileData(FileDataParser.parse(ENCRYPTED));
        assertNull(api.generateScaleData(user, "04E4", 70, 500, 450, 0, measured.getHmac(), time)); // needs plain resistances
        QNScaleData encrypted = measured(70, 500, 450, time);
        List<Integer> codes = new ArrayList<>();
        // Failures reach the callback in call order. An unparseable hmac gives INVALIDATE_HMAC,
        // and a valid hmac whose resistance50 is one higher gives DATA_VALIDATION_FAILED.
        api.recalculateScaleData(user, 1, 2, "not an hmac", (code, msg) -> codes.add(code));
        api.recalculateScaleData(user, encrypted.getResistance50() + 1, encrypted.getResistance500(), encrypted.getHmac(),
                (code, msg) -> codes.add(code)); // check digit broken
        assertEquals(Arrays.asList(CheckStatus.INVALIDATE_HMAC.getCode(), CheckStatus.DATA_VALIDATION_FAILED.getCode()), codes);
    }

    @Test
    public void fatThresholdClampsTheResistances() {
        // The earlier hmac is the reference, with both resistances at 400.
        String previous = measured(70, 400, 400, new Date()).getHmac();
        QNScaleData data = api.calculateScaleDataByHmac(user, measured(70, 500, 450, new Date()).getHmac(), null);
        data.setFatThreshold(previous, 1.5, OK); // 400 ± 20·1.5
        // A threshold of 1.5 gives the band 400 ± 30 = 370 to 430, so 500 and 450 both clip to
        // 430.
        assertEquals(Arrays.asList(430, 430), Arrays.asList(data.getBleScaleData().getResistance50(), data.getBleScaleData().getResistance500()));
        // A reading taken at 430/430 directly must give the same items 3 and 12, so the item
        // values are computed from the clipped resistances.
        QNScaleData clamped = api.calculateScaleDataByHmac(user, measured(70, 430, 430, new Date()).getHmac(), null);
        assertEquals(items(clamped, 3, 12), items(data, 3, 12));

        data = api.calculateScaleDataByHmac(user, measured(70, 500, 450, new Date()).getHmac(), null);
        data.setFatThreshold(previous, 5.0, OK); // within 400 ± 100
        // The band 300 to 500 holds both 500 and 450, so neither changes.
        assertEquals(Arrays.asList(500, 450), Arrays.asList(data.getBleScaleData().getResistance50(), data.getBleScaleData().getResistance500()));
    }

    @Test
    public void eightElectrodeHistoryCountsWithinADay() {
        // now is read once, so the current reading and both history readings share one reference
        // instant.
        long now = System.currentTimeMillis();
        String current = eightElectrode(70, new Date(now));
        // A history reading three days old is left out, and the weight stays 70.
        assertEquals(70.0, api.calculateScaleDataByHmac(user, current, eightElectrode(80, new Date(now - 3 * DAY))).getWeight(), 0);
        // At one hour old (DAY / 24), the 80 kg reading is averaged in: (70 + 80) / 2 = 75.
        assertEquals(75.0, api.calculateScaleDataByHmac(user, current, eightElectrode(80, new Date(now - DAY / 24))).getWeight(), 0);
    }

    /** What the SDK hands the app for a two-electrode measurement of the plain scale "04E4". */
    private QNScaleData measured(double weight, int r50, int r500, Date time) {
        // scaleData also stores the built device in the device field, which convertData reads at
        // the end, so this call must come first.
        BleScaleData data = scaleData(new StandInScale("C4:00:00:00:04:E4", "QN-Scale", "04E4", 125), weight, time);
        data.setResistance50(r50);
        data.setResistance500(r500);
        data.setTrueResistance50(r50);
        data.setTrueResistance500(r500);
        ScaleMeasuredBean bean = new ScaleMeasuredBean();
        bean.setData(data);
        // The bean pairs the reading with the user. What its generate() returns is what
        // convertData turns into QNScaleData that carries the hmac.
        bean.setUser(user.toBleUser(user, false));
        return new QNScaleData().convertData(device, bean.generate().getData(), user);
    }

    /** The hmac of an eight-electrode measurement of "0E27" (no Wi-Fi, so its history weight is averaged in). */
    private String eightElectrode(double weight, Date time) {
        // This has the same side effect on the device field as in measured().
        BleScaleData data = scaleData(new StandInScale("C4:00:00:00:0E:27", "QN-Eight", "0E27", 127), weight, time);
        data.setResistanceRH20(380);
        data.setResistanceLH20(385);
        data.setResistanceT20(25);
        data.setResistanceRF20(300);
        data.setResistanceLF20(305);
        data.setResistanceRH100(340);
        data.setResistanceLH100(345);
        data.setResistanceT100(20);
        data.setResistanceRF100(270);
        data.setResistanceLF100(275);
        // These are the same ten values set above, with each LH/LF value placed before its RH/RF
        // partner.
        data.setOriginResistances("385,380,305,300,25,345,340,275,270,20");
        // Only the hmac is returned. Between calls only the weight and time change, and the
        // resistances stay fixed.
        return new QNScaleData().convertData(device, data, user).getHmac();
    }

    /**
     * Set by each scaleData call and read by the conversion that follows it, so it holds the
     * device built last.
     */
    private QNBleDevice device;

    private BleScaleData scaleData(StandInScale scale, double weight, Date time) {
        // The device is built from the adapter's remote device for this MAC, with RSSI −60 and the
        // scale's own advertisement.
        device = api.buildDevice(adapter().getRemoteDevice(scale.mac), -60, scale.advertisement(), OK);
        BleScaleData data = new BleScaleData();
        data.setMac(scale.mac);
        data.setWeight(weight);
        data.setMeasureTime(time);
        // Method 3 matches the "method":3 given for both models in LICENCE.
        data.setMethod(3);
        return data;
    }

    /**
     * Reads getItemValue for each type in the given order, so whole lists can be compared in one
     * assertEquals.
     */
    private static List<Double> items(QNScaleData data, int... types) {
        List<Double> values = new ArrayList<>();
        for (int type : types) {
            values.add(data.getItemValue(type));
        }
        return values;
    }
}
