/*
 * Holds gender, birthday text, age, height and weight, each with a getter and a setter. Age is
 * stored on its own beside the birthday, and nothing here keeps the two consistent.
 */
package com.m2m.health.bean;

/**
 * The logged-in user's body data, loaded from the profile for the scale screens.
 */
public class UserBean {
    private int gender;
    private String birthday;
    private int age;
    private int height;
    private double weight;

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public double getWeight() {
        return weight;
    }

    public void setWeight(double weight) {
        this.weight = weight;
    }
}
