/*
 * Gathers the settings for protecting a document: an encryption mode chosen by the constructor, an
 * encryption type set afterwards, and a map from permission names to string values filled by the
 * chained setters. The no-argument constructor selects Default, a single String selects Pin with
 * that password, and varargs of T select Cert with those values. encryptType stays null until
 * setEncryptType is called.
 */
package com.dorvador.ofd.custom.wrapper.model;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 保密标识信息
 */
public class SafeMaskInfo<T> {
    public static enum EncryptType {
        TakeAwayFiles, Block
    }

    public static enum EncryptMode {
        Pin, Default, Cert
    }

    /**
     * Local date and time to the second with no zone, which SimpleDateFormat renders in the JVM
     * default time zone.
     */
    private static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";
    private EncryptType encryptType;
    private EncryptMode encryptMode;
    /**
     * 密码方式，密码字符串
     */
    private String password;
    /**
     * 数字证书方式，证书列表
     */
    private T[] encryptModeValue;

    public SafeMaskInfo() {
        this.encryptMode = EncryptMode.Default;
    }

    public SafeMaskInfo(String password) {
        this.password = password;
        this.encryptMode = EncryptMode.Pin;
    }

    /**
     * Java picks the String constructor over this varargs one when given a single String, and
     * picks the no-argument constructor when given no arguments, so this one only runs for T
     * values.
     */
    public SafeMaskInfo(T... obj) {
        encryptModeValue = obj;
        this.encryptMode = EncryptMode.Cert;
    }

    /**
     * Field initializers run before any constructor body wherever they appear, so this map exists
     * in every instance, and calling a setter again for the same key overwrites the value.
     */
    private Map<String, String> permissions = new HashMap<>();

    public EncryptType getEncryptType() {
        return encryptType;
    }

    public SafeMaskInfo<T> setEncryptType(EncryptType encryptType) {
        this.encryptType = encryptType;
        return this;
    }

    public EncryptMode getEncryptMode() {
        return encryptMode;
    }

    public T[] getEncryptModeValue() {
        return encryptModeValue;
    }

    public String getPassword() {
        return password;
    }

    /**
     * Values are stored as text by concatenation, so true becomes "true" and a null argument
     * becomes "null".
     */
    public SafeMaskInfo<T> setEdit(Boolean edit) {
        permissions.put("Edit", edit + "");
        return this;
    }

    public SafeMaskInfo<T> setAnnot(Boolean annot) {
        permissions.put("Annot", annot + "");
        return this;
    }

    public SafeMaskInfo<T> setAutoDestroy(Boolean autoDestroy) {
        permissions.put("AutoDestroy", autoDestroy + "");
        return this;
    }

    public SafeMaskInfo<T> setCopy(Boolean copy) {
        permissions.put("Copy", copy + "");
        return this;
    }

    public SafeMaskInfo<T> setPrintable(Boolean printable) {
        permissions.put("Printable", printable + "");
        return this;
    }

    /**
     * Counts are stored as decimal text, so 3 becomes "3".
     */
    public SafeMaskInfo<T> setPrintCopies(Integer printCopies) {
        permissions.put("PrintCopies", printCopies + "");
        return this;
    }

    public SafeMaskInfo<T> setExport(Boolean export) {
        permissions.put("Export", export + "");
        return this;
    }

    public SafeMaskInfo<T> setSaveAs(Boolean saveAs) {
        permissions.put("SaveAs", saveAs + "");
        return this;
    }

    public SafeMaskInfo<T> setSignature(Boolean signature) {
        permissions.put("Signature", signature + "");
        return this;
    }

    public SafeMaskInfo<T> setDecryptSeal(Boolean decryptSeal) {
        permissions.put("DecryptSeal", decryptSeal + "");
        return this;
    }

    public SafeMaskInfo<T> setCancelSeal(Boolean cancelSeal) {
        permissions.put("CancelSeal", cancelSeal + "");
        return this;
    }

    public SafeMaskInfo<T> setPrintScreen(Boolean printScreen) {
        permissions.put("PrintScreen", printScreen + "");
        return this;
    }

    public SafeMaskInfo<T> setContentRegist(Boolean contentRegist) {
        permissions.put("ContentRegist", contentRegist + "");
        return this;
    }

    public SafeMaskInfo<T> setAuthorize(Boolean authorize) {
        permissions.put("Authorize", authorize + "");
        return this;
    }

    public SafeMaskInfo<T> setOpenCount(Integer openCount) {
        permissions.put("OpenCount", openCount + "");
        return this;
    }

    public SafeMaskInfo<T> setStartDate(Date startDate) {
        // A new formatter is made on each call, because a SimpleDateFormat keeps mutable state and
        // is not meant to be shared across threads.
        DateFormat format = new SimpleDateFormat(DATE_FORMAT);
        permissions.put("StartDate", format.format(startDate));
        return this;
    }

    public SafeMaskInfo<T> setEndDate(Date endDate) {
        DateFormat format = new SimpleDateFormat(DATE_FORMAT);
        permissions.put("EndDate", format.format(endDate));
        return this;
    }

    /**
     * Returns the live map, so callers see later settings and can change the entries.
     */
    public Map<String, String> getPermissions() {
        return permissions;
    }
}
