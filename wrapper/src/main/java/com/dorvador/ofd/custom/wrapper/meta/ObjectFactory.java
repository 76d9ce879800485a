package com.dorvador.ofd.custom.wrapper.meta;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * This object contains factory methods for each
 * Java content interface and Java element interface
 * generated in the generated package.
 * <p>An ObjectFactory allows you to programatically
 * construct new instances of the Java representation
 * for XML content. The Java representation of XML
 * content can consist of schema derived interfaces
 * and classes representing the binding of schema
 * type definitions, element declarations and model
 * groups.  Factory methods for each of these are
 * provided in this class.
 */
@XmlRegistry
public class ObjectFactory {

    public ObjectFactory() {
    }

    /**
     * Create a new MetaRoot object.
     * This constructor can be used to represent the following OFD-XML schema fragment:
     * <code>&lt;element name="MetaRoot">...&lt;/element></code>
     * @return
     *     MetaRoot object
     */
    public MetaRoot createMetaRoot() {
        // Returns a new, empty MetaRoot with every field null, so nothing is written until
        // something is set.
        return new MetaRoot();
    }

    /**
     * Create a new MetaRoot.CustomDatas object.
     * This constructor can be used to represent the following OFD-XML schema fragment:
     * <code>&lt;element name="CustomDatas">...&lt;/element></code>
     * @return
     *     MetaRoot.CustomDatas object
     */
    public MetaRoot.CustomDatas createMetaRootCustomDatas() {
        // Nested types are named by their full nesting path, so CustomDatas inside MetaRoot
        // becomes createMetaRootCustomDatas.
        return new MetaRoot.CustomDatas();
    }

    /**
     * Create a new MetaRoot.Keywords object.
     * This constructor can be used to represent the following OFD-XML schema fragment:
     * <code>&lt;element name="Keywords">...&lt;/element></code>
     * @return
     *     MetaRoot.Keywords object
     */
    public MetaRoot.Keywords createMetaRootKeywords() {
        return new MetaRoot.Keywords();
    }

    /**
     * Create a new MetaRoot.CustomDatas.CustomData object.
     * This constructor can be used to represent the following OFD-XML schema fragment:
     * <code>&lt;element name="CustomData">...&lt;/element></code>
     * @return
     *     MetaRoot.CustomDatas.CustomData object
     */
    public MetaRoot.CustomDatas.CustomData createMetaRootCustomDatasCustomData() {
        // CustomData is nested two levels deep, under MetaRoot.CustomDatas.
        return new MetaRoot.CustomDatas.CustomData();
    }

}
