/*
 * Process-wide holder for the current game role: user, game, server, server name, role id, level
 * and name, all kept as strings. Code reaches one shared object through getInstance, fills it with
 * the setters and reads it back anywhere; reSetNull empties it for reuse rather than replacing it,
 * so references already held see the cleared fields.
 */
package com.drarotro.gamesdk.entity;

public class RoleInfo {


    /**
     * 用户ID
     */
    private String user_id;
    /**
     * 游戏ID
     */
    private String game_id;
    /**
     * 区服号
     */
    private String server_id;
    /**
     * 区服名称
     */
    private String sever_name;
    /**
     * 角色ID
     */
    private String role_id;
    /**
     * 玩家的角色等级
     */
    private String role_level;
    /**
     * 角色名称
     */
    private String role_name;

    /**
     * Lazily created shared instance; nothing in this class replaces it once it is set.
     */
    private static RoleInfo instance;

    /**
     * Checks for null outside and again inside the class lock, so two threads racing on first use
     * construct one object and later calls skip the lock.
     */
    public static final RoleInfo getInstance() {
        if (instance == null) {
            synchronized (RoleInfo.class) {
                if (instance == null) instance = new RoleInfo();
            }
        }
        return instance;
    }

    public String getGame_id() {
        return game_id;
    }

    public String getRole_id() {
        return role_id;
    }

    public String getRole_level() {
        return role_level;
    }

    public String getRole_name() {
        return role_name;
    }

    public String getServer_id() {
        return server_id;
    }

    public String getSever_name() {
        return sever_name;
    }

    public String getUser_id() {
        return user_id;
    }

    /**
     * Nulls all seven fields; the getters return null afterwards until the setters run again.
     */
    public void reSetNull() {
        user_id=null;
        game_id=null;
        server_id=null;
        sever_name=null;
        role_id=null;
        role_level=null;
        role_name=null;
    }

    public void setGame_id(String game_id) {
        this.game_id = game_id;
    }

    public void setRole_id(String role_id) {
        this.role_id = role_id;
    }

    public void setRole_level(String role_level) {
        this.role_level = role_level;
    }

    public void setRole_name(String role_name) {
        this.role_name = role_name;
    }

    public void setServer_id(String server_id) {
        this.server_id = server_id;
    }

    public void setSever_name(String sever_name) {
        this.sever_name = sever_name;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    /**
     * The printed label is userid while the field is user_id.
     */
    @Override
    public String toString() {
        return "RoleInfo{" +
                "userid='" + user_id + '\'' +
                ", game_id='" + game_id + '\'' +
                ", server_id='" + server_id + '\'' +
                ", sever_name='" + sever_name + '\'' +
                ", role_id='" + role_id + '\'' +
                ", role_level='" + role_level + '\'' +
                ", role_name='" + role_name + '\'' +
                '}';
    }
}
