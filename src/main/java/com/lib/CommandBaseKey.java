/*
 * Key object that combines a calculator command, a number base and a boolean flag for use in
 * hash-based lookups. equals compares the command and base by reference and the flag by value.
 * hashCode combines the same three fields, so two keys that are equal share a hash. The fields
 * have setters, so a key must not be changed while it is stored in a hash map. decryptString is a
 * separate static helper.
 */
package com.lib;

import com.calculator.fx570es.casiocalculator.model.NBase;
import com.calculator.fx570es.casiocalculator.utils.CalculatorCommand;

public final class CommandBaseKey {
    private CalculatorCommand command;
    private NBase base;
    private boolean flag;

    public CommandBaseKey(CalculatorCommand command, NBase base, boolean flag) {
        this.command = command;
        this.base = base;
        this.flag = flag;
    }

    @Override
    public boolean equals(Object that) {
        if ( this == that ) return true;
        if (that == null || getClass() != that.getClass()) return false;

        CommandBaseKey thatKey = (CommandBaseKey) that;

        if (this.flag != thatKey.flag) return false;
        // Uses != rather than equals, so command and base match only when they are the same
        // instances.
        if (this.command != thatKey.command) return false;
        if (this.base != thatKey.base) return false;

        return true;
    }

    public CalculatorCommand getCommand() {
        return command;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    public boolean isFlag() {
        return flag;
    }

    public void setBase(NBase base) {
        this.base = base;
    }

    @Override
    public int hashCode() {
        // A null field contributes 0; with command hash h, a null base and flag true, the result
        // is 31 * (31 * h + 0) + 1.
        int result = command != null ? command.hashCode() : 0;
        result = 31 * result + (base != null ? base.hashCode() : 0);
        result = 31 * result + (flag ? 1 : 0);
        return result;
    }

    public void setCommand(CalculatorCommand command) {
        this.command = command;
    }

    public NBase getBase() {
        return base;
    }

    // XOR-decodes the string with a key built from the caller's class and method name
    public static String decryptString(Object obj) {
		// Frame 1 is the method that called decryptString, so the same input gives different
		// output depending on which class and method make the call.
		StackTraceElement element = new LinkageError().getStackTrace()[1];
        String	    identifierString	= new StringBuffer( element.getClassName() ).append( element.getMethodName() ).toString();
		int			identifierLength  = identifierString.length() - 1;
		// The cast throws ClassCastException for a non-String argument. An empty string skips the
		// loop and returns an empty string.
		String			  encryptedString	 = ( String ) obj;
		int			encryptedLength   = encryptedString.length();
		char[]		characters		= new char[ encryptedLength ];

		// Works from the last character to the first, two characters per pass; both use the same
		// key character, with 0x78 and 0x76 as the extra masks.
		while( -- encryptedLength >= 0 ) {
		    characters[ encryptedLength ] = ( char ) ( encryptedString.charAt( encryptedLength ) ^ identifierString.charAt( identifierLength ) ^ 0x78 );

		    if( -- encryptedLength < 0 )
			break;

		    characters[ encryptedLength ] = ( char ) ( encryptedString.charAt( encryptedLength ) ^ identifierString.charAt( identifierLength -- ) ^ 0x76 );

		    // When the key runs out, it restarts from its last character.
		    if( identifierLength < 0 )
			identifierLength = identifierString.length() - 1;
		}

		return new String( characters );
	}
}
