/*
 * Keeps a list of Checkable items and lets callers get the first checked one, look one up by view
 * id, or uncheck every item except a given one. It also provides a static character-wise string
 * decoding helper.
 */
package com.lib;

import android.view.View;
import android.widget.Checkable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/*
 Radio group.
 */

public final class CheckableGroup {


	public List checkables = new ArrayList();

	public Checkable getCheckedItem()
	{
		Iterator it = checkables.iterator();
		Checkable checkable;
		while(it.hasNext())
	    {
			checkable = (Checkable)it.next();
	        if(checkable.isChecked())
			   return checkable;
	    }
			
		return null;
	}

	/**
	 * Each entry is cast to View, so a Checkable that is not a View throws ClassCastException
	 * here. Returns the first match, or null if none matches.
	 */
	public Checkable findById(int id)
	{
		Iterator it = checkables.iterator();
		Checkable checkable;
        while(it.hasNext())
        {
            checkable = ((Checkable)(it.next()));
            if(((View)checkable).getId() == id)
                return checkable;
        }
		
        return null;
	}

	public void add(Checkable checkable)
	{
		checkables.add(checkable);
	}

	/**
	 * Items are compared by identity, so only the exact instance passed keeps its state. Passing
	 * null unchecks every item.
	 */
	public void uncheckOthers(Checkable checkable)
	{
		Iterator it = checkables.iterator();
        do
        {
            if(!(it.hasNext()))
                    break;
            Checkable checkable1 = (Checkable)(it.next());
            if(checkable1 != checkable)
                    checkable1.setChecked(false);
        } while(true);
	}

    // XORs the characters from the end, alternating between the two keys
    public static String decodeString( Object obj )
    {	
	    // For a length of 3, index 2 uses 'T', index 1 uses 'B' and index 0 uses 'T', so the key
	    // for a character depends on its distance from the end. A non-String argument throws
	    // ClassCastException.
	    char decrypted[] = new char[((String)obj).length()];
	    int i = decrypted.length - 1;
	    int j;
	    for(; i >= 0; i = j - 1)
	    {
		    decrypted[i] = (char)(((String)obj).charAt(i) ^ 'T');
		    j = i - 1;
		    if(j < 0)
			    break;
		    decrypted[j] = (char)(((String)obj).charAt(j) ^ 'B');
	    }
	    return new String(decrypted);
    }
}
