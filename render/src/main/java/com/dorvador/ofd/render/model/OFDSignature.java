/*
 * Signature and seal details of a document. The seal properties arrive as one JSON string in
 * information and are unpacked on first use. Every property getter calls parse, which reads the
 * JSON with Gson and copies the known keys into the fields. The verification result, seal image
 * and stamp rectangles are held separately and need no parsing.
 */
package com.dorvador.ofd.render.model;

import com.google.gson.Gson;

import java.util.Map;

public class OFDSignature {
    
    public static final String TYPE_COMPANY = "1"; // 企业
    public static final String TYPE_PERSONAL = "2"; //个人

    private String information;
    private boolean parsed;
    
    // 签名PropertyList
    private String id;
    private String version;
    private String venderId;
    private String type; // 印章类型 1-企业印章 2-个人印章
    private String name;
    private String validStart;
    private String validEnd;
    private String signDate; // 签章时间
    private String signerName; // 签章者名称
    private String signMethod; // 签章者类型

    // 签名校验相关
    private boolean result; // 签名校验结果
    private byte[] image; // 印章图片

    /**
     * Rectangles of a seal split across pages, one per Integer key.
     */
    private Map<Integer, OFDRect> stamp; // 骑缝章
    
    /**
     * The flag is set before reading, so parse runs at most once even if it throws; on later
     * calls, any field it had not set yet stays null. Each key must hold a JSON string, since
     * every value is cast to String. For example, {"sealtype":"1"} gives getType() "1", which is
     * TYPE_COMPANY. A missing key leaves its field null.
     */
    private void parse() {
        if (parsed)
            return;
        parsed = true;
        
        Gson gson = new Gson();
        Map<?, ?> map = gson.fromJson(information, Map.class);
        id = (String) map.get("sealid");
        version = (String)map.get("version");
        venderId = (String)map.get("venderid");
        type = (String)map.get("sealtype");
        name = (String)map.get("sealname");
        validStart = (String)map.get("validstart");
        validEnd = (String)map.get("validend");
        signDate = (String)map.get("signeddate");
        signerName = (String)map.get("signername");
        signMethod = (String)map.get("signmethod");
    }
    
    public String getId() {
        parse();
        return id;
    }
    
    public String getVersion() {
        parse();
        return version;
    }

    public String getVenderId() {
        parse();
        return venderId;
    }
    
    public String getType() {
        parse();
        return type;
    }

    public String getName() {
        parse();
        return name;
    }
    
    public String getValidStart() {
        parse();
        return validStart;
    }
    
    public String getValidEnd() {
        parse();
        return validEnd;
    }
    
    public String getSignDate() {
        parse();
        return signDate;
    }

    public String getSignerName() {
        parse();
        return signerName;
    }

    public String getSignMethod() {
        parse();
        return signMethod;
    }

    public Map<Integer, OFDRect> getStamp() {
        return stamp;
    }

    // 签名校验结果
    public boolean getResult() {
        return result;
    }

    // 印章图片
    public byte[] sealImage(){
        return image;
    }

    @Override
    public String toString() {
        return "OFDSignature{" +
                "information='" + information + '\'' +
                '}';
    }
}
