package com.dorrefen.bk.engine.net;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** A client command's actions are one bit mask; each flag tells the error handler one effect. */
public class ClientCommandTest {

    @Test
    public void actionsCombineIntoAMaskThatEachFlagReadsOneBitOf() {
        ClientCommand command = ClientCommand.Builder.builder().setActions(1, 4).build();
        assertTrue(command.hasFlag1());
        assertTrue(command.hasFlag4());
        assertFalse(command.hasFlag2());
        assertFalse(command.hasFlag8());
    }
}
