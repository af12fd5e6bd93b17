/*
 * Unit tests for expression-tree and digit-buffer edge cases: a function node with one argument,
 * empty sequences and entries, a bracket with no child saved and restored through object streams,
 * and a range deleted before the separator.
 */
package com.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.calculator.fx570es.casiocalculator.model.NBase;
import com.calculator.fx570es.casiocalculator.utils.CalculatorCommand;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.junit.Test;

public class ExpressionTreeTest {

    /**
     * Builds a command node with one argument placed at child index 0.
     */
    private static CommandNode unary(CalculatorCommand command, Expression argument) {
        CommandNode node = new CommandNode();
        node.setCommand(command);
        node.insertChild(0, argument);
        return node;
    }

    @Test
    public void functionWithArgumentAnswersWithoutRecursing() {
        // SIN is given a placeholder argument; the node must report neither that it can take
        // another element nor that it is exhausted.
        CommandNode sin = unary(CalculatorCommand.SIN, new PlaceholderNode());
        assertFalse(sin.canAppendNext());
        assertFalse(sin.isExhausted());
    }

    @Test
    public void emptyPartsSurviveRemovalAndRestore() throws Exception {
        ExpressionSequence sequence = new ExpressionSequence();
        // A null node is added and then removed at index 0, which must leave the sequence empty.
        sequence.addNode(null);
        sequence.removeNode(0);
        assertEquals(0, sequence.getChildCount());
        assertNull(new CalculatorEntry().getFirstNode());

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            new BracketNode().writeState(out);
        }
        BracketNode restored = new BracketNode();
        // The empty bracket is read back with Version(40), and its child must still be null after
        // the round trip.
        restored.readState(new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())), new Version(40));
        assertNull(restored.getChild());
    }

    @Test
    public void deletesDigitsBeforeTheSeparator() {
        DigitBuffer buffer = new DigitBuffer("12345", "", NBase.DEC, 4, -1);
        // Deleting "34" (indices 2 and 3) from "12345" leaves "125", and the separator index is
        // expected to end up at 2.
        buffer.deleteRange(2, 4);
        assertEquals("125", buffer.getMantissa().toString());
        assertEquals(2, buffer.getSeparatorIndex());
    }
}
