/*
 * Holds one comment under a post. Only replierId has no setter, so a comment built locally with
 * setName, setContent and setGender keeps replierId at 0, the int default.
 */
package com.brilarix.buzhai.bean;

import java.io.Serializable;

/**
 * 动态下的一条评论，由 Gson 从 "reply" 里的 "replies" 解析，或发送评论后本地创建。
 */
@SuppressWarnings("serial")
public class ReplyInfo implements Serializable {
    private int replierId;                                              // 评论人
    private String name;
    private String content;
    private int gender;

    public int getReplierId() {
        return replierId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }
}
