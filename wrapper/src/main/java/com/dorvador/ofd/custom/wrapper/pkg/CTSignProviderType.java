package com.dorvador.ofd.custom.wrapper.pkg;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElements;
import javax.xml.bind.annotation.XmlID;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;
import javax.xml.bind.annotation.adapters.CollapsedStringAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * <p>CT_SignProviderType complex type的 Java 类。
 * <p>
 * <p>以下模式片段指定包含在此类中的预期内容。
 * <p>
 * <pre>
 * &lt;complexType name="CT_SignProviderType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="Buildin" minOccurs="0">
 *           &lt;complexType>
 *             &lt;complexContent>
 *               &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *                 &lt;sequence>
 *                   &lt;element name="P12FileLoc">
 *                     &lt;complexType>
 *                       &lt;simpleContent>
 *                         &lt;extension base="&lt;http://www.w3.org/2001/XMLSchema>anySimpleType">
 *                           &lt;attribute name="Password" use="required" type="{http://www.w3.org/2001/XMLSchema}anySimpleType" />
 *                         &lt;/extension>
 *                       &lt;/simpleContent>
 *                     &lt;/complexType>
 *                   &lt;/element>
 *                   &lt;element name="CerFileLoc">
 *                     &lt;simpleType>
 *                       &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anySimpleType">
 *                       &lt;/restriction>
 *                     &lt;/simpleType>
 *                   &lt;/element>
 *                   &lt;sequence minOccurs="0">
 *                     &lt;element name="IconPath" maxOccurs="unbounded" minOccurs="0">
 *                       &lt;complexType>
 *                         &lt;simpleContent>
 *                           &lt;extension base="&lt;http://www.w3.org/2001/XMLSchema>anySimpleType">
 *                             &lt;attribute name="SealID" use="required" type="{http://www.w3.org/2001/XMLSchema}ID" />
 *                             &lt;attribute name="Name" type="{http://www.w3.org/2001/XMLSchema}anySimpleType" />
 *                             &lt;attribute name="Width" type="{http://www.w3.org/2001/XMLSchema}float" default="42.0" />
 *                             &lt;attribute name="Height" type="{http://www.w3.org/2001/XMLSchema}float" default="42.0" />
 *                           &lt;/extension>
 *                         &lt;/simpleContent>
 *                       &lt;/complexType>
 *                     &lt;/element>
 *                     &lt;element name="StandardESL" maxOccurs="unbounded" minOccurs="0">
 *                       &lt;complexType>
 *                         &lt;simpleContent>
 *                           &lt;extension base="&lt;http://www.w3.org/2001/XMLSchema>anySimpleType">
 *                           &lt;/extension>
 *                         &lt;/simpleContent>
 *                       &lt;/complexType>
 *                     &lt;/element>
 *                   &lt;/sequence>
 *                 &lt;/sequence>
 *                 &lt;attribute name="DigestMethod" type="{http://www.w3.org/2001/XMLSchema}anySimpleType" default="MD5" />
 *                 &lt;attribute name="SignaturMethod" type="{http://www.w3.org/2001/XMLSchema}anySimpleType" default="SHA1" />
 *               &lt;/restriction>
 *             &lt;/complexContent>
 *           &lt;/complexType>
 *         &lt;/element>
 *         &lt;element name="External" minOccurs="0">
 *           &lt;complexType>
 *             &lt;complexContent>
 *               &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *                 &lt;attribute name="Name" use="required" type="{http://www.w3.org/2001/XMLSchema}anySimpleType" />
 *                 &lt;attribute name="OESClassName" type="{http://www.w3.org/2001/XMLSchema}anySimpleType" />
 *               &lt;/restriction>
 *             &lt;/complexContent>
 *           &lt;/complexType>
 *         &lt;/element>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "CT_SignProviderType", propOrder = {
    "buildin",
    "external"
})
public class CTSignProviderType {

    // Buildin and External are both optional and independent. Nothing here requires exactly one of
    // them, so callers must handle both being null.
    @XmlElement(name = "Buildin")
    protected Buildin buildin;
    @XmlElement(name = "External")
    protected External external;

    /**
     * 获取buildin属性的值。
     *
     * @return
     *     possible object is
     *     {@link Buildin }
     *
     */
    public Buildin getBuildin() {
        // Returns null when no Buildin element was present.
        return buildin;
    }

    /**
     * 设置buildin属性的值。
     *
     * @param value
     *     allowed object is
     *     {@link Buildin }
     *
     */
    public void setBuildin(Buildin value) {
        this.buildin = value;
    }

    /**
     * 获取external属性的值。
     *
     * @return
     *     possible object is
     *     {@link External }
     *
     */
    public External getExternal() {
        return external;
    }

    /**
     * 设置external属性的值。
     *
     * @param value
     *     allowed object is
     *     {@link External }
     *
     */
    public void setExternal(External value) {
        this.external = value;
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
     *         &lt;element name="P12FileLoc">
     *           &lt;complexType>
     *             &lt;simpleContent>
     *               &lt;extension base="&lt;http://www.w3.org/2001/XMLSchema>anySimpleType">
     *                 &lt;attribute name="Password" use="required" type="{http://www.w3.org/2001/XMLSchema}anySimpleType" />
     *               &lt;/extension>
     *             &lt;/simpleContent>
     *           &lt;/complexType>
     *         &lt;/element>
     *         &lt;element name="CerFileLoc">
     *           &lt;simpleType>
     *             &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anySimpleType">
     *             &lt;/restriction>
     *           &lt;/simpleType>
     *         &lt;/element>
     *         &lt;sequence minOccurs="0">
     *           &lt;element name="IconPath" maxOccurs="unbounded" minOccurs="0">
     *             &lt;complexType>
     *               &lt;simpleContent>
     *                 &lt;extension base="&lt;http://www.w3.org/2001/XMLSchema>anySimpleType">
     *                   &lt;attribute name="SealID" use="required" type="{http://www.w3.org/2001/XMLSchema}ID" />
     *                   &lt;attribute name="Name" type="{http://www.w3.org/2001/XMLSchema}anySimpleType" />
     *                   &lt;attribute name="Width" type="{http://www.w3.org/2001/XMLSchema}float" default="42.0" />
     *                   &lt;attribute name="Height" type="{http://www.w3.org/2001/XMLSchema}float" default="42.0" />
     *                 &lt;/extension>
     *               &lt;/simpleContent>
     *             &lt;/complexType>
     *           &lt;/element>
     *           &lt;element name="StandardESL" maxOccurs="unbounded" minOccurs="0">
     *             &lt;complexType>
     *               &lt;simpleContent>
     *                 &lt;extension base="&lt;http://www.w3.org/2001/XMLSchema>anySimpleType">
     *                 &lt;/extension>
     *               &lt;/simpleContent>
     *             &lt;/complexType>
     *           &lt;/element>
     *         &lt;/sequence>
     *       &lt;/sequence>
     *       &lt;attribute name="DigestMethod" type="{http://www.w3.org/2001/XMLSchema}anySimpleType" default="MD5" />
     *       &lt;attribute name="SignaturMethod" type="{http://www.w3.org/2001/XMLSchema}anySimpleType" default="SHA1" />
     *     &lt;/restriction>
     *   &lt;/complexContent>
     * &lt;/complexType>
     * </pre>
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "p12FileLoc",
        "cerFileLoc",
        "iconPathOrStandardESL"
    })
    public static class Buildin {

        // P12FileLoc is an element whose text and required Password attribute travel together, so
        // it is a class rather than a String.
        @XmlElement(name = "P12FileLoc", required = true)
        protected P12FileLoc p12FileLoc;
        // CerFileLoc is a plain required element text. It has no attributes, so it binds as a
        // String.
        @XmlElement(name = "CerFileLoc", required = true)
        protected String cerFileLoc;
        // @XmlElements puts IconPath and StandardESL entries in one list. On unmarshal, each
        // element becomes an instance of its mapped class, in document order. On marshal, the
        // element name is picked from each entry's runtime class.
        @XmlElements({
            // Only IconPath and StandardESL instances can be marshalled from this list. An entry
            // of any other class fails when marshalling.
            @XmlElement(name = "IconPath", type = IconPath.class),
            @XmlElement(name = "StandardESL", type = StandardESL.class)
        })
        protected List<Object> iconPathOrStandardESL;
        // DigestMethod and SignaturMethod are nullable Strings so their schema defaults are not
        // written unless set. The attribute name SignaturMethod is used exactly as spelled in the
        // schema.
        @XmlAttribute(name = "DigestMethod")
        protected String digestMethod;
        @XmlAttribute(name = "SignaturMethod")
        protected String signaturMethod;

        /**
         * 获取p12FileLoc属性的值。
         *
         * @return
         *     possible object is
         *     {@link P12FileLoc }
         *
         */
        public P12FileLoc getP12FileLoc() {
            return p12FileLoc;
        }

        /**
         * 设置p12FileLoc属性的值。
         *
         * @param value
         *     allowed object is
         *     {@link P12FileLoc }
         *
         */
        public void setP12FileLoc(P12FileLoc value) {
            this.p12FileLoc = value;
        }

        /**
         * 获取cerFileLoc属性的值。
         *
         * @return
         *     possible object is
         *     {@link String }
         *
         */
        public String getCerFileLoc() {
            return cerFileLoc;
        }

        /**
         * 设置cerFileLoc属性的值。
         *
         * @param value
         *     allowed object is
         *     {@link String }
         *
         */
        public void setCerFileLoc(String value) {
            this.cerFileLoc = value;
        }

        /**
         * Gets the value of the iconPathOrStandardESL property.
         * <p>
         * <p>
         * This accessor method returns a reference to the live list,
         * not a snapshot. Therefore any modification you make to the
         * returned list will be present inside the JAXB object.
         * This is why there is not a <CODE>set</CODE> method for the iconPathOrStandardESL property.
         * <p>
         * <p>
         * For example, to add a new item, do as follows:
         * <pre>
         *    getIconPathOrStandardESL().add(newItem);
         * </pre>
         * <p>
         * <p>
         * <p>
         * Objects of the following type(s) are allowed in the list
         * {@link Buildin.IconPath }
         * {@link Buildin.StandardESL }
         */
        public List<Object> getIconPathOrStandardESL() {
            // Created on first access, so callers get a live, non-null list. The schema allows
            // both element kinds to be absent, which leaves the list empty.
            if (iconPathOrStandardESL == null) {
                iconPathOrStandardESL = new ArrayList<>();
            }
            return this.iconPathOrStandardESL;
        }

        /**
         * 获取digestMethod属性的值。
         *
         * @return
         *     possible object is
         *     {@link String }
         *
         */
        public String getDigestMethod() {
            // An absent attribute reads as "MD5", matching the schema default. The field stays
            // null, so marshalling does not add the attribute. setDigestMethod(null) makes it
            // absent again.
            if (digestMethod == null) {
                return "MD5";
            } else {
                return digestMethod;
            }
        }

        /**
         * 设置digestMethod属性的值。
         *
         * @param value
         *     allowed object is
         *     {@link String }
         *
         */
        public void setDigestMethod(String value) {
            this.digestMethod = value;
        }

        /**
         * 获取signaturMethod属性的值。
         *
         * @return
         *     possible object is
         *     {@link String }
         *
         */
        public String getSignaturMethod() {
            // An absent attribute reads as "SHA1", matching the schema default. As with
            // DigestMethod, the field stays null and nothing is added on output.
            if (signaturMethod == null) {
                return "SHA1";
            } else {
                return signaturMethod;
            }
        }

        /**
         * 设置signaturMethod属性的值。
         *
         * @param value
         *     allowed object is
         *     {@link String }
         *
         */
        public void setSignaturMethod(String value) {
            this.signaturMethod = value;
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
         *       &lt;attribute name="SealID" use="required" type="{http://www.w3.org/2001/XMLSchema}ID" />
         *       &lt;attribute name="Name" type="{http://www.w3.org/2001/XMLSchema}anySimpleType" />
         *       &lt;attribute name="Width" type="{http://www.w3.org/2001/XMLSchema}float" default="42.0" />
         *       &lt;attribute name="Height" type="{http://www.w3.org/2001/XMLSchema}float" default="42.0" />
         *     &lt;/extension>
         *   &lt;/simpleContent>
         * &lt;/complexType>
         * </pre>
         */
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
            "value"
        })
        public static class IconPath {

            // IconPath carries its text content in value, with four attributes alongside it.
            // Attributes are not in propOrder, which is why only "value" is listed.
            @XmlValue
            protected String value;
            // SealID uses CollapsedStringAdapter, so " s 1 " reads as "s 1".
            @XmlAttribute(name = "SealID", required = true)
            @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
            @XmlID
            @XmlSchemaType(name = "ID")
            protected String sealID;
            // Name is optional and has no default. The getter returns null when it is absent.
            @XmlAttribute(name = "Name")
            protected String name;
            // Width and Height are Float so that an absent attribute stays null and is not written
            // back on marshal.
            @XmlAttribute(name = "Width")
            protected Float width;
            @XmlAttribute(name = "Height")
            protected Float height;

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
             * 获取sealID属性的值。
             *
             * @return
             *     possible object is
             *     {@link String }
             *
             */
            public String getSealID() {
                return sealID;
            }

            /**
             * 设置sealID属性的值。
             *
             * @param value
             *     allowed object is
             *     {@link String }
             *
             */
            public void setSealID(String value) {
                this.sealID = value;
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

            /**
             * 获取width属性的值。
             *
             */
            public float getWidth() {
                // An absent Width reads as 42.0, matching the schema default. setWidth(null) also
                // reads as 42.0 afterwards and leaves the attribute out of the output.
                if (width == null) {
                    return 42f;
                } else {
                    return width;
                }
            }

            /**
             * 设置width属性的值。
             *
             * @param value
             *     allowed object is
             *     {@link Float }
             *
             */
            public void setWidth(Float value) {
                this.width = value;
            }

            /**
             * 获取height属性的值。
             *
             */
            public float getHeight() {
                // Height follows the same rule as Width: absent or null reads as 42.0, and the
                // field stays null.
                if (height == null) {
                    return 42f;
                } else {
                    return height;
                }
            }

            /**
             * 设置height属性的值。
             *
             * @param value
             *     allowed object is
             *     {@link Float }
             *
             */
            public void setHeight(Float value) {
                this.height = value;
            }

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
         *       &lt;attribute name="Password" use="required" type="{http://www.w3.org/2001/XMLSchema}anySimpleType" />
         *     &lt;/extension>
         *   &lt;/simpleContent>
         * &lt;/complexType>
         * </pre>
         */
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
            "value"
        })
        public static class P12FileLoc {

            // value holds the element text. The required Password attribute is kept beside it in
            // the same object.
            @XmlValue
            protected String value;
            // The password is a plain String and is written unchanged into the attribute on
            // marshal. A null value leaves the required attribute out.
            @XmlAttribute(name = "Password", required = true)
            protected String password;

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


        /**
         * <p>anonymous complex type的 Java 类。
         * <p>
         * <p>以下模式片段指定包含在此类中的预期内容。
         * <p>
         * <pre>
         * &lt;complexType>
         *   &lt;simpleContent>
         *     &lt;extension base="&lt;http://www.w3.org/2001/XMLSchema>anySimpleType">
         *     &lt;/extension>
         *   &lt;/simpleContent>
         * &lt;/complexType>
         * </pre>
         */
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
            "value"
        })
        public static class StandardESL {

            // StandardESL has no attributes and holds only its text content.
            @XmlValue
            protected String value;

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
     *       &lt;attribute name="Name" use="required" type="{http://www.w3.org/2001/XMLSchema}anySimpleType" />
     *       &lt;attribute name="OESClassName" type="{http://www.w3.org/2001/XMLSchema}anySimpleType" />
     *     &lt;/restriction>
     *   &lt;/complexContent>
     * &lt;/complexType>
     * </pre>
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "")
    public static class External {

        @XmlAttribute(name = "Name", required = true)
        protected String name;
        @XmlAttribute(name = "OESClassName")
        protected String oesClassName;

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

        /**
         * 获取oesClassName属性的值。
         *
         * @return
         *     possible object is
         *     {@link String }
         *
         */
        public String getOESClassName() {
            // The accessor name uses uppercase OES, but JAXB binds the field oesClassName, so the
            // getter name does not affect the XML.
            return oesClassName;
        }

        /**
         * 设置oesClassName属性的值。
         *
         * @param value
         *     allowed object is
         *     {@link String }
         *
         */
        public void setOESClassName(String value) {
            this.oesClassName = value;
        }

    }

}
