/*
 * Holds the data object of the user-profile reply and exposes its fields through getters only;
 * nothing in this class sets them.
 */
package com.m2m.health.bean;

/**
 * 用户资料 {code, msg, data:{sex, birthday, age, height, weight}}
 */
public class UserProfile {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        /**
         * "0" female, "1" male.
         */
        private String sex;
        /**
         * yyyy-MM-dd
         */
        private String birthday;
        /**
         * Age is an int, while height and weight stay strings exactly as the reply gives them,
         * with no unit or number parsing here.
         */
        private int age;
        private String height;
        private String weight;

        public String getSex() {
            return sex;
        }

        public String getBirthday() {
            return birthday;
        }

        public int getAge() {
            return age;
        }

        public String getHeight() {
            return height;
        }

        public String getWeight() {
            return weight;
        }
    }
}
