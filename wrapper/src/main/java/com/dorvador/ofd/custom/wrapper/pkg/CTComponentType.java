package com.dorvador.ofd.custom.wrapper.pkg;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlID;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.CollapsedStringAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * <p>CT_ComponentType complex type的 Java 类。
 * <p>
 * <p>以下模式片段指定包含在此类中的预期内容。
 * <p>
 * <pre>
 * &lt;complexType name="CT_ComponentType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="File" type="{}CT_FileType" minOccurs="0"/>
 *         &lt;element name="Data" type="{}CT_DataType" minOccurs="0"/>
 *       &lt;/sequence>
 *       &lt;attribute name="ID" use="required" type="{http://www.w3.org/2001/XMLSchema}ID" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "CT_ComponentType", propOrder = {
    "file",
    "data"
})
public class CTComponentType {

    // File and Data are both optional. A component may hold either one, both, or neither, and
    // nothing here requires one of them.
    @XmlElement(name = "File")
    protected CTFileType file;
    @XmlElement(name = "Data")
    protected CTDataType data;
    // CollapsedStringAdapter trims the ID and collapses inner whitespace runs on unmarshal. For
    // example, "  c 1 " becomes "c 1".
    @XmlAttribute(name = "ID", required = true)
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlID
    @XmlSchemaType(name = "ID")
    protected String id;

    /**
     * 获取file属性的值。
     *
     * @return
     *     possible object is
     *     {@link CTFileType }
     *
     */
    public CTFileType getFile() {
        return file;
    }

    /**
     * 设置file属性的值。
     *
     * @param value
     *     allowed object is
     *     {@link CTFileType }
     *
     */
    public void setFile(CTFileType value) {
        this.file = value;
    }

    /**
     * 获取data属性的值。
     *
     * @return
     *     possible object is
     *     {@link CTDataType }
     *
     */
    public CTDataType getData() {
        return data;
    }

    /**
     * 设置data属性的值。
     *
     * @param value
     *     allowed object is
     *     {@link CTDataType }
     *
     */
    public void setData(CTDataType value) {
        this.data = value;
    }

    /**
     * 获取id属性的值。
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getID() {
        // The accessor name uses uppercase ID, but JAXB binds the field id, so the getter name has
        // no effect on the XML.
        return id;
    }

    /**
     * 设置id属性的值。
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setID(String value) {
        this.id = value;
    }

}
