package com.dorvador.ofd.config.yaml;

import org.apache.commons.configuration2.tree.ImmutableNode;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * YAML configuration whose top-level keys are the names of its documents,
 * the way the sections of an INI file are.
 */
public class YAMLConfiguration extends org.apache.commons.configuration2.YAMLConfiguration {

    public Set<String> docNames() {
        Set<String> names = new LinkedHashSet<>();
        for (ImmutableNode node : getNodeModel().getNodeHandler().getRootNode().getChildren()) {
            names.add(node.getNodeName());
        }
        return names;
    }
}
