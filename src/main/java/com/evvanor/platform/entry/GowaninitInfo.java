/*
 * Carries the parameters a game passes to init as a plain mutable bean with no validation.
 */
package com.evvanor.platform.entry;

/**
 * SDK 初始化参数
 */
public class GowaninitInfo {

    private String fromId;
    private String gameId;
    private boolean debugEnvironment; // 是否测试环境
    private boolean landS;            // 是否横屏
    /**
     * xLocation and yLocation have setters but no getters in this class. Unset fields keep Java
     * defaults: null strings, false flags and zero coordinates.
     */
    private int xLocation;            // 悬浮球初始位置
    private int yLocation;

    public String getFromId() {
        return fromId;
    }

    public void setFromId(String fromId) {
        this.fromId = fromId;
    }

    public String getGameId() {
        return gameId;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public boolean getDebugEnvironment() {
        return debugEnvironment;
    }

    public void setDebugEnvironment(boolean debugEnvironment) {
        this.debugEnvironment = debugEnvironment;
    }

    public boolean isLandS() {
        return landS;
    }

    public void setLandS(boolean landS) {
        this.landS = landS;
    }

    public void setxLocation(int xLocation) {
        this.xLocation = xLocation;
    }

    public void setyLocation(int yLocation) {
        this.yLocation = yLocation;
    }
}
