package com.dorvador.ofd.render.model;

/**
 * OFD 元数据
 */
public class OFDMeta {
    
}
