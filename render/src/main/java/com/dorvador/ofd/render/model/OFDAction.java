/*
 * Holds one interactive action of an OFD document: a numeric action type, the event that triggers
 * it, a target string, an optional region and a map of extra named values that is created on first
 * use. typeValue turns a type code into a lowercase name such as "goto", so callers can label
 * actions without writing their own switch.
 */
package com.dorvador.ofd.render.model;

import java.util.HashMap;
import java.util.Map;

/**
 * OFD动作
 */
public class OFDAction {
    
    // 定位页面
    public static final int TYPE_GOTO = 1;
    // 连接到网页
    public static final int TYPE_URI = 2;
    // 播放声音
    public static final int TYPE_SOUND = 3;
    // 播放影像
    public static final int TYPE_MOVIE = 4;
    // 启动应用程序并打开指定的文档
    public static final int TYPE_GOTOA = 5;
    
    public static final int EVENT_DO = 1; // 鼠标划过
    public static final int EVENT_PO = 2; // 鼠标移出
    public static final int EVENT_CLICK = 3; // 鼠标单击
    
    private int type;
    private int event;
    private String target;
    private OFDRect region;
    /**
     * Extra attributes keyed by name. The map stays null until the first put, so value returns
     * null for every name until then.
     */
    private Map<String, Object> data;
    
    public OFDAction() {
    }
    
    public OFDAction(int type, int event, String target) {
        this.type = type;
        this.event = event;
        this.target = target;
    }
    
    public int getType() {
        return type;
    }
    
    public int getEvent() {
        return event;
    }
    
    public void setRegion(OFDRect region) {
        this.region = region;
    }
    
    public OFDRect getRegion() {
        return region;
    }
    
    public String getTarget() {
        return target;
    }
    
    public Object value(String name) {
        return data == null ? null : data.get(name);
    }
    
    public void put(String name, Object value) {
        if (data == null) {
            data = new HashMap<String, Object>();
        }
        data.put(name, value);
    }
    
    /**
     * Returns null for any code outside 1 to 5, for example typeValue(0) or typeValue(6).
     */
    public static String typeValue(int type) {
        switch (type) {
        case TYPE_GOTO:
            return "goto";
        case TYPE_URI:
            return "uri";
        case TYPE_SOUND:
            return "sound";
        case TYPE_MOVIE:
            return "movie";
        case TYPE_GOTOA:
            return "gotoa";
        default:
            return null;
        }
    }
}
