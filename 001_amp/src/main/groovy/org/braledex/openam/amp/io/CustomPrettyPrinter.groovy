/*
 * Prints JSON with each array element on its own line: the inherited array indenter is turned off,
 * and the array overrides write brackets, separators and line breaks themselves, tracking depth in
 * the shared _nesting counter.
 */
package org.braledex.openam.amp.io

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.util.DefaultIndenter
import com.fasterxml.jackson.core.util.DefaultPrettyPrinter

/**
 * Pretty printer that puts each array element on its own indented line.
 */
class CustomPrettyPrinter extends DefaultPrettyPrinter {
    private DefaultIndenter indenter

    public CustomPrettyPrinter(DefaultPrettyPrinter base) {
        super(base)
        indenter = new DefaultIndenter()
        indentArraysWith(DefaultPrettyPrinter.NopIndenter.instance)
    }

    @Override
    public DefaultPrettyPrinter createInstance() {
        // A fresh copy keeps the _nesting counter from being shared between outputs.
        return new CustomPrettyPrinter(this)
    }

    @Override
    void writeStartArray(JsonGenerator g) throws IOException {
        g.writeRaw('[')
        ++_nesting
        indenter.writeIndentation(g, _nesting)
    }

    @Override
    void writeEndArray(JsonGenerator g, int nrOfValues) throws IOException {
        // Depth drops before indenting so ']' lines up with its array's opening line; an empty
        // array still gets a line break.
        --_nesting
        indenter.writeIndentation(g, _nesting)
        g.writeRaw(']')
    }

    @Override
    void writeArrayValueSeparator(JsonGenerator g) throws IOException {
        g.writeRaw(_separators.getArrayValueSeparator())
        indenter.writeIndentation(g, _nesting)
    }
}
