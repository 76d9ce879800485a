package com.dorvador.ofd.custom.wrapper.meta;

import com.dorvador.ofd.custom.wrapper.pkg.DateAdapter;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * <p>anonymous complex type的 Java 类。
 * <p>
 * <p>以下模式片段指定包含在此类中的预期内容。
 * <p>
 * <pre>
 * &lt;complexType>
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="DocID" type="{http://www.w3.org/2001/XMLSchema}anySimpleType" minOccurs="0"/>
 *         &lt;element name="Title" type="{http://www.w3.org/2001/XMLSchema}anySimpleType" minOccurs="0"/>
 *         &lt;element name="Author" type="{http://www.w3.org/2001/XMLSchema}anySimpleType" minOccurs="0"/>
 *         &lt;element name="Subject" type="{http://www.w3.org/2001/XMLSchema}anySimpleType" minOccurs="0"/>
 *         &lt;element name="Abstract" type="{http://www.w3.org/2001/XMLSchema}anySimpleType" minOccurs="0"/>
 *         &lt;element name="ModDate" type="{http://www.w3.org/2001/XMLSchema}date" minOccurs="0"/>
 *         &lt;element name="DocUsage" type="{http://www.w3.org/2001/XMLSchema}anySimpleType" minOccurs="0"/>
 *         &lt;element ref="{}Keywords" minOccurs="0"/>
 *         &lt;element ref="{}CustomDatas" minOccurs="0"/>
 *         &lt;element ref="{}ExtendFile" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "docID",
    "title",
    "author",
    "subject",
    "_abstract",
    "modDate",
    "docUsage",
    "keywords",
    "customDatas",
    "extendFile"
})
@XmlRootElement(name = "MetaRoot")
public class MetaRoot {

    // MetaRoot is the only class in this package marked @XmlRootElement, so it is the one that can
    // be marshalled or unmarshalled on its own as the MetaRoot element. The nested types only
    // appear inside it.
    @XmlElement(name = "DocID")
    protected String docID;
    @XmlElement(name = "Title")
    protected String title;
    @XmlElement(name = "Author")
    protected String author;
    @XmlElement(name = "Subject")
    protected String subject;
    // The field is named _abstract because abstract is a Java keyword. propOrder uses "_abstract"
    // as written, and the XML name stays Abstract.
    @XmlElement(name = "Abstract")
    protected String _abstract;
    // DateAdapter does the conversion between Date and the element text, so the text format is set
    // there, not by JAXB's default Date handling. @XmlSchemaType only marks the value as xs:date.
    @XmlElement(name = "ModDate")
    @XmlJavaTypeAdapter(DateAdapter.class)
    @XmlSchemaType(name = "date")
    protected Date modDate;
    @XmlElement(name = "DocUsage")
    protected String docUsage;
    // Keywords and CustomDatas are wrapper elements whose lists are required to have entries.
    // Leave the field null to omit the wrapper. An empty wrapper object is written as an element
    // with no children.
    @XmlElement(name = "Keywords")
    protected Keywords keywords;
    @XmlElement(name = "CustomDatas")
    protected CustomDatas customDatas;
    @XmlElement(name = "ExtendFile")
    protected String extendFile;

    /**
     * 获取docID属性的值。
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getDocID() {
        return docID;
    }

    /**
     * 设置docID属性的值。
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setDocID(String value) {
        this.docID = value;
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
     * 获取author属性的值。
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getAuthor() {
        return author;
    }

    /**
     * 设置author属性的值。
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setAuthor(String value) {
        this.author = value;
    }

    /**
     * 获取subject属性的值。
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getSubject() {
        return subject;
    }

    /**
     * 设置subject属性的值。
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setSubject(String value) {
        this.subject = value;
    }

    /**
     * 获取abstract属性的值。
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getAbstract() {
        return _abstract;
    }

    /**
     * 设置abstract属性的值。
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setAbstract(String value) {
        this._abstract = value;
    }

    /**
     * 获取modDate属性的值。
     *
     * @return
     *     possible object is
     *     {@link Date }
     *
     */
    public Date getModDate() {
        return modDate;
    }

    /**
     * 设置modDate属性的值。
     *
     * @param value
     *     allowed object is
     *     {@link Date }
     *
     */
    public void setModDate(Date value) {
        this.modDate = value;
    }

    /**
     * 获取docUsage属性的值。
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getDocUsage() {
        return docUsage;
    }

    /**
     * 设置docUsage属性的值。
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setDocUsage(String value) {
        this.docUsage = value;
    }

    /**
     * 获取keywords属性的值。
     *
     * @return
     *     possible object is
     *     {@link Keywords }
     *
     */
    public Keywords getKeywords() {
        return keywords;
    }

    /**
     * 设置keywords属性的值。
     *
     * @param value
     *     allowed object is
     *     {@link Keywords }
     *
     */
    public void setKeywords(Keywords value) {
        this.keywords = value;
    }

    /**
     * 获取customDatas属性的值。
     *
     * @return
     *     possible object is
     *     {@link CustomDatas }
     *
     */
    public CustomDatas getCustomDatas() {
        return customDatas;
    }

    /**
     * 设置customDatas属性的值。
     *
     * @param value
     *     allowed object is
     *     {@link CustomDatas }
     *
     */
    public void setCustomDatas(CustomDatas value) {
        this.customDatas = value;
    }

    /**
     * 获取extendFile属性的值。
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getExtendFile() {
        return extendFile;
    }

    /**
     * 设置extendFile属性的值。
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setExtendFile(String value) {
        this.extendFile = value;
    }


    /**
     * <p>anonymous complex type的 Java 类。
     * <p>
     * <p>以下模式片段指定包含在此类中的预期内容。
     * <p>
     * <pre>
     * &lt;complexType>
     *   &lt;complexContent>
     *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
     *       &lt;sequence>
     *         &lt;element ref="{}CustomData" maxOccurs="unbounded"/>
     *       &lt;/sequence>
     *     &lt;/restriction>
     *   &lt;/complexContent>
     * &lt;/complexType>
     * </pre>
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "customData"
    })
    public static class CustomDatas {

        // The list is created on first access. A null field and an empty list both produce no
        // CustomData children.
        @XmlElement(name = "CustomData", required = true)
        protected List<CustomData> customData;

        /**
         * Gets the value of the customData property.
         * <p>
         * <p>
         * This accessor method returns a reference to the live list,
         * not a snapshot. Therefore any modification you make to the
         * returned list will be present inside the JAXB object.
         * This is why there is not a <CODE>set</CODE> method for the customData property.
         * <p>
         * <p>
         * For example, to add a new item, do as follows:
         * <pre>
         *    getCustomData().add(newItem);
         * </pre>
         * <p>
         * <p>
         * <p>
         * Objects of the following type(s) are allowed in the list
         * {@link CustomData }
         */
        public List<CustomData> getCustomData() {
            // Lazy creation means the getter never returns null. There is no setter, so entries
            // can only be added through this returned list, and changes show up in later
            // marshalling.
            if (customData == null) {
                customData = new ArrayList<>();
            }
            return this.customData;
        }


        /**
         * <p>anonymous complex type的 Java 类。
         * <p>
         * <p>以下模式片段指定包含在此类中的预期内容。
         * <p>
         * <pre>
         * &lt;complexType>
         *   &lt;simpleContent>
         *     &lt;extension base="&lt;http://www.w3.org/2001/XMLSchema>anySimpleType">
         *       &lt;attribute name="Name" use="required" type="{http://www.w3.org/2001/XMLSchema}anySimpleType" />
         *     &lt;/extension>
         *   &lt;/simpleContent>
         * &lt;/complexType>
         * </pre>
         */
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
            "value"
        })
        public static class CustomData {

            // @XmlValue maps the element's text content and Name maps its attribute. Attributes
            // never go in propOrder, which is why only "value" is listed.
            @XmlValue
            protected String value;
            // Name is required by the schema but not enforced here. A null name just leaves the
            // attribute out.
            @XmlAttribute(name = "Name", required = true)
            protected String name;

            /**
             * 获取value属性的值。
             *
             * @return
             *     possible object is
             *     {@link String }
             *
             */
            public String getValue() {
                return value;
            }

            /**
             * 设置value属性的值。
             *
             * @param value
             *     allowed object is
             *     {@link String }
             *
             */
            public void setValue(String value) {
                this.value = value;
            }

            /**
             * 获取name属性的值。
             *
             * @return
             *     possible object is
             *     {@link String }
             *
             */
            public String getName() {
                return name;
            }

            /**
             * 设置name属性的值。
             *
             * @param value
             *     allowed object is
             *     {@link String }
             *
             */
            public void setName(String value) {
                this.name = value;
            }

        }

    }


    /**
     * <p>anonymous complex type的 Java 类。
     * <p>
     * <p>以下模式片段指定包含在此类中的预期内容。
     * <p>
     * <pre>
     * &lt;complexType>
     *   &lt;complexContent>
     *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
     *       &lt;sequence>
     *         &lt;element ref="{}Keyword" maxOccurs="unbounded"/>
     *       &lt;/sequence>
     *     &lt;/restriction>
     *   &lt;/complexContent>
     * &lt;/complexType>
     * </pre>
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "keyword"
    })
    public static class Keywords {

        // Each string becomes one Keyword element, in list order. A null or empty list writes no
        // Keyword children.
        @XmlElement(name = "Keyword", required = true)
        protected List<String> keyword;

        /**
         * Gets the value of the keyword property.
         * <p>
         * <p>
         * This accessor method returns a reference to the live list,
         * not a snapshot. Therefore any modification you make to the
         * returned list will be present inside the JAXB object.
         * This is why there is not a <CODE>set</CODE> method for the keyword property.
         * <p>
         * <p>
         * For example, to add a new item, do as follows:
         * <pre>
         *    getKeyword().add(newItem);
         * </pre>
         * <p>
         * <p>
         * <p>
         * Objects of the following type(s) are allowed in the list
         * {@link String }
         */
        public List<String> getKeyword() {
            // Created on first access, so callers always get a live, non-null list to add to.
            if (keyword == null) {
                keyword = new ArrayList<String>();
            }
            return this.keyword;
        }

    }

}
