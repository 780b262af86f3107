package qn.scale.helper;

import com.dravanex.scale.model.BleScaleData;
import com.qn.device.out.QNScaleItemData;
import com.qn.device.out.QNUser;

/**
 * The measurement items QNScaleData adds beyond the body composition BleScaleData holds, each
 * derived from it and the user by the formula named below. The height is the measured one, else
 * the user's. Eight-electrode data take fat and limb muscle from the segments.
 */
public final class ItemDataFactory {

    private ItemDataFactory() {
    }

    public static QNScaleItemData createItem(QNUser user, BleScaleData data, int type) {
        return createItem(user, data, type, false);
    }

    public static QNScaleItemData createItem(QNUser user, BleScaleData data, int type, boolean eight) {
        double w = data.getWeight();
        double h = (data.getHeight() > 0 ? data.getHeight() : user.getHeight()) / 100.0;
        double h2 = h * h;
        // Reference weight at BMI 22, the BMI of lowest morbidity (Tokunaga et al. 1991, Int J Obes 15:1).
        double standardWeight = 22 * h2;
        double fatMass = eight ? data.getFatRH() + data.getFatLH() + data.getFatT() + data.getFatRF() + data.getFatLF()
                : w * data.getBodyfat() / 100;
        // Middle of the healthy body-fat range, age 20-39 (Gallagher et al. 2000, AJCN 72:694): men 8-20 %, women 21-33 %.
        double healthyFat = user.isMale() ? 14 : 27;
        double value;
        String name;
        int valueType = 0;
        switch (type) {
            case 21: name = "standard weight"; value = standardWeight; break;
            case 22: name = "fat mass"; value = fatMass; break;
            case 23: name = "weight control"; value = standardWeight - w; break;
            case 24: name = "body water mass"; value = w * data.getWater() / 100; break;
            case 25: name = "protein mass"; value = w * data.getProtein() / 100; break;
            // Obesity degree, % over the standard weight (Japan Society for the Study of Obesity).
            case 26: name = "obesity degree"; value = standardWeight > 0 ? (w - standardWeight) / standardWeight * 100 : 0; break;
            case 27: name = "fat control"; value = standardWeight * healthyFat / 100 - fatMass; break;
            // Fat mass index and fat-free mass index (VanItallie et al. 1990, AJCN 52:953).
            case 28: name = "fat mass index"; value = h2 > 0 ? fatMass / h2 : 0; break;
            case 29: name = "fat-free mass index"; value = h2 > 0 ? (w - fatMass) / h2 : 0; break;
            // Skeletal muscle index: skeletal muscle / height² (Janssen et al. 2004, AJE 159:413); with
            // segments the appendicular muscle / height² (Baumgartner et al. 1998, AJE 147:755).
            case 30: name = "skeletal muscle index";
                value = h2 <= 0 ? 0 : (eight ? data.getMuscleRH() + data.getMuscleLH() + data.getMuscleRF() + data.getMuscleLF()
                        : w * data.getMuscle() / 100) / h2;
                break;
            case 31: name = "skeletal muscle mass"; value = w * data.getMuscle() / 100; break;
            case 32: name = "waist-hip ratio"; value = data.getWhr(); break;
            case 33: name = "resistance 50khz"; value = data.getResistance50(); valueType = 1; break;
            case 34: name = "resistance 500khz"; value = data.getResistance500(); valueType = 1; break;
            case 111: name = "bust"; value = data.getBust(); break;
            case 112: name = "waistline"; value = data.getWaistline(); break;
            case 113: name = "hip"; value = data.getHip(); break;
            case 114: name = "right upper arm girth"; value = data.getRightUpperArm(); break;
            case 115: name = "left upper arm girth"; value = data.getLeftUpperArm(); break;
            case 116: name = "right thigh girth"; value = data.getRightThigh(); break;
            case 117: name = "left thigh girth"; value = data.getLeftThigh(); break;
            default: name = ""; value = 0; break;
        }
        QNScaleItemData item = new QNScaleItemData();
        item.setType(type);
        item.setName(name);
        item.setValue(valueType == 1 ? value : Math.round(value * 100) / 100.0);
        item.setValueType(valueType);
        return item;
    }
}
