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

        // Chunks are scanned for the callback prefix until its opening parenthesis has been read.
        // Later chunks pass through unchanged.
        if (state.equals(State.BEGIN)) {
            // skip the callback name up to and including the opening parenthesis
            int i = 0;
            while(i < read && state.equals(State.BEGIN)){
                if(cbuf[off + i++]=='('){
                    state = State.PARSING;
                }
            }
            System.arraycopy(cbuf,off + i,cbuf,off,read - i);
            read -= i;
        }

        // drop the closing parenthesis of the callback
        if(read > 0 && cbuf[off + read-1] == ')'){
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
