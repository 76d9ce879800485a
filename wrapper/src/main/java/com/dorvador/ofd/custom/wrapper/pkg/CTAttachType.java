package com.dorvador.ofd.custom.wrapper.pkg;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>CT_AttachType complex type的 Java 类。
 * <p>
 * <p>以下模式片段指定包含在此类中的预期内容。
 * <p>
 * <pre>
 * &lt;complexType name="CT_AttachType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="FileLoc" type="{http://www.w3.org/2001/XMLSchema}anySimpleType"/>
 *       &lt;/sequence>
 *       &lt;attribute name="AttachTitle" use="required" type="{http://www.w3.org/2001/XMLSchema}anySimpleType" />
 *       &lt;attribute name="Convert" type="{http://www.w3.org/2001/XMLSchema}boolean" />
 *       &lt;attribute name="LogicType" type="{http://www.w3.org/2001/XMLSchema}anySimpleType" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "CT_AttachType", propOrder = {
    "fileLoc"
})
public class CTAttachType {

    // FileLoc is the only child element, so propOrder lists just this field. The three attributes
    // that follow are not ordered.
    @XmlElement(name = "FileLoc", required = true)
    protected String fileLoc;
    // @XmlSchemaType here only affects the schema type recorded for the attribute. The value is
    // still kept and written as the same String.
    @XmlAttribute(name = "AttachTitle", required = true)
    @XmlSchemaType(name = "anySimpleType")
    protected String attachTitle;
    // Boolean rather than boolean, so an absent Convert attribute stays null and is not written
    // back on marshal.
    @XmlAttribute(name = "Convert")
    protected Boolean convert;
    // LogicType is optional and has no default. The getter returns null when it is absent.
    @XmlAttribute(name = "LogicType")
    protected String logicType;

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
     * 获取attachTitle属性的值。
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getAttachTitle() {
        return attachTitle;
    }

    /**
     * 设置attachTitle属性的值。
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setAttachTitle(String value) {
        this.attachTitle = value;
    }

    /**
     * 获取convert属性的值。
     *
     */
    public boolean isConvert() {
        // Reads an absent attribute as false. The field stays null, so calling this getter never
        // adds the attribute to the output. setConvert(null) returns it to absent.
        if (convert == null) {
            return false;
        } else {
            return convert;
        }
    }

    /**
     * 设置convert属性的值。
     *
     */
    public void setConvert(Boolean value) {
        this.convert = value;
    }

    /**
     * 获取logicType属性的值。
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getLogicType() {
        return logicType;
    }

    /**
     * 设置logicType属性的值。
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setLogicType(String value) {
        this.logicType = value;
    }

}
