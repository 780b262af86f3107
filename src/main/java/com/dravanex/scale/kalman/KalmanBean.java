/*
 * Turns a scale's fixed-layout byte frames into one flat value object, and offers two frame
 * layouts. buildMeasureData reads a live measurement frame. buildStorageData reads a stored
 * record, which starts with a seven-byte header (user index, record counts and a four-byte time)
 * and then repeats the measurement layout without its user byte. Both factories decode through the
 * same two helpers, byte2Int and bytes2Int. Most numbers come out as unsigned integers exactly as
 * sent. The state fields and prevBmi are fixed-point values that the factories scale into doubles,
 * and the getters and setters only move those values.
 */
package com.dravanex.scale.kalman;

public class KalmanBean {

    /**
     * Read from one unsigned byte at offset 0 in both layouts, so it always lies between 0 and
     * 255.
     */
    private int userIndex;//用户索引
    /**
     * Holds the raw little-endian 16-bit value from the frame (0 to 65535); no unit conversion or
     * decimal scaling is applied here.
     */
    private int weight; //体重
    /**
     * Each orig and fit field holds a raw unsigned 16-bit value. Both layouts store the ten orig
     * values first and the ten fit values right after them, in the same relative order as these
     * declarations.
     */
    private int origLh20K;  //原始数据:左手20K
    private int origLh100K; //原始数据:左手100K
    private int origRh20K;  //原始数据:右手20K
    private int origRh100K; //原始数据:右手100K
    private int origLf20K;  //原始数据:左脚20K
    private int origLf100K; //原始数据:左脚100K
    private int origRf20K;  //原始数据:右脚20K
    private int origRf100K; //原始数据:右脚100K
    private int origT20K;   //原始数据:躯干20K
    private int origT100K;  //原始数据:躯干100K
    private int fitLh20K;   //拟合数据:左手20K
    private int fitLh100K;  //拟合数据:左手100K
    private int fitRh20K;   //拟合数据:右手20K
    private int fitRh100K;  //拟合数据:右手100K
    private int fitLf20K;   //拟合数据:左脚20K
    private int fitLf100K;  //拟合数据:左脚100K
    private int fitRf20K;   //拟合数据:右脚20K
    private int fitRf100K;  //拟合数据:右脚100K
    private int fitT20K;    //拟合数据:躯干20K
    private int fitT100K;   //拟合数据:躯干100K
    /**
     * From here to bodyType the values are kept as the plain integers the frame carries, so any
     * decimal scaling the device uses must be applied by the caller.
     */
    private int fatPer;     //脂肪率
    private int heartRate;  //心率
    /**
     * Filled from a single byte in both layouts, so its range is 0 to 255.
     */
    private int handle;
    private int bmi;
    private int water;
    private int muscleM;    //肌肉质量
    private int visfat;     //内脏脂肪
    private int bodyAge;    //身体年龄
    private int bmr;        //基础代谢
    private int protein;    //蛋白质
    private int cardiacIndex; //心脏压力
    private int bone;       //骨量
    private int lbm;        //瘦体重
    private int subfat;     //皮下脂肪
    private int muscle;     //肌肉量
    private int score;      //评分
    private int bodyType;   //身体类型
    /**
     * The twenty state doubles are rebuilt from 16-bit fixed-point values. X fields are raw times
     * 0.01 and P fields are raw times 0.0001, so their ranges are 0 to 655.35 and 0 to 6.5535. For
     * example, a raw value of 12345 becomes X = 123.45 or P = 1.2345, up to floating-point
     * rounding.
     */
    private double state20KLantX;
    private double state20KLantP;
    private double state20KRaX;
    private double state20KRaP;
    private double state20KTrunkX;
    private double state20KTrunkP;
    private double state20KLlX;
    private double state20KLlP;
    private double state20KRlX;
    private double state20KRlP;
    private double state100KLantX;
    private double state100KLantP;
    private double state100KRaX;
    private double state100KRaP;
    private double state100KTrunkX;
    private double state100KTrunkP;
    private double state100KLlX;
    private double state100KLlP;
    private double state100KRlX;
    private double state100KRlP;
    /**
     * Uses the same 0.01 scale as the X fields, taken from the last two bytes of either layout.
     */
    private double prevBmi;
    /**
     * totalCNT, curCNT and measureTime are set only by buildStorageData; objects from
     * buildMeasureData keep them at 0.
     */
    private int totalCNT;
    private int curCNT;
    /**
     * Built from four little-endian bytes and held in a long, so values from 2^31 up to 2^32 - 1
     * stay positive instead of wrapping to negative ints.
     */
    private long measureTime;

    /**
     * Private, so new instances come only from the two factories. The public setters still let
     * callers change any field afterwards.
     */
    private KalmanBean() {}

    /**
     * Decodes a measurement frame that uses indices 0 to 112, so it needs at least 113 bytes. A
     * shorter array throws ArrayIndexOutOfBoundsException partway through, any extra bytes are
     * ignored, and a null array fails on the first read. Fields this layout does not contain stay
     * at their default of 0.
     */
    public static KalmanBean buildMeasureData(byte[] bytes) {

        KalmanBean measureData = new KalmanBean();
        // Offset 0 is the single-byte user index. Weight follows in bytes 1 and 2, low byte first.
        measureData.setUserIndex(byte2Int(bytes[0]));
        measureData.setWeight(bytes2Int(bytes[1],bytes[2]));

        // The ten orig values fill offsets 3 to 22, two bytes each, with the low byte at the
        // even-numbered-pair's first index.
        measureData.setOrigLh20K(bytes2Int(bytes[3], bytes[4]));
        measureData.setOrigLh100K(bytes2Int(bytes[5], bytes[6]));
        measureData.setOrigRh20K(bytes2Int(bytes[7], bytes[8]));
        measureData.setOrigRh100K(bytes2Int(bytes[9], bytes[10]));
        measureData.setOrigLf20K(bytes2Int(bytes[11], bytes[12]));
        measureData.setOrigLf100K(bytes2Int(bytes[13], bytes[14]));
        measureData.setOrigRf20K(bytes2Int(bytes[15], bytes[16]));
        measureData.setOrigRf100K(bytes2Int(bytes[17], bytes[18]));
        measureData.setOrigT20K(bytes2Int(bytes[19], bytes[20]));
        measureData.setOrigT100K(bytes2Int(bytes[21], bytes[22]));
        // The ten fit values continue directly after, at offsets 23 to 42.
        measureData.setFitLh20K(bytes2Int(bytes[23], bytes[24]));
        measureData.setFitLh100K(bytes2Int(bytes[25], bytes[26]));
        measureData.setFitRh20K(bytes2Int(bytes[27], bytes[28]));
        measureData.setFitRh100K(bytes2Int(bytes[29], bytes[30]));
        measureData.setFitLf20K(bytes2Int(bytes[31], bytes[32]));
        measureData.setFitLf100K(bytes2Int(bytes[33], bytes[34]));
        measureData.setFitRf20K(bytes2Int(bytes[35], bytes[36]));
        measureData.setFitRf100K(bytes2Int(bytes[37], bytes[38]));
        measureData.setFitT20K(bytes2Int(bytes[39], bytes[40]));
        measureData.setFitT100K(bytes2Int(bytes[41], bytes[42]));

        // Single-byte fields (heartRate, handle, visfat, bodyAge, cardiacIndex, bodyType) are
        // mixed in with two-byte fields. The offsets therefore do not step evenly, and inserting
        // or resizing one field shifts every offset after it.
        measureData.setFatPer(bytes2Int(bytes[43], bytes[44]));
        measureData.setHeartRate(byte2Int(bytes[45]));
        measureData.setHandle(byte2Int(bytes[46]));
        measureData.setBmi(bytes2Int(bytes[47], bytes[48]));
        measureData.setWater(bytes2Int(bytes[49], bytes[50]));
        measureData.setMuscleM(bytes2Int(bytes[51], bytes[52]));
        measureData.setVisfat(byte2Int(bytes[53]));
        measureData.setBodyAge(byte2Int(bytes[54]));
        measureData.setBmr(bytes2Int(bytes[55], bytes[56]));
        measureData.setProtein(bytes2Int(bytes[57], bytes[58]));
        measureData.setCardiacIndex(byte2Int(bytes[59]));
        measureData.setBone(bytes2Int(bytes[60], bytes[61]));
        measureData.setLbm(bytes2Int(bytes[62], bytes[63]));
        measureData.setSubfat(bytes2Int(bytes[64], bytes[65]));
        measureData.setMuscle(bytes2Int(bytes[66], bytes[67]));
        measureData.setScore(bytes2Int(bytes[68], bytes[69]));
        measureData.setBodyType(byte2Int(bytes[70]));
        // Starting here, each state pair reads X then P. The multiply turns the integer into a
        // double; for example, raw bytes 0x39,0x30 give 12345, which becomes 123.45 for X and
        // 1.2345 for P.
        measureData.setState20KLantX(bytes2Int(bytes[71], bytes[72])*0.01);
        measureData.setState20KLantP(bytes2Int(bytes[73], bytes[74])*0.0001);
        measureData.setState20KRaX(bytes2Int(bytes[75], bytes[76])*0.01);
        measureData.setState20KRaP(bytes2Int(bytes[77], bytes[78])*0.0001);
        measureData.setState20KTrunkX(bytes2Int(bytes[79], bytes[80])*0.01);
        measureData.setState20KTrunkP(bytes2Int(bytes[81], bytes[82])*0.0001);
        measureData.setState20KLlX(bytes2Int(bytes[83], bytes[84])*0.01);
        measureData.setState20KLlP(bytes2Int(bytes[85], bytes[86])*0.0001);
        measureData.setState20KRlX(bytes2Int(bytes[87], bytes[88])*0.01);
        measureData.setState20KRlP(bytes2Int(bytes[89], bytes[90])*0.0001);
        measureData.setState100KLantX(bytes2Int(bytes[91], bytes[92])*0.01);
        measureData.setState100KLantP(bytes2Int(bytes[93], bytes[94])*0.0001);
        measureData.setState100KRaX(bytes2Int(bytes[95], bytes[96])*0.01);
        measureData.setState100KRaP(bytes2Int(bytes[97], bytes[98])*0.0001);
        measureData.setState100KTrunkX(bytes2Int(bytes[99], bytes[100])*0.01);
        measureData.setState100KTrunkP(bytes2Int(bytes[101], bytes[102])*0.0001);
        measureData.setState100KLlX(bytes2Int(bytes[103], bytes[104])*0.01);
        measureData.setState100KLlP(bytes2Int(bytes[105], bytes[106])*0.0001);
        measureData.setState100KRlX(bytes2Int(bytes[107], bytes[108])*0.01);
        measureData.setState100KRlP(bytes2Int(bytes[109], bytes[110])*0.0001);
        // prevBmi at offsets 111 and 112 is the highest index read, which is what sets the
        // 113-byte minimum.
        measureData.setPrevBmi(bytes2Int(bytes[111], bytes[112])*0.01);
        return measureData;
    }

    /**
     * Decodes a stored record that uses indices 0 to 118, so it needs at least 119 bytes. After
     * the seven-byte header, every field sits exactly six bytes later than in buildMeasureData.
     * For example, weight moves from 1 to 7, fatPer from 43 to 49, and prevBmi from 111 to 117.
     * The user index is read from the header instead of being repeated.
     */
    public static KalmanBean buildStorageData(byte[] datas) {
        KalmanBean measureData = new KalmanBean();

        // The header holds the user index at 0, then totalCNT and curCNT as single unsigned bytes
        // at 1 and 2.
        measureData.setUserIndex(byte2Int(datas[0]));
        measureData.setTotalCNT(byte2Int(datas[1]));
        measureData.setCurCNT(byte2Int(datas[2]));
        // Assembles bytes 3 to 6 little-endian: byte i is masked to 0 to 255, widened to long, and
        // shifted left by 8*i. For example, 0x78,0x56,0x34,0x12 give 0x12345678 = 305419896. The
        // mask stops a negative byte from sign-extending over the higher bits. Casting to long
        // before the shift keeps the top byte, shifted by 24, from turning the value negative.
        long time = 0;
        for (int i = 0; i < 4; ++i) {
            time |= (long)(datas[i+3]&0xFF) << (8*i);
        }
        measureData.setMeasureTime(time);

        // Weight is read from offsets 7 and 8, which is the measurement layout's offsets 1 and 2
        // plus six.
        measureData.setWeight(bytes2Int(datas[7],datas[8]));

        // The orig block fills offsets 9 to 28 and the fit block fills 29 to 48, two bytes each,
        // low byte first.
        measureData.setOrigLh20K(bytes2Int(datas[9], datas[10]));
        measureData.setOrigLh100K(bytes2Int(datas[11], datas[12]));
        measureData.setOrigRh20K(bytes2Int(datas[13], datas[14]));
        measureData.setOrigRh100K(bytes2Int(datas[15], datas[16]));
        measureData.setOrigLf20K(bytes2Int(datas[17], datas[18]));
        measureData.setOrigLf100K(bytes2Int(datas[19], datas[20]));
        measureData.setOrigRf20K(bytes2Int(datas[21], datas[22]));
        measureData.setOrigRf100K(bytes2Int(datas[23], datas[24]));
        measureData.setOrigT20K(bytes2Int(datas[25], datas[26]));
        measureData.setOrigT100K(bytes2Int(datas[27], datas[28]));
        measureData.setFitLh20K(bytes2Int(datas[29], datas[30]));
        measureData.setFitLh100K(bytes2Int(datas[31], datas[32]));
        measureData.setFitRh20K(bytes2Int(datas[33], datas[34]));
        measureData.setFitRh100K(bytes2Int(datas[35], datas[36]));
        measureData.setFitLf20K(bytes2Int(datas[37], datas[38]));
        measureData.setFitLf100K(bytes2Int(datas[39], datas[40]));
        measureData.setFitRf20K(bytes2Int(datas[41], datas[42]));
        measureData.setFitRf100K(bytes2Int(datas[43], datas[44]));
        measureData.setFitT20K(bytes2Int(datas[45], datas[46]));
        measureData.setFitT100K(bytes2Int(datas[47], datas[48]));

        // The derived-result block keeps the same mix of one-byte and two-byte fields as the
        // measurement layout, moved six places along.
        measureData.setFatPer(bytes2Int(datas[49], datas[50]));
        measureData.setHeartRate(byte2Int(datas[51]));
        measureData.setHandle(byte2Int(datas[52]));
        measureData.setBmi(bytes2Int(datas[53], datas[54]));
        measureData.setWater(bytes2Int(datas[55], datas[56]));
        measureData.setMuscleM(bytes2Int(datas[57], datas[58]));
        measureData.setVisfat(byte2Int(datas[59]));
        measureData.setBodyAge(byte2Int(datas[60]));
        measureData.setBmr(bytes2Int(datas[61], datas[62]));
        measureData.setProtein(bytes2Int(datas[63], datas[64]));
        measureData.setCardiacIndex(byte2Int(datas[65]));
        measureData.setBone(bytes2Int(datas[66], datas[67]));
        measureData.setLbm(bytes2Int(datas[68], datas[69]));
        measureData.setSubfat(bytes2Int(datas[70], datas[71]));
        measureData.setMuscle(bytes2Int(datas[72], datas[73]));
        measureData.setScore(bytes2Int(datas[74], datas[75]));
        measureData.setBodyType(byte2Int(datas[76]));
        // The state pairs use the same scaling as in buildMeasureData: X is raw times 0.01 and P
        // is raw times 0.0001.
        measureData.setState20KLantX(bytes2Int(datas[77], datas[78])*0.01);
        measureData.setState20KLantP(bytes2Int(datas[79], datas[80])*0.0001);
        measureData.setState20KRaX(bytes2Int(datas[81], datas[82])*0.01);
        measureData.setState20KRaP(bytes2Int(datas[83], datas[84])*0.0001);
        measureData.setState20KTrunkX(bytes2Int(datas[85], datas[86])*0.01);
        measureData.setState20KTrunkP(bytes2Int(datas[87], datas[88])*0.0001);
        measureData.setState20KLlX(bytes2Int(datas[89], datas[90])*0.01);
        measureData.setState20KLlP(bytes2Int(datas[91], datas[92])*0.0001);
        measureData.setState20KRlX(bytes2Int(datas[93], datas[94])*0.01);
        measureData.setState20KRlP(bytes2Int(datas[95], datas[96])*0.0001);
        measureData.setState100KLantX(bytes2Int(datas[97], datas[98])*0.01);
        measureData.setState100KLantP(bytes2Int(datas[99], datas[100])*0.0001);
        measureData.setState100KRaX(bytes2Int(datas[101], datas[102])*0.01);
        measureData.setState100KRaP(bytes2Int(datas[103], datas[104])*0.0001);
        measureData.setState100KTrunkX(bytes2Int(datas[105], datas[106])*0.01);
        measureData.setState100KTrunkP(bytes2Int(datas[107], datas[108])*0.0001);
        measureData.setState100KLlX(bytes2Int(datas[109], datas[110])*0.01);
        measureData.setState100KLlP(bytes2Int(datas[111], datas[112])*0.0001);
        measureData.setState100KRlX(bytes2Int(datas[113], datas[114])*0.01);
        measureData.setState100KRlP(bytes2Int(datas[115], datas[116])*0.0001);
        // Offsets 117 and 118 are the last ones read, so any array shorter than 119 bytes fails
        // here or earlier.
        measureData.setPrevBmi(bytes2Int(datas[117], datas[118])*0.01);
        return measureData;
    }

    /**
     * Masking with 0xFF reads the byte as unsigned. For example, (byte)0xC8, which Java holds as
     * -56, becomes 200. The result is always between 0 and 255.
     */
    public static int byte2Int(byte b) {
        return b & 0xFF;
    }

    /**
     * Combines two bytes little-endian, with b1 as the low byte and b2 as the high byte. For
     * example, b1 = 0x34 and b2 = 0x12 give 0x1234 = 4660, and two 0xFF bytes give 65535. Without
     * the masks, a negative b1 would sign-extend and fill the upper bits, making the result -1.
     */
    public static int bytes2Int(byte b1, byte b2) {
        return (b2 & 0xFF) << 8 | (b1 & 0xFF);
    }

    /**
     * Each getter returns the stored field as-is, with no unit conversion; the scaled fields
     * already hold their final doubles.
     */
    public int getBmi() {
        return bmi;
    }

    public int getBmr() {
        return bmr;
    }

    public int getBodyAge() {
        return bodyAge;
    }

    public int getBodyType() {
        return bodyType;
    }

    public int getBone() {
        return bone;
    }

    public int getCardiacIndex() {
        return cardiacIndex;
    }

    public int getCurCNT() {
        return curCNT;
    }

    public int getFatPer() {
        return fatPer;
    }

    public int getFitLf100K() {
        return fitLf100K;
    }

    public int getFitLf20K() {
        return fitLf20K;
    }

    public int getFitLh100K() {
        return fitLh100K;
    }

    public int getFitLh20K() {
        return fitLh20K;
    }

    public int getFitRf100K() {
        return fitRf100K;
    }

    public int getFitRf20K() {
        return fitRf20K;
    }

    public int getFitRh100K() {
        return fitRh100K;
    }

    public int getFitRh20K() {
        return fitRh20K;
    }

    public int getFitT100K() {
        return fitT100K;
    }

    public int getFitT20K() {
        return fitT20K;
    }

    public int getHandle() {
        return handle;
    }

    public int getHeartRate() {
        return heartRate;
    }

    public int getLbm() {
        return lbm;
    }

    /**
     * Returns the 32-bit value built from the header bytes; the code here does not interpret it as
     * any particular time unit.
     */
    public long getMeasureTime() {
        return measureTime;
    }

    public int getMuscle() {
        return muscle;
    }

    public int getMuscleM() {
        return muscleM;
    }

    public int getOrigLf100K() {
        return origLf100K;
    }

    public int getOrigLf20K() {
        return origLf20K;
    }

    public int getOrigLh100K() {
        return origLh100K;
    }

    public int getOrigLh20K() {
        return origLh20K;
    }

    public int getOrigRf100K() {
        return origRf100K;
    }

    public int getOrigRf20K() {
        return origRf20K;
    }

    public int getOrigRh100K() {
        return origRh100K;
    }

    public int getOrigRh20K() {
        return origRh20K;
    }

    public int getOrigT100K() {
        return origT100K;
    }

    public int getOrigT20K() {
        return origT20K;
    }

    /**
     * Already scaled by 0.01 when the frame was decoded, so callers must not scale it again.
     */
    public double getPrevBmi() {
        return prevBmi;
    }

    public int getProtein() {
        return protein;
    }

    public int getScore() {
        return score;
    }

    /**
     * The state getters return the decoded doubles; P values have already been divided down by
     * 10000 and X values by 100.
     */
    public double getState100KLantP() {
        return state100KLantP;
    }

    public double getState100KLantX() {
        return state100KLantX;
    }

    public double getState100KLlP() {
        return state100KLlP;
    }

    public double getState100KLlX() {
        return state100KLlX;
    }

    public double getState100KRaP() {
        return state100KRaP;
    }

    public double getState100KRaX() {
        return state100KRaX;
    }

    public double getState100KRlP() {
        return state100KRlP;
    }

    public double getState100KRlX() {
        return state100KRlX;
    }

    public double getState100KTrunkP() {
        return state100KTrunkP;
    }

    public double getState100KTrunkX() {
        return state100KTrunkX;
    }

    public double getState20KLantP() {
        return state20KLantP;
    }

    public double getState20KLantX() {
        return state20KLantX;
    }

    public double getState20KLlP() {
        return state20KLlP;
    }

    public double getState20KLlX() {
        return state20KLlX;
    }

    public double getState20KRaP() {
        return state20KRaP;
    }

    public double getState20KRaX() {
        return state20KRaX;
    }

    public double getState20KRlP() {
        return state20KRlP;
    }

    public double getState20KRlX() {
        return state20KRlX;
    }

    public double getState20KTrunkP() {
        return state20KTrunkP;
    }

    public double getState20KTrunkX() {
        return state20KTrunkX;
    }

    public int getSubfat() {
        return subfat;
    }

    public int getTotalCNT() {
        return totalCNT;
    }

    public int getUserIndex() {
        return userIndex;
    }

    public int getVisfat() {
        return visfat;
    }

    public int getWater() {
        return water;
    }

    public int getWeight() {
        return weight;
    }

    /**
     * The setters store any value given, with no range check. They can therefore hold values, such
     * as negatives, that neither frame layout could produce.
     */
    public void setBmi(int bmi) {
        this.bmi = bmi;
    }

    public void setBmr(int bmr) {
        this.bmr = bmr;
    }

    public void setBodyAge(int bodyAge) {
        this.bodyAge = bodyAge;
    }

    public void setBodyType(int bodyType) {
        this.bodyType = bodyType;
    }

    public void setBone(int bone) {
        this.bone = bone;
    }

    public void setCardiacIndex(int cardiacIndex) {
        this.cardiacIndex = cardiacIndex;
    }

    public void setCurCNT(int curCNT) {
        this.curCNT = curCNT;
    }

    public void setFatPer(int fatPer) {
        this.fatPer = fatPer;
    }

    public void setFitLf100K(int fitLf100K) {
        this.fitLf100K = fitLf100K;
    }

    public void setFitLf20K(int fitLf20K) {
        this.fitLf20K = fitLf20K;
    }

    public void setFitLh100K(int fitLh100K) {
        this.fitLh100K = fitLh100K;
    }

    public void setFitLh20K(int fitLh20K) {
        this.fitLh20K = fitLh20K;
    }

    public void setFitRf100K(int fitRf100K) {
        this.fitRf100K = fitRf100K;
    }

    public void setFitRf20K(int fitRf20K) {
        this.fitRf20K = fitRf20K;
    }

    public void setFitRh100K(int fitRh100K) {
        this.fitRh100K = fitRh100K;
    }

    public void setFitRh20K(int fitRh20K) {
        this.fitRh20K = fitRh20K;
    }

    public void setFitT100K(int fitT100K) {
        this.fitT100K = fitT100K;
    }

    public void setFitT20K(int fitT20K) {
        this.fitT20K = fitT20K;
    }

    public void setHandle(int handle) {
        this.handle = handle;
    }

    public void setHeartRate(int heartRate) {
        this.heartRate = heartRate;
    }

    public void setLbm(int lbm) {
        this.lbm = lbm;
    }

    /**
     * Takes a long so the full unsigned 32-bit range decoded by buildStorageData fits without a
     * sign change.
     */
    public void setMeasureTime(long measureTime) {
        this.measureTime = measureTime;
    }

    public void setMuscle(int muscle) {
        this.muscle = muscle;
    }

    public void setMuscleM(int muscleM) {
        this.muscleM = muscleM;
    }

    public void setOrigLf100K(int origLf100K) {
        this.origLf100K = origLf100K;
    }

    public void setOrigLf20K(int origLf20K) {
        this.origLf20K = origLf20K;
    }

    public void setOrigLh100K(int origLh100K) {
        this.origLh100K = origLh100K;
    }

    public void setOrigLh20K(int origLh20K) {
        this.origLh20K = origLh20K;
    }

    public void setOrigRf100K(int origRf100K) {
        this.origRf100K = origRf100K;
    }

    public void setOrigRf20K(int origRf20K) {
        this.origRf20K = origRf20K;
    }

    public void setOrigRh100K(int origRh100K) {
        this.origRh100K = origRh100K;
    }

    public void setOrigRh20K(int origRh20K) {
        this.origRh20K = origRh20K;
    }

    public void setOrigT100K(int origT100K) {
        this.origT100K = origT100K;
    }

    public void setOrigT20K(int origT20K) {
        this.origT20K = origT20K;
    }

    /**
     * Expects a value that is already scaled, as the factories pass it after multiplying by 0.01.
     */
    public void setPrevBmi(double prevBmi) {
        this.prevBmi = prevBmi;
    }

    public void setProtein(int protein) {
        this.protein = protein;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public void setState100KLantP(double state100KLantP) {
        this.state100KLantP = state100KLantP;
    }

    public void setState100KLantX(double state100KLantX) {
        this.state100KLantX = state100KLantX;
    }

    public void setState100KLlP(double state100KLlP) {
        this.state100KLlP = state100KLlP;
    }

    public void setState100KLlX(double state100KLlX) {
        this.state100KLlX = state100KLlX;
    }

    public void setState100KRaP(double state100KRaP) {
        this.state100KRaP = state100KRaP;
    }

    public void setState100KRaX(double state100KRaX) {
        this.state100KRaX = state100KRaX;
    }

    public void setState100KRlP(double state100KRlP) {
        this.state100KRlP = state100KRlP;
    }

    public void setState100KRlX(double state100KRlX) {
        this.state100KRlX = state100KRlX;
    }

    public void setState100KTrunkP(double state100KTrunkP) {
        this.state100KTrunkP = state100KTrunkP;
    }

    public void setState100KTrunkX(double state100KTrunkX) {
        this.state100KTrunkX = state100KTrunkX;
    }

    public void setState20KLantP(double state20KLantP) {
        this.state20KLantP = state20KLantP;
    }

    public void setState20KLantX(double state20KLantX) {
        this.state20KLantX = state20KLantX;
    }

    public void setState20KLlP(double state20KLlP) {
        this.state20KLlP = state20KLlP;
    }

    public void setState20KLlX(double state20KLlX) {
        this.state20KLlX = state20KLlX;
    }

    public void setState20KRaP(double state20KRaP) {
        this.state20KRaP = state20KRaP;
    }

    public void setState20KRaX(double state20KRaX) {
        this.state20KRaX = state20KRaX;
    }

    public void setState20KRlP(double state20KRlP) {
        this.state20KRlP = state20KRlP;
    }

    public void setState20KRlX(double state20KRlX) {
        this.state20KRlX = state20KRlX;
    }

    public void setState20KTrunkP(double state20KTrunkP) {
        this.state20KTrunkP = state20KTrunkP;
    }

    public void setState20KTrunkX(double state20KTrunkX) {
        this.state20KTrunkX = state20KTrunkX;
    }

    public void setSubfat(int subfat) {
        this.subfat = subfat;
    }

    public void setTotalCNT(int totalCNT) {
        this.totalCNT = totalCNT;
    }

    public void setUserIndex(int userIndex) {
        this.userIndex = userIndex;
    }

    public void setVisfat(int visfat) {
        this.visfat = visfat;
    }

    public void setWater(int water) {
        this.water = water;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    /**
     * Prints every field in declaration order. Doubles use Java's default conversion, so scaled
     * values may show floating-point rounding digits.
     */
    @Override
    public String toString() {
        return "KalmanBean{" +
                "userIndex=" + userIndex +
                ", weight=" + weight +
                ", origLh20K=" + origLh20K +
                ", origLh100K=" + origLh100K +
                ", origRh20K=" + origRh20K +
                ", origRh100K=" + origRh100K +
                ", origLf20K=" + origLf20K +
                ", origLf100K=" + origLf100K +
                ", origRf20K=" + origRf20K +
                ", origRf100K=" + origRf100K +
                ", origT20K=" + origT20K +
                ", origT100K=" + origT100K +
                ", fitLh20K=" + fitLh20K +
                ", fitLh100K=" + fitLh100K +
                ", fitRh20K=" + fitRh20K +
                ", fitRh100K=" + fitRh100K +
                ", fitLf20K=" + fitLf20K +
                ", fitLf100K=" + fitLf100K +
                ", fitRf20K=" + fitRf20K +
                ", fitRf100K=" + fitRf100K +
                ", fitT20K=" + fitT20K +
                ", fitT100K=" + fitT100K +
                ", fatPer=" + fatPer +
                ", heartRate=" + heartRate +
                ", handle=" + handle +
                ", bmi=" + bmi +
                ", water=" + water +
                ", muscleM=" + muscleM +
                ", visfat=" + visfat +
                ", bodyAge=" + bodyAge +
                ", bmr=" + bmr +
                ", protein=" + protein +
                ", cardiacIndex=" + cardiacIndex +
                ", bone=" + bone +
                ", lbm=" + lbm +
                ", subfat=" + subfat +
                ", muscle=" + muscle +
                ", score=" + score +
                ", bodyType=" + bodyType +
                ", state20KLantX=" + state20KLantX +
                ", state20KLantP=" + state20KLantP +
                ", state20KRaX=" + state20KRaX +
                ", state20KRaP=" + state20KRaP +
                ", state20KTrunkX=" + state20KTrunkX +
                ", state20KTrunkP=" + state20KTrunkP +
                ", state20KLlX=" + state20KLlX +
                ", state20KLlP=" + state20KLlP +
                ", state20KRlX=" + state20KRlX +
                ", state20KRlP=" + state20KRlP +
                ", state100KLantX=" + state100KLantX +
                ", state100KLantP=" + state100KLantP +
                ", state100KRaX=" + state100KRaX +
                ", state100KRaP=" + state100KRaP +
                ", state100KTrunkX=" + state100KTrunkX +
                ", state100KTrunkP=" + state100KTrunkP +
                ", state100KLlX=" + state100KLlX +
                ", state100KLlP=" + state100KLlP +
                ", state100KRlX=" + state100KRlX +
                ", state100KRlP=" + state100KRlP +
                ", prevBmi=" + prevBmi +
                ", totalCNT=" + totalCNT +
                ", curCNT=" + curCNT +
                ", measureTime=" + measureTime +
                '}';
    }
}
