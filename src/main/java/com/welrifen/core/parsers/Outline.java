/*
 * Extends Item into an OPML tree node with a parent link and a list of children. toString prints
 * the subtree as indented outline tags, one tab per level, with CRLF line breaks.
 */
package com.welrifen.core.parsers;

import com.welrifen.core.item.Item;

import java.util.Vector;

/**
 * OPML Outline.
 * A node of an OPML outline tree, with its parent and children.
 */
public class Outline extends Item {

    protected Vector<Outline> children = new Vector<>();
    protected Outline parent = null;

    public void setParent(Outline parent) {
        this.parent = parent;
    }

    public Outline getParent() {
        return parent;
    }

    public Vector<Outline> getChildren() {
        return children;
    }

    @Override
    public String toString() {
        return toString(this, 0);
    }

    /**
     * Example: a node titled ROOT with one child A yields CRLF and the ROOT open tag, then CRLF, a
     * tab and the A open tag, then CRLF, a tab and A's close tag, then CRLF and ROOT's close tag.
     */
    private String toString(Outline outline, int level) {
        String tabs = "";
        for (int i = 0; i < level; i++) tabs += "\t";

        String buffer = "\r\n" + tabs;
        buffer += "<outline text=\"" + outline.getTitle() + "\">";
        level++;
        for (Outline thisOne : outline.children)
            buffer += toString(thisOne, level);

        buffer += "\r\n" + tabs + "</outline>";
        return buffer;
    }
}
