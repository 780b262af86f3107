// Stand-in for com.lefu.ppbase.vo.PPUserModel (the scale SDK's base library), not served by any
// registry. The user the scale measures, sent with the unit.
package com.lefu.ppbase.vo;

public class PPUserModel {

    public int userHeight;
    public int age;
    /** 1 male, 0 female. */
    public int sex;

    public PPUserModel(int userHeight, int age, int sex) {
        this.userHeight = userHeight;
        this.age = age;
        this.sex = sex;
    }
}
