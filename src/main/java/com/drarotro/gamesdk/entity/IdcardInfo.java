/*
 * Plain holder for three int fields of real-name data, set and read through accessors without
 * validation.
 */
package com.drarotro.gamesdk.entity;

public class IdcardInfo {

    private int plat_auth;   //是否已经实名认证
    private int play_max_sec;
    private int status;

    public int getPlat_auth() {
        return plat_auth;
    }

    public int getPlay_max_sec() {
        return play_max_sec;
    }

    public int getStatus() {
        return status;
    }

    public void setPlat_auth(int plat_auth) {
        this.plat_auth = plat_auth;
    }

    public void setPlay_max_sec(int play_max_sec) {
        this.play_max_sec = play_max_sec;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Prints every field, e.g. IdcardInfo{plat_auth=1, play_max_sec=0, status=2} for those stored
     * values.
     */
    @Override
    public String toString() {
        return "IdcardInfo{" +
                "plat_auth=" + plat_auth +
                ", play_max_sec=" + play_max_sec +
                ", status=" + status +
                '}';
    }
}
