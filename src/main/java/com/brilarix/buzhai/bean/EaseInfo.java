/*
 * Holds one cached chat user with plain getters and setters: the username it is keyed by, the
 * nickname, the avatar address and the gender code.
 */
package com.brilarix.buzhai.bean;

/**
 * 环信用户的昵称、头像、性别缓存（EaseDbManager 的一行）。
 */
public class EaseInfo {
    private String username;                                            // 环信用户名，即用户 id
    private String nickname;
    private String useravater;                                          // 头像地址
    /**
     * Left unset it is 0, which is not the male value 1.
     */
    private int usergrader;                                             // 性别，1 男

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getUseravater() {
        return useravater;
    }

    public void setUseravater(String useravater) {
        this.useravater = useravater;
    }

    public int getUsergrader() {
        return usergrader;
    }

    public void setUsergrader(int usergrader) {
        this.usergrader = usergrader;
    }
}
