/*
 * Mutable record for one episode, Serializable so it can be put in an Intent. title holds the
 * label shown, while orignalTitle keeps the server's text unchanged.
 */
package com.h3c.zhdj.app.player.bean;

import java.io.Serializable;

/**
 * 播放列表中的一集，作为 Intent 的 extra 传给播放界面。
 */
public class Drama implements Serializable {

    private String id;
    private String title;//显示的集数名称
    private String orignalTitle;//服务端返回的标题
    private String url;
    /**
     * Defaults to false. Nothing in this class keeps just one episode selected, so any such rule
     * lies with the code that sets the flag.
     */
    private boolean selected;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getOrignalTitle() {
        return orignalTitle;
    }

    public void setOrignalTitle(String orignalTitle) {
        this.orignalTitle = orignalTitle;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
