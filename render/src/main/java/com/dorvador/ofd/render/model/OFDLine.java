package com.dorvador.ofd.render.model;

/**
 * 图元的线条信息
 */
public class OFDLine {
    
}
