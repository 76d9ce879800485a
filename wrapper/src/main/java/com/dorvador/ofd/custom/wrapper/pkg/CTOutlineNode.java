package com.dorvador.ofd.custom.wrapper.pkg;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * <p>CT_OutlineNode complex type的 Java 类。
 * <p>
 * <p>以下模式片段指定包含在此类中的预期内容。
 * <p>
 * <pre>
 * &lt;complexType name="CT_OutlineNode">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="Node" type="{}CT_OutlineNode" maxOccurs="unbounded" minOccurs="0"/>
 *       &lt;/sequence>
 *       &lt;attribute name="Title" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="ComponentID" type="{http://www.w3.org/2001/XMLSchema}IDREF" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "CT_OutlineNode", propOrder = {
    "node"
})
public class CTOutlineNode {

    // This type is recursive: each Node child is another CTOutlineNode and can hold its own Node
    // list, to any depth. List order is document order.
    @XmlElement(name = "Node")
    protected List<CTOutlineNode> node;
    // Title is required by the schema. A null title just omits the attribute.
    @XmlAttribute(name = "Title", required = true)
    protected String title;
    // ComponentID is xs:IDREF in the schema but is bound as a plain String through Adapter1, not
    // with @XmlIDREF. JAXB therefore does not resolve it to an object. Callers match it against
    // CTComponentType.getID() themselves.
    @XmlAttribute(name = "ComponentID")
    @XmlJavaTypeAdapter(Adapter1.class)
    @XmlSchemaType(name = "IDREF")
    protected String componentID;

    /**
     * Gets the value of the node property.
     * <p>
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the node property.
     * <p>
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getNode().add(newItem);
     * </pre>
     * <p>
     * <p>
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link CTOutlineNode }
     */
    public List<CTOutlineNode> getNode() {
        // Created on first access. A leaf node's list is empty, never null, once read through this
        // getter.
        if (node == null) {
            node = new ArrayList<>();
        }
        return this.node;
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
     * 获取componentID属性的值。
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getComponentID() {
        return componentID;
    }

    /**
     * 设置componentID属性的值。
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setComponentID(String value) {
        this.componentID = value;
    }

}
