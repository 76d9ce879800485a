package com.dorvador.ofd.custom.wrapper.pkg;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>CT_DataType complex type的 Java 类。
 * <p>
 * <p>以下模式片段指定包含在此类中的预期内容。
 * <p>
 * <pre>
 * &lt;complexType name="CT_DataType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="Template" type="{http://www.w3.org/2001/XMLSchema}anySimpleType" minOccurs="0"/>
 *         &lt;element name="FileSchema" type="{http://www.w3.org/2001/XMLSchema}anySimpleType" minOccurs="0"/>
 *         &lt;element name="FileLoc" type="{http://www.w3.org/2001/XMLSchema}anySimpleType"/>
 *       &lt;/sequence>
 *       &lt;attribute name="Title" type="{http://www.w3.org/2001/XMLSchema}anySimpleType" />
 *       &lt;attribute name="TempType" type="{http://www.w3.org/2001/XMLSchema}anySimpleType" default="ofd" />
 *       &lt;attribute name="DataHandler" type="{http://www.w3.org/2001/XMLSchema}anySimpleType" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "CT_DataType", propOrder = {
    "template",
    "fileSchema",
    "fileLoc"
})
public class CTDataType {

    // Child order on output is Template, FileSchema, FileLoc. Template and FileSchema may be null
    // and are then left out.
    @XmlElement(name = "Template")
    protected String template;
    @XmlElement(name = "FileSchema")
    protected String fileSchema;
    // FileLoc is the only required child in this type.
    @XmlElement(name = "FileLoc", required = true)
    protected String fileLoc;
    // Title, TempType and DataHandler are attributes, while Template, FileSchema and FileLoc are
    // child elements.
    @XmlAttribute(name = "Title")
    protected String title;
    // Kept as a nullable String so the schema default is not written out unless a value was set
    // explicitly.
    @XmlAttribute(name = "TempType")
    protected String tempType;
    // DataHandler has no default. The getter returns null when the attribute is absent.
    @XmlAttribute(name = "DataHandler")
    protected String dataHandler;

    /**
     * 获取template属性的值。
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getTemplate() {
        return template;
    }

    /**
     * 设置template属性的值。
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setTemplate(String value) {
        this.template = value;
    }

    /**
     * 获取fileSchema属性的值。
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getFileSchema() {
        return fileSchema;
    }

    /**
     * 设置fileSchema属性的值。
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setFileSchema(String value) {
        this.fileSchema = value;
    }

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
     * 获取tempType属性的值。
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getTempType() {
        // The default "ofd" is applied only on read. An absent attribute reads as "ofd" but stays
        // absent on marshal. setTempType("ofd") writes it explicitly, and setTempType(null) makes
        // it absent again.
        if (tempType == null) {
            return "ofd";
        } else {
            return tempType;
        }
    }

    /**
     * 设置tempType属性的值。
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setTempType(String value) {
        this.tempType = value;
    }

    /**
     * 获取dataHandler属性的值。
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getDataHandler() {
        return dataHandler;
    }

    /**
     * 设置dataHandler属性的值。
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setDataHandler(String value) {
        this.dataHandler = value;
    }

}
