package com.dorvador.ofd.custom.wrapper.pkg;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>CT_FileType complex type的 Java 类。
 * <p>
 * <p>以下模式片段指定包含在此类中的预期内容。
 * <p>
 * <pre>
 * &lt;complexType name="CT_FileType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="FileLoc" type="{http://www.w3.org/2001/XMLSchema}anySimpleType"/>
 *       &lt;/sequence>
 *       &lt;attribute name="Format" type="{http://www.w3.org/2001/XMLSchema}anySimpleType" />
 *       &lt;attribute name="Title" type="{http://www.w3.org/2001/XMLSchema}anySimpleType" />
 *       &lt;attribute name="ImageDPI" type="{http://www.w3.org/2001/XMLSchema}int" />
 *       &lt;attribute name="PageWidth" type="{http://www.w3.org/2001/XMLSchema}float" />
 *       &lt;attribute name="Password" type="{http://www.w3.org/2001/XMLSchema}anySimpleType" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "CT_FileType", propOrder = {
    "fileLoc"
})
public class CTFileType {

    // FileLoc is the only child element and is required by the schema. Everything else in this
    // type is an attribute.
    @XmlElement(name = "FileLoc", required = true)
    protected String fileLoc;
    // Format and Title are free strings. No value check is done here.
    @XmlAttribute(name = "Format")
    protected String format;
    @XmlAttribute(name = "Title")
    protected String title;
    // Integer rather than int, so an absent ImageDPI attribute stays null and is not written back
    // on marshal.
    @XmlAttribute(name = "ImageDPI")
    protected Integer imageDPI;
    // PageWidth has no default. getPageWidth returns null when the attribute is absent, and
    // unboxing that null into a float throws a NullPointerException.
    @XmlAttribute(name = "PageWidth")
    protected Float pageWidth;
    // The password is kept as a plain String and written unchanged into the Password attribute on
    // marshal.
    @XmlAttribute(name = "Password")
    protected String password;

    /**
     * 获取fileLoc属性的值。
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getFileLoc() {
        return fileLoc;
    }

    /**
     * 设置fileLoc属性的值。
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setFileLoc(String value) {
        this.fileLoc = value;
    }

    /**
     * 获取format属性的值。
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getFormat() {
        return format;
    }

    /**
     * 设置format属性的值。
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setFormat(String value) {
        this.format = value;
    }

    /**
     * 获取title属性的值。
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getTitle() {
        return title;
    }

    /**
     * 设置title属性的值。
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setTitle(String value) {
        this.title = value;
    }

    /**
     * 获取imageDPI属性的值。
     *
     */
    public int getImageDPI() {
        // An absent attribute reads as 96. The schema fragment declares no default for ImageDPI,
        // so 96 comes only from this getter. The field stays null, so the value is not added to
        // the output.
        if (imageDPI == null) {
            return  96;
        } else {
            return imageDPI;
        }
    }

    /**
     * 设置imageDPI属性的值。
     *
     */
    public void setImageDPI(Integer value) {
        this.imageDPI = value;
    }

    /**
     * 获取pageWidth属性的值。
     *
     * @return
     *     possible object is
     *     {@link Float }
     *
     */
    public Float getPageWidth() {
        return pageWidth;
    }

    /**
     * 设置pageWidth属性的值。
     *
     * @param value
     *     allowed object is
     *     {@link Float }
     *
     */
    public void setPageWidth(Float value) {
        this.pageWidth = value;
    }

    /**
     * 获取password属性的值。
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getPassword() {
        return password;
    }

    /**
     * 设置password属性的值。
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setPassword(String value) {
        this.password = value;
    }

}
