package com.welrifen.core.parsers;

import com.welrifen.core.item.Item;
import com.welrifen.util.StringUtil;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * This is a SAX parser for OPML files.  It builds a tree of Outlines under the given root.
 */
public class OpmlHandler extends ParserHandler {
    private Outline current = null;
    private int lastDepth = 0;

    public OpmlHandler(Outline topOfTree)
    {
        topOfTree.setTitle("ROOT");
        current = topOfTree;
    }

    @Override
    public void startElement(String namespaceURI,String localName, String qname, Attributes attrs) throws SAXException
    {
        super.startElement(namespaceURI, localName, qname, attrs);

        // Without namespace processing, SAX may supply an empty localName, so the qualified name
        // is used instead.
        if (localName.length() == 0) localName = qname;

        if (localName.equals("outline"))
        {
            Outline newone = new Outline();
            populate(newone, attrs);

            // are we a child?
            if (getDepth() > lastDepth)
            {
                // we are a child, the last node is our parent, add to it
                current.children.add(newone);
                newone.parent = current;
            }
            else if (getDepth() == lastDepth)
            {
                // we are sibling, make the last node's parent our parent
                current.parent.children.add(newone);
                newone.parent = current.parent;
            }
            else
            {
                // Else we are more shallow than previous.  Pop up one parent per level
                // we returned by, to reach the node at our level, and once again
                // since that node itself is ended.
                Outline p = current.parent;
                for (int i = getDepth(); i < lastDepth; i++) p = p.parent;
                p.children.add(newone);
                newone.parent = p;
            }

            current = newone;

            // The depth is recorded only for outline elements, so other elements between outlines
            // do not affect nesting.
            lastDepth = getDepth();
        }
    }

    private void populate(Item o, Attributes attrs) {
        // Missing attributes are passed through killNull before being stored.
        o.setTitle(            StringUtil.killNull(attrs.getValue("text")));
        o.setLink(             StringUtil.killNull(attrs.getValue("xmlUrl")) );
        o.setDescription(      StringUtil.killNull(attrs.getValue("description")) );
        o.setRecommendationItemType( StringUtil.killNull(attrs.getValue("itemType")) );
        o.setImageUrl(         StringUtil.killNull(attrs.getValue("imageUrl")) );
    }
}
