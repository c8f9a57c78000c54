/*
 * Builds server answers as property-list dictionaries and checks what RequestResponse.fromObject
 * reads from them: a nested clientCommand with its message, localized flag and action, then the
 * info field, and null fields when the keys are absent.
 */
package com.dorrefen.bk.engine.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dd.plist.NSDictionary;

import org.junit.Test;

/** The envelope of every server answer: a clientCommand is read only when the server sends one. */
public class RequestResponseTest {

    @Test
    public void clientCommandIsReadWhenPresentAndStaysNullOtherwise() {
        NSDictionary command = new NSDictionary();
        command.put("message", "session expired");
        // The flag and the action arrive as strings; the asserts below expect them back as the
        // boolean true and the int 4.
        command.put("isLocalized", "YES");
        command.put("action", "4");
        NSDictionary answer = new NSDictionary();
        answer.put("clientCommand", command);
        // info is put as the integer 7 but is read back as the string "7".
        answer.put("info", 7);

        RequestResponse response = RequestResponse.fromObject(answer);
        assertEquals("session expired", response.clientCommand.serverMessage);
        assertTrue(response.clientCommand.isLocalized);
        assertEquals(4, response.clientCommand.action);
        assertEquals("7", response.info);
        assertNull(response.requestInformation);

        // An empty answer gives a response whose fields stay null.
        RequestResponse plain = RequestResponse.fromObject(new NSDictionary());
        assertNull(plain.clientCommand);
        assertNull(plain.info);
    }
}
