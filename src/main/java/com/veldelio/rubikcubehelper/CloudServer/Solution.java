package com.veldelio.rubikcubehelper.CloudServer;

import cn.bmob.v3.BmobObject;

/**
 * 用户的solution
 */
public class Solution extends BmobObject {

    /**
     * 是否解法是计算出来的
     */
    private boolean success;

    /**
     * 是否把这个solution作为demo
     */
    private boolean isDemo;

    /**
     * 魔方的状态，“ULFFFDBRRUULLFRDLRFUDDBUBBLRFUFFDDRDBBLLF”
     */
    private String state;

    /**
     * 魔方的解法，“R2 U2 D' F2 U F' L2 F D2 U B2 L' D B R'”
     */
    private String solution;

    /**
     * 用户的设备
     */
    private String device;

    /**
     * A new record counts as solved and not a demo until failed() or setDemo() changes it.
     */
    public Solution() {
        success = true;
        isDemo = false;
    }

    public void setDemo(boolean demo) {
        isDemo = demo;
    }

    /**
     * 标记计算失败
     */
    public void failed() {
        // No method of this class sets success back to true.
        success = false;
    }

    /**
     * 魔方的状态
     *
     * @param s 例如 "ULFFFDBRRUULLFRDLRFUDDBUBBLRFUFFDDRDBBLLF"
     */
    public void setState(String s) {
        state = s;
    }

    /**
     * 用户的设备
     */
    public void setDevice(String device) {
        this.device = device;
    }

    /**
     * 魔方的解法
     */
    public void setSolution(String result) {
        this.solution = result;
    }
}
