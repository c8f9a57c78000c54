package com.dorrefen.bk.map.data;

import java.io.IOException;
import java.io.Reader;

/**
 * Strips a JSONP wrapper of the form name( ... ) so that the JSON inside can be read directly.
 */
public class JsonpReader extends Reader {

    private final Reader source;
    private State state = State.BEGIN;

    public JsonpReader(Reader source) {
        this.source = source;
    }

    @Override
    public int read(char[] cbuf, int off, int len) throws IOException {
        int read = source.read(cbuf, off, len);

        if (read == -1) {
            return read;
        }

        // Only the first chunk that is read is scanned for the callback prefix. Later chunks pass
        // through unchanged.
        if (state.equals(State.BEGIN)) {
            // skip the callback name up to and including the opening parenthesis
            int i = 0;
            while(cbuf[i++]!='('){}
            System.arraycopy(cbuf,off + i,cbuf,off,cbuf.length - i - off);
            read -= i;
            state = State.PARSING;
        }

        // drop the closing parenthesis of the callback
        if(cbuf[read-1] == ')'){
            return read-1;
        }

        return read;


    }

    @Override
    public void close() throws IOException {
        source.close();
    }

    private enum State{
        BEGIN,PARSING
    }

}
