/*
 * Holds the parameters for one signing request: a certificate ID and password, plus either a text
 * mark (TextInfo) or an image of generic type T with a type string, placed at a MarkPosition.
 * Every constructor chains to the two-argument one, so certID and password are always assigned,
 * while fields a constructor does not take stay null. There are no setters, so the extend map from
 * getExtend is the only part that can change after construction.
 */
package com.dorvador.ofd.custom.wrapper.model;

import com.dorvador.ofd.custom.wrapper.Const;

import java.util.HashMap;
import java.util.Map;

public class SignInfo<T> {
    /**
     * Defaults to true, like visible; only the six- and seven-argument constructors can set either
     * to false.
     */
    private boolean printable = true;
    /**
     * 是否显示关闭签名或验签的可视区域
     */
    private boolean visible = true;

    private String certID;
    private String password;

    private TextInfo textInfo;

    private MarkPosition position;

    private T image;
    private String type;

    /**
     * Null until getExtend is first called, so read it only through getExtend.
     */
    private Map<Const.SignatureExtendKey, String> extend;

    /**
     * Creates the map lazily and returns the live instance, so callers add entries by putting into
     * the returned map; later calls return that same map.
     */
    public Map<Const.SignatureExtendKey, String> getExtend() {
        if(extend == null) {
            extend = new HashMap<>();
        }
        return extend;
    }

    public SignInfo(String certID, String password) {
        this.certID = certID;
        this.password = password;
    }

    public SignInfo(String certID, String password, TextInfo textInfo, MarkPosition position) {
        this(certID, password);
        this.textInfo = textInfo;
        this.position = position;
    }

    public SignInfo(String certID, String password, TextInfo textInfo, MarkPosition position, boolean printable, boolean visible) {
        this(certID, password, textInfo, position);
        this.printable = printable;
        this.visible = visible;
    }

    /**
     * 图片印章
     */
    public SignInfo(String certID, String password, T image, MarkPosition position, String type) {
        // textInfo stays null in the image form, just as the text constructors leave image and
        // type null.
        this(certID, password);
        this.image = image;
        this.position = position;
        this.type = type;
    }

    /**
     * 图片印章
     */
    public SignInfo(String certID, String password, T image, MarkPosition position, String type, boolean printable, boolean visible) {
        this(certID, password, image, position, type);
        this.printable = printable;
        this.visible = visible;
    }

    public String getCertID() {
        return certID;
    }

    public String getPassword() {
        return password;
    }

    public TextInfo getTextInfo() {
        return textInfo;
    }

    public MarkPosition getPosition() {
        return position;
    }

    public boolean isPrintable() {
        return printable;
    }

    public boolean isVisible() {
        return visible;
    }

    public T getImage() {
        return image;
    }

    public String getType() {
        return type;
    }
}
