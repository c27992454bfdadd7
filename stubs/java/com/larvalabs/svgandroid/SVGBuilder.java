/*
 * Stand-in for svgandroid's com.larvalabs.svgandroid.SVGBuilder, which no Maven registry serves.
 * It hands the parsing and drawing on to com.caverock:androidsvg, which renders the document into
 * a Picture of the document's size.
 */
package com.larvalabs.svgandroid;

import android.util.Log;

import com.caverock.androidsvg.SVGParseException;

public class SVGBuilder {
    private static final String TAG = SVGBuilder.class.getSimpleName();

    /**
     * System property that names the class SAXParserFactory.newInstance() creates.
     */
    private static final String SAX_PARSER_FACTORY_PROPERTY = "javax.xml.parsers.SAXParserFactory";

    private String mSvgText = null;

    /**
     * @param svgText the SVG document's text
     */
    public SVGBuilder readFromString(String svgText) {
        mSvgText = svgText;
        return this;
    }

    /**
     * Parses the document and renders it.
     *
     * @return the rendered image, or null when the text is not a valid SVG document
     */
    public SVG build() {
        try {
            return new SVG(parse(mSvgText).renderToPicture());
        } catch (SVGParseException e) {
            Log.e(TAG, "Could not parse SVG: " + e.getMessage());
            return null;
        }
    }

    /**
     * androidsvg takes its SAX parser from SAXParserFactory.newInstance(), so while it parses, the
     * factory property names a namespace-aware factory; the property's old value is put back
     * afterwards. Parsing is one at a time, so concurrent builds do not undo each other's setting.
     */
    private static synchronized com.caverock.androidsvg.SVG parse(String svgText) throws SVGParseException {
        String previousFactory = System.getProperty(SAX_PARSER_FACTORY_PROPERTY);
        System.setProperty(SAX_PARSER_FACTORY_PROPERTY, NamespaceAwareSAXParserFactory.class.getName());
        try {
            return com.caverock.androidsvg.SVG.getFromString(svgText);
        } finally {
            if (previousFactory == null) {
                System.clearProperty(SAX_PARSER_FACTORY_PROPERTY);
            } else {
                System.setProperty(SAX_PARSER_FACTORY_PROPERTY, previousFactory);
            }
        }
    }
}
