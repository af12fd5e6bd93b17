/*
 * Supplies two key grids as arrays of Slot rows, plus fixed answers to the KeyLayout queries. Both
 * builders create new arrays on each call, and some markers depend on isModeK or
 * FeatureFlags.isActive at the moment of the call. The overrides report not visible, not
 * landscape, compact, not fixed in width or height, not enabled, scales of 4 and 5, and spacings
 * of 3 and 5.
 */
package com.lib;

/*Describes the layout of a simple, no frills, numeric calculator*/

public final class ConstantTables extends KeyLayout {

    public ConstantTables()
    {
    }

    public static Slot[][] buildKeyMatrixB()
    {
        // Five rows: four rows of four slots, then a last row of three. That row's third slot
        // takes an extra argument of 2 and uses the ALT marker when isModeK() is true.
        return (new Slot[][] {
            new Slot[] {
                new Slot(0, Marker.KEY_B_0_0), new Slot(1, Marker.KEY_B_0_1), new Slot(2, Marker.KEY_B_0_2), new Slot(3, Marker.KEY_B_0_3)
            }, new Slot[] {
                new Slot(0, Marker.KEY_B_1_0), new Slot(1, Marker.KEY_B_1_1), new Slot(2, Marker.KEY_B_1_2), new Slot(3, Marker.KEY_B_1_3)
            }, new Slot[] {
                new Slot(0, Marker.KEY_B_2_0), new Slot(1, Marker.KEY_B_2_1), new Slot(2, Marker.KEY_B_2_2), new Slot(3, Marker.KEY_B_2_3)
            }, new Slot[] {
                new Slot(0, Marker.KEY_B_3_0), new Slot(1, Marker.KEY_B_3_1), new Slot(2, Marker.KEY_B_3_2), new Slot(3, Marker.KEY_B_3_3)
            }, new Slot[] {
                new Slot(0, Marker.KEY_B_4_0), new Slot(1, Marker.KEY_B_4_1), new Slot(2, isModeK() ? Marker.KEY_B_4_2_ALT : Marker.KEY_B_4_2, 2)
            }
        });
    }

    public static Slot[][] buildKeyMatrixA()
    {
        // With the flag on, there are three rows of five slots, and the first two slots of the
        // last row depend on isModeK. With the flag off, the first row keeps only positions 0, 3
        // and 4 in array slots 0, 1 and 2, and no ALT marker is used.
        if(FeatureFlags.isActive())
            return (new Slot[][] {
                new Slot[] {
                    new Slot(0, Marker.KEY_A_0_0), new Slot(1, Marker.KEY_A_0_1), new Slot(2, Marker.KEY_A_0_2), new Slot(3, Marker.KEY_A_0_3), new Slot(4, Marker.KEY_A_0_4)
                }, new Slot[] {
                    new Slot(0, Marker.KEY_A_1_0), new Slot(1, Marker.KEY_A_1_1), new Slot(2, Marker.KEY_A_1_2), new Slot(3, Marker.KEY_A_1_3), new Slot(4, Marker.KEY_A_1_4)
                }, new Slot[] {
                    new Slot(0, isModeK() ? Marker.KEY_A_2_0_ALT : Marker.KEY_A_2_0), new Slot(1, isModeK() ? Marker.KEY_A_2_1_ALT : Marker.KEY_A_2_1), new Slot(2, Marker.KEY_A_2_2), new Slot(3, Marker.KEY_A_2_3), new Slot(4, Marker.KEY_A_2_4)
                } 
             
                
            });
        else
            return (new Slot[][] {
                new Slot[] {
                    new Slot(0, Marker.KEY_A_0_0), new Slot(3, Marker.KEY_A_0_3), new Slot(4, Marker.KEY_A_0_4)
                }, new Slot[] { 
                    new Slot(0, Marker.KEY_A_1_0), new Slot(1, Marker.KEY_A_1_1), new Slot(2, Marker.KEY_A_1_2), new Slot(3, Marker.KEY_A_1_3), new Slot(4, Marker.KEY_A_1_4)
                }, new Slot[] {
                    new Slot(0, Marker.KEY_A_2_0), new Slot(1, Marker.KEY_A_2_1), new Slot(2, Marker.KEY_A_2_2), new Slot(3, Marker.KEY_A_2_3), new Slot(4, Marker.KEY_A_2_4)
                }
            });
    }

    @Override
    public boolean isVisible()
	   { return false;
	   }

    @Override
    public boolean isLandscape()
	   { return false;
	   }
    
    @Override
    public boolean isCompact()
	   { return true;
	   }

    @Override
    public boolean isFixedHeight()
	   { return false;
	   }

    @Override
    public boolean isFixedWidth()
	   { return false;
	   }

    @Override
    public boolean isEnabled()
	   { return false;
	   }

    @Override
    public int getVerticalScale()
	   {       
		return 4;
       }

    @Override
    public int getHorizontalScale()
       {      
       return 5;
       }


    @Override
    public int getTopSpacing()
	   {      
	 	return 3;
       }

    @Override
    public int getRightSpacing()
	   {      
		return 5;
       }
}
