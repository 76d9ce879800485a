/*
 * Carries one seal request: an id plus either one rectangle or a list of LocInfo boxes, with an
 * optional user, password and extend entries. The setters and both setType overloads return this,
 * so they chain after a constructor. The nested StampAnnot and LocInfo types hold the boxes that
 * the two list fields point to.
 */
package com.dorvador.ofd.custom.wrapper.model;

import com.dorvador.ofd.custom.wrapper.Const;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Seal placement for MainXML.seal. The numeric type is 0 (first page), -1 (all pages),
 * Integer.MAX_VALUE (last page) or else a custom page given by pageIndex; a string type, when set,
 * is written instead.
 */
public class SealInfo {
    public enum NativeType {
        First, Last, All, Custom
    }

    private String sealID;
    private float x;
    private float y;
    private float width;
    private float height;
    private String userID;
    private boolean percentPos;
    private String password;
    /**
     * Created along with the object, so getExtend().put works without a null check; each SealInfo
     * has its own map.
     */
    private Map<Const.SignatureExtendKey, String> extend = new HashMap<>();
    /**
     * Stays 0 when setType(int, int) is never called, and the class rules read 0 as the first
     * page.
     */
    private int type;
    private int pageIndex;
    /**
     * Null unless the string setType is called. That call leaves type and pageIndex unchanged, so
     * both settings can sit on one object.
     */
    private String typeC;
    private List<StampAnnot> stampAnnot;
    private List<LocInfo> locInfos;

    public SealInfo(String sealID, float x, float y, float width, float height) {
        this.sealID = sealID;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    /**
     * x, y, width and height stay 0.0 here because the boxes come from locInfos; in the test, a
     * userID set on such a seal is not written out.
     */
    public SealInfo(String sealID, List<LocInfo> locInfos) {
        this.sealID = sealID;
        this.locInfos = locInfos;
    }

    public SealInfo setUserID(String userID) {
        this.userID = userID;
        return this;
    }

    public SealInfo setPercentPos(boolean percentPos) {
        this.percentPos = percentPos;
        return this;
    }

    public SealInfo setPassword(String password) {
        this.password = password;
        return this;
    }

    /**
     * For example, setType(3, 3) is none of 0, -1 or Integer.MAX_VALUE, so the test expects Type
     * Custom with PageIndex 3.
     */
    public SealInfo setType(int type, int pageIndex) {
        this.type = type;
        this.pageIndex = pageIndex;
        return this;
    }

    /**
     * Takes the string form, such as NativeType.All.toString() giving All; the list reference is
     * stored exactly as passed.
     */
    public SealInfo setType(String typeC, List<StampAnnot> stampAnnot) {
        this.typeC = typeC;
        this.stampAnnot = stampAnnot;
        return this;
    }

    public String getSealID() {
        return sealID;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    public String getUserID() {
        return userID;
    }

    public boolean isPercentPos() {
        return percentPos;
    }

    public String getPassword() {
        return password;
    }

    /**
     * Never null; entries added to it stay on this object.
     */
    public Map<Const.SignatureExtendKey, String> getExtend() {
        return extend;
    }

    public int getType() {
        return type;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public String getTypeC() {
        return typeC;
    }

    public List<StampAnnot> getStampAnnot() {
        return stampAnnot;
    }

    public List<LocInfo> getLocInfos() {
        return locInfos;
    }

    /**
     * One box for the list constructor; the test writes boxes with index 0 and 1 and reads the
     * second box's X back as 5.0.
     */
    public static class LocInfo {
        private float posX;
        private float posY;
        private float width;
        private float height;
        private int index;

        public LocInfo(float posX, float posY, float width, float height, int index) {
            this.posX = posX;
            this.posY = posY;
            this.width = width;
            this.height = height;
            this.index = index;
        }

        public float getPosX() {
            return posX;
        }

        public float getPosY() {
            return posY;
        }

        public float getWidth() {
            return width;
        }

        public float getHeight() {
            return height;
        }

        public int getIndex() {
            return index;
        }
    }

    /**
     * A box with its own placement type; the test expects x, y, width and height of 10, 20, 30 and
     * 40 to be written as the Boundary text 10.0 20.0 30.0 40.0.
     */
    public static class StampAnnot {
        private NativeType type;
        private float x;
        private float y;
        private float width;
        private float height;

        public StampAnnot(NativeType type, float x, float y, float width, float height) {
            this.type = type;
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
        }

        public NativeType getType() {
            return type;
        }

        public float getX() {
            return x;
        }

        public float getY() {
            return y;
        }

        public float getWidth() {
            return width;
        }

        public float getHeight() {
            return height;
        }
    }
}
