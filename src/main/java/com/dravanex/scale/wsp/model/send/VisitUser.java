package com.dravanex.scale.wsp.model.send;

/**
 * One user slot of a WSP scale.
 */
public class VisitUser {
    private int userIndex;

    public int getUserIndex() {
        return userIndex;
    }

    public void setUserIndex(int userIndex) {
        this.userIndex = userIndex;
    }
}
