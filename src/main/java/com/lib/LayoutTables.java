/*
 * Builds the grids of marker pairs for one layout and reports fixed geometry for it. Each
 * get…Table method allocates a new jagged array of rows. Each IndexedPair in a row couples a
 * column index with a main and a second Marker, and Marker.NONE fills an empty slot. The marker
 * chosen for a slot is decided at call time from FeatureFlags.isActive() and the inherited
 * isModeK, isModeHiPER and isModeF checks, so repeated calls can differ if those answers change.
 * The overrides at the end return constants and use none of that state.
 */
package com.lib;

/**
 * Holds no fields of its own; everything that varies comes from the flag and mode queries made
 * inside each table getter.
 */
public class LayoutTables extends KeyLayout {

  /**
   * Builds five rows. Row 0 holds only columns 0, 1, 4 and 5, so from its third entry on the array
   * position and the stored index differ (position 2 carries index 4). Rows 1 to 4 hold all six
   * columns 0 to 5.
   */
  public IndexedPair[][] getPrimaryTable() {
    IndexedPair[][] table = new IndexedPair[5][];
    
    table[0] = new IndexedPair[] {
      new IndexedPair(0,Marker.PRIMARY_R0_C0_MAIN,Marker.PRIMARY_R0_C0_SECOND),
      new IndexedPair(1,Marker.PRIMARY_R0_C1_MAIN,Marker.PRIMARY_R0_C1_SECOND),
      new IndexedPair(4,Marker.PRIMARY_R0_C4_MAIN,Marker.NONE),
      new IndexedPair(5,Marker.PRIMARY_R0_C5_MAIN,Marker.PRIMARY_R0_C5_SECOND),
    };



    // Each of these readings feeds both slots of one key, so that key's main and second marker
    // come from a single call. Columns 2 and 3 of this row each make their own inline call.
    boolean row1Key4Active = FeatureFlags.isActive();
    boolean row1Key5Active = FeatureFlags.isActive();
    // Columns 2 to 4 go blank when their flag reading is false, but column 5 stays filled.
    // PRIMARY_R1_C5_SECOND moves up into the main slot and the second slot becomes NONE.
    table[1] = new IndexedPair[] {
      new IndexedPair(0,Marker.PRIMARY_R1_C0_MAIN,Marker.PRIMARY_R1_C0_SECOND),
      new IndexedPair(1,Marker.PRIMARY_R1_C1_MAIN,Marker.PRIMARY_R1_C1_SECOND),
      new IndexedPair(2,FeatureFlags.isActive() ? Marker.PRIMARY_R1_C2_MAIN : Marker.NONE,Marker.NONE),
      new IndexedPair(3,FeatureFlags.isActive() ? Marker.PRIMARY_R1_C3_MAIN : Marker.NONE,Marker.NONE),
      new IndexedPair(4,row1Key4Active ? Marker.PRIMARY_R1_C4_MAIN : Marker.NONE,row1Key4Active ? Marker.PRIMARY_R1_C4_SECOND : Marker.NONE),
      new IndexedPair(5,row1Key5Active ? Marker.PRIMARY_R1_C5_MAIN : Marker.PRIMARY_R1_C5_SECOND,row1Key5Active ? Marker.PRIMARY_R1_C5_SECOND : Marker.NONE),
    };



    // Column 4 of row 2 blanks both slots when this reading is false. Column 5's second slot
    // checks isModeHiPER() before isModeK(), so HiPER wins when both are true and DEFAULT is used
    // only when neither is.
    boolean row2Key4Active = FeatureFlags.isActive();
    table[2] = new IndexedPair[] {
      new IndexedPair(0,Marker.PRIMARY_R2_C0_MAIN,Marker.PRIMARY_R2_C0_SECOND),
      new IndexedPair(1,Marker.PRIMARY_R2_C1_MAIN,Marker.PRIMARY_R2_C1_SECOND),
      new IndexedPair(2,Marker.PRIMARY_R2_C2_MAIN,Marker.PRIMARY_R2_C2_SECOND),
      new IndexedPair(3,Marker.PRIMARY_R2_C3_MAIN,Marker.PRIMARY_R2_C3_SECOND),
      new IndexedPair(4,row2Key4Active ? Marker.PRIMARY_R2_C4_MAIN : Marker.NONE,row2Key4Active ? Marker.PRIMARY_R2_C4_SECOND : Marker.NONE),
      new IndexedPair(5,Marker.PRIMARY_R2_C5_MAIN,isModeHiPER() ? Marker.PRIMARY_R2_C5_SECOND_HIPER : isModeK() ? Marker.PRIMARY_R2_C5_SECOND_K : Marker.PRIMARY_R2_C5_SECOND_DEFAULT),
    };



    // Column 3 decides its two slots separately. The main switches on isModeK() alone, while the
    // second uses the HiPER-then-K order. With HiPER and K both true the key gets MAIN_K paired
    // with SECOND_HIPER.
    table[3] = new IndexedPair[] {
      new IndexedPair(0,Marker.PRIMARY_R3_C0_MAIN,Marker.NONE),
      new IndexedPair(1,Marker.PRIMARY_R3_C1_MAIN,Marker.PRIMARY_R3_C1_SECOND),
      new IndexedPair(2,Marker.PRIMARY_R3_C2_MAIN,Marker.PRIMARY_R3_C2_SECOND),
      new IndexedPair(3,isModeK() ? Marker.PRIMARY_R3_C3_MAIN_K : Marker.PRIMARY_R3_C3_MAIN_DEFAULT,isModeHiPER() ? Marker.PRIMARY_R3_C3_SECOND_HIPER : isModeK() ? Marker.PRIMARY_R3_C3_SECOND_K : Marker.PRIMARY_R3_C3_SECOND_DEFAULT),
      new IndexedPair(4,Marker.PRIMARY_R3_C4_MAIN,Marker.PRIMARY_R3_C4_SECOND),
      new IndexedPair(5,Marker.PRIMARY_R3_C5_MAIN,Marker.PRIMARY_R3_C5_SECOND),
    };



    // Reading isModeF() once keeps column 3's main and second markers together, always the F pair
    // or the DEFAULT pair and never a mix.
    boolean row4Key3ModeF = isModeF();
    table[4] = new IndexedPair[] {
      new IndexedPair(0,Marker.PRIMARY_R4_C0_MAIN,Marker.PRIMARY_R4_C0_SECOND),
      new IndexedPair(1,Marker.PRIMARY_R4_C1_MAIN,Marker.PRIMARY_R4_C1_SECOND),
      new IndexedPair(2,Marker.PRIMARY_R4_C2_MAIN,Marker.PRIMARY_R4_C2_SECOND),
      new IndexedPair(3,row4Key3ModeF ? Marker.PRIMARY_R4_C3_MAIN_F : Marker.PRIMARY_R4_C3_MAIN_DEFAULT,row4Key3ModeF ? Marker.PRIMARY_R4_C3_SECOND_F : Marker.PRIMARY_R4_C3_SECOND_DEFAULT),
      new IndexedPair(4,Marker.PRIMARY_R4_C4_MAIN,Marker.PRIMARY_R4_C4_SECOND),
      new IndexedPair(5,Marker.PRIMARY_R4_C5_MAIN,Marker.PRIMARY_R4_C5_SECOND),
    };



    // Every row and pair was newly allocated in this call, so a caller may change the result
    // without affecting later calls.
    return table;
  }

  /**
   * Builds five rows, all covering columns 0 to 5 except row 0 (columns 0, 1, 4, 5). The flag is
   * read once into active, and each row is assigned by exactly one of two complementary
   * if-statements. No row is left null, and the whole table follows that single reading.
   */
  public IndexedPair[][] getAlternateTable() {
    IndexedPair[][] table = new IndexedPair[5][];
    boolean active = FeatureFlags.isActive();
    
    // Row 0 is the same in both branches and matches primary row 0 except that column 1 has no
    // second marker.
    if (active) table[0] = new IndexedPair[] {
      new IndexedPair(0,Marker.PRIMARY_R0_C0_MAIN,Marker.PRIMARY_R0_C0_SECOND),
      new IndexedPair(1,Marker.PRIMARY_R0_C1_MAIN,Marker.NONE),
      new IndexedPair(4,Marker.PRIMARY_R0_C4_MAIN,Marker.NONE),
      new IndexedPair(5,Marker.PRIMARY_R0_C5_MAIN,Marker.PRIMARY_R0_C5_SECOND),
    };



    // When active, rows 1 and 2 keep the ALTERNATE_R1 and ALTERNATE_R2 markers in their own rows;
    // the inactive branch below swaps them.
    if (active) table[1] = new IndexedPair[] {
      new IndexedPair(0,Marker.ALTERNATE_R1_C0_MAIN,Marker.ALTERNATE_R1_C0_SECOND),
      new IndexedPair(1,Marker.ALTERNATE_R1_C1_MAIN,Marker.ALTERNATE_R1_C1_SECOND),
      new IndexedPair(2,Marker.PRIMARY_R1_C2_MAIN,Marker.NONE),
      new IndexedPair(3,Marker.PRIMARY_R1_C3_MAIN,Marker.NONE),
      new IndexedPair(4,Marker.ALTERNATE_R1_C4_MAIN,Marker.ALTERNATE_R1_C4_SECOND),
      new IndexedPair(5,Marker.ALTERNATE_R1_C5_MAIN,Marker.NONE),
    };



    if (active) table[2] = new IndexedPair[] {
      new IndexedPair(0,Marker.ALTERNATE_R2_C0_MAIN,Marker.ALTERNATE_R2_C0_SECOND),
      new IndexedPair(1,Marker.ALTERNATE_R2_C1_MAIN,Marker.ALTERNATE_R2_C1_SECOND),
      new IndexedPair(2,Marker.ALTERNATE_R2_C2_MAIN,Marker.ALTERNATE_R2_C2_SECOND),
      new IndexedPair(3,Marker.ALTERNATE_R2_C3_MAIN,Marker.ALTERNATE_R2_C3_SECOND),
      new IndexedPair(4,Marker.ALTERNATE_R2_C4_MAIN,Marker.ALTERNATE_R2_C4_SECOND),
      new IndexedPair(5,Marker.ALTERNATE_R2_C5_MAIN,Marker.NONE),
    };



    // Row 3 is identical in both branches and carries main markers only.
    if (active) table[3] = new IndexedPair[] {
      new IndexedPair(0,Marker.ALTERNATE_R3_C0_MAIN,Marker.NONE),
      new IndexedPair(1,Marker.ALTERNATE_R3_C1_MAIN,Marker.NONE),
      new IndexedPair(2,Marker.ALTERNATE_R3_C2_MAIN,Marker.NONE),
      new IndexedPair(3,Marker.ALTERNATE_R3_C3_MAIN,Marker.NONE),
      new IndexedPair(4,Marker.ALTERNATE_R3_C4_MAIN,Marker.NONE),
      new IndexedPair(5,Marker.ALTERNATE_R3_C5_MAIN,Marker.NONE),
    };



    // the mode is only queried for the active layout
    boolean row4Key3ModeF = active && isModeF();
    // Column 0 packs PRIMARY_R3_C1_MAIN and PRIMARY_R3_C2_MAIN into one key as main and second.
    // Column 1 takes the DEFAULT pair of primary row 3 column 3 regardless of mode.
    if (active) table[4] = new IndexedPair[] {
      new IndexedPair(0,Marker.PRIMARY_R3_C1_MAIN,Marker.PRIMARY_R3_C2_MAIN),
      new IndexedPair(1,Marker.PRIMARY_R3_C3_MAIN_DEFAULT,Marker.PRIMARY_R3_C3_SECOND_DEFAULT),
      new IndexedPair(2,Marker.PRIMARY_R4_C2_MAIN,Marker.PRIMARY_R4_C2_SECOND),
      new IndexedPair(3,row4Key3ModeF ? Marker.PRIMARY_R4_C3_MAIN_F : Marker.PRIMARY_R4_C3_MAIN_DEFAULT,row4Key3ModeF ? Marker.PRIMARY_R4_C3_SECOND_F : Marker.PRIMARY_R4_C3_SECOND_DEFAULT),
      new IndexedPair(4,Marker.PRIMARY_R4_C4_MAIN,Marker.PRIMARY_R4_C4_SECOND),
      new IndexedPair(5,Marker.PRIMARY_R4_C5_MAIN,Marker.PRIMARY_R4_C5_SECOND),
    };



    // With active false none of the assignments above ran, so the rows built from here are the
    // whole inactive table.
    if (!active) table[0] = new IndexedPair[] {
      new IndexedPair(0,Marker.PRIMARY_R0_C0_MAIN,Marker.PRIMARY_R0_C0_SECOND),
      new IndexedPair(1,Marker.PRIMARY_R0_C1_MAIN,Marker.NONE),
      new IndexedPair(4,Marker.PRIMARY_R0_C4_MAIN,Marker.NONE),
      new IndexedPair(5,Marker.PRIMARY_R0_C5_MAIN,Marker.PRIMARY_R0_C5_SECOND),
    };



    // Inactive row 1 takes the ALTERNATE_R2 keys and leaves column 5 empty in both slots.
    if (!active) table[1] = new IndexedPair[] {
      new IndexedPair(0,Marker.ALTERNATE_R2_C0_MAIN,Marker.ALTERNATE_R2_C0_SECOND),
      new IndexedPair(1,Marker.ALTERNATE_R2_C1_MAIN,Marker.ALTERNATE_R2_C1_SECOND),
      new IndexedPair(2,Marker.ALTERNATE_R2_C2_MAIN,Marker.ALTERNATE_R2_C2_SECOND),
      new IndexedPair(3,Marker.ALTERNATE_R2_C3_MAIN,Marker.ALTERNATE_R2_C3_SECOND),
      new IndexedPair(4,Marker.ALTERNATE_R2_C4_MAIN,Marker.ALTERNATE_R2_C4_SECOND),
      new IndexedPair(5,Marker.NONE,Marker.NONE),
    };



    // Inactive row 2 takes the ALTERNATE_R1 keys, with that row's columns 4 and 5 moved to
    // positions 2 and 3. Position 4 is blanked, and ALTERNATE_R2_C5_MAIN sits at position 5.
    if (!active) table[2] = new IndexedPair[] {
      new IndexedPair(0,Marker.ALTERNATE_R1_C0_MAIN,Marker.ALTERNATE_R1_C0_SECOND),
      new IndexedPair(1,Marker.ALTERNATE_R1_C1_MAIN,Marker.ALTERNATE_R1_C1_SECOND),
      new IndexedPair(2,Marker.ALTERNATE_R1_C4_MAIN,Marker.ALTERNATE_R1_C4_SECOND),
      new IndexedPair(3,Marker.ALTERNATE_R1_C5_MAIN,Marker.NONE),
      new IndexedPair(4,Marker.NONE,Marker.NONE),
      new IndexedPair(5,Marker.ALTERNATE_R2_C5_MAIN,Marker.NONE),
    };



    if (!active) table[3] = new IndexedPair[] {
      new IndexedPair(0,Marker.ALTERNATE_R3_C0_MAIN,Marker.NONE),
      new IndexedPair(1,Marker.ALTERNATE_R3_C1_MAIN,Marker.NONE),
      new IndexedPair(2,Marker.ALTERNATE_R3_C2_MAIN,Marker.NONE),
      new IndexedPair(3,Marker.ALTERNATE_R3_C3_MAIN,Marker.NONE),
      new IndexedPair(4,Marker.ALTERNATE_R3_C4_MAIN,Marker.NONE),
      new IndexedPair(5,Marker.ALTERNATE_R3_C5_MAIN,Marker.NONE),
    };



    // No mode is read here. The DEFAULT main and second of primary row 4 column 3 become two
    // separate keys at columns 2 and 3. Columns 4 and 5 swap their main markers but keep their own
    // second markers.
    if (!active) table[4] = new IndexedPair[] {
      new IndexedPair(0,Marker.PRIMARY_R3_C1_MAIN,Marker.PRIMARY_R3_C2_MAIN),
      new IndexedPair(1,Marker.PRIMARY_R3_C3_MAIN_DEFAULT,Marker.PRIMARY_R3_C3_SECOND_DEFAULT),
      new IndexedPair(2,Marker.PRIMARY_R4_C3_MAIN_DEFAULT,Marker.NONE),
      new IndexedPair(3,Marker.PRIMARY_R4_C3_SECOND_DEFAULT,Marker.NONE),
      new IndexedPair(4,Marker.PRIMARY_R4_C5_MAIN,Marker.PRIMARY_R4_C4_SECOND),
      new IndexedPair(5,Marker.PRIMARY_R4_C4_MAIN,Marker.PRIMARY_R4_C5_SECOND),
    };



    return table;
  }

  /**
   * Builds four rows of five columns 0 to 4 in one initializer. isModeK() is called separately for
   * each of the three mode-dependent keys rather than read once.
   */
  public IndexedPair[][] getFixedTable() {
    // In row 3, column 1 has only a second marker and column 3 is empty in both slots. Every other
    // key in the table has a main marker.
    IndexedPair[][] table = new IndexedPair[][] {
      // 0
      new IndexedPair[] {
        new IndexedPair(0,Marker.FIXED_R0_C0_MAIN,Marker.NONE),
        new IndexedPair(1,Marker.FIXED_R0_C1_MAIN,Marker.NONE),
        new IndexedPair(2,Marker.FIXED_R0_C2_MAIN,Marker.NONE),
        new IndexedPair(3,isModeK() ? Marker.FIXED_R0_C3_MAIN_K : Marker.FIXED_R0_C3_MAIN_DEFAULT,Marker.NONE),
        new IndexedPair(4,isModeK() ? Marker.FIXED_R0_C4_MAIN_K : Marker.FIXED_R0_C4_MAIN_DEFAULT,Marker.FIXED_R0_C4_SECOND),
      },
      // 1
      new IndexedPair[] {
        new IndexedPair(0,Marker.FIXED_R1_C0_MAIN,Marker.FIXED_R1_C0_SECOND),
        new IndexedPair(1,Marker.FIXED_R1_C1_MAIN,Marker.FIXED_R1_C1_SECOND),
        new IndexedPair(2,Marker.FIXED_R1_C2_MAIN,Marker.NONE),
        new IndexedPair(3,Marker.FIXED_R1_C3_MAIN,Marker.FIXED_R1_C3_SECOND),
        new IndexedPair(4,Marker.FIXED_R1_C4_MAIN,Marker.FIXED_R1_C4_SECOND),
      },
      // 2
      new IndexedPair[] {
        new IndexedPair(0,Marker.FIXED_R2_C0_MAIN,Marker.FIXED_R2_C0_SECOND),
        new IndexedPair(1,Marker.FIXED_R2_C1_MAIN,Marker.FIXED_R2_C1_SECOND),
        new IndexedPair(2,Marker.FIXED_R2_C2_MAIN,Marker.NONE),
        new IndexedPair(3,Marker.FIXED_R2_C3_MAIN,Marker.FIXED_R2_C3_SECOND),
        new IndexedPair(4,Marker.FIXED_R2_C4_MAIN,Marker.FIXED_R2_C4_SECOND),
      },
      // 3
      new IndexedPair[] {
        new IndexedPair(0,Marker.FIXED_R3_C0_MAIN,Marker.FIXED_R3_C0_SECOND),
        new IndexedPair(1,Marker.NONE,Marker.FIXED_R3_C1_SECOND),
        new IndexedPair(2,Marker.FIXED_R3_C2_MAIN,Marker.FIXED_R3_C2_SECOND),
        new IndexedPair(3,Marker.NONE,Marker.NONE),
        new IndexedPair(4,isModeK() ? Marker.FIXED_R3_C4_MAIN_K : Marker.FIXED_R3_C4_MAIN_DEFAULT,Marker.FIXED_R3_C4_SECOND),
      }
    };

    return table;
  }

  /**
   * Builds four rows of five columns that reuse the fixed table's main markers, while several
   * second slots are replaced or shifted. In row 1, for example, the FIXED_R1_C0 and FIXED_R1_C1
   * seconds move one column right and column 0 takes ALTERNATE_R2_C5_MAIN.
   */
  public IndexedPair[][] getCompactTable() {
    IndexedPair[][] table = new IndexedPair[4][];
    
    // Row 0 gives columns 0 to 3 COMPACT second markers where the fixed row has none; column 4
    // keeps FIXED_R0_C4_SECOND.
    table[0] = new IndexedPair[] {
      new IndexedPair(0,Marker.FIXED_R0_C0_MAIN,Marker.COMPACT_R0_C0_SECOND),
      new IndexedPair(1,Marker.FIXED_R0_C1_MAIN,Marker.COMPACT_R0_C1_SECOND),
      new IndexedPair(2,Marker.FIXED_R0_C2_MAIN,Marker.COMPACT_R0_C2_SECOND),
      new IndexedPair(3,isModeK() ? Marker.FIXED_R0_C3_MAIN_K : Marker.FIXED_R0_C3_MAIN_DEFAULT,Marker.COMPACT_R0_C3_SECOND),
      new IndexedPair(4,isModeK() ? Marker.FIXED_R0_C4_MAIN_K : Marker.FIXED_R0_C4_MAIN_DEFAULT,Marker.FIXED_R0_C4_SECOND),
    };



    table[1] = new IndexedPair[] {
      new IndexedPair(0,Marker.FIXED_R1_C0_MAIN,Marker.ALTERNATE_R2_C5_MAIN),
      new IndexedPair(1,Marker.FIXED_R1_C1_MAIN,Marker.FIXED_R1_C0_SECOND),
      new IndexedPair(2,Marker.FIXED_R1_C2_MAIN,Marker.FIXED_R1_C1_SECOND),
      new IndexedPair(3,Marker.FIXED_R1_C3_MAIN,Marker.FIXED_R1_C3_SECOND),
      new IndexedPair(4,Marker.FIXED_R1_C4_MAIN,Marker.FIXED_R1_C4_SECOND),
    };



    // Column 2 has no second marker in the fixed table, so here it gets FIXED_R3_C2_SECOND from
    // row 3.
    table[2] = new IndexedPair[] {
      new IndexedPair(0,Marker.FIXED_R2_C0_MAIN,Marker.FIXED_R2_C0_SECOND),
      new IndexedPair(1,Marker.FIXED_R2_C1_MAIN,Marker.FIXED_R2_C1_SECOND),
      new IndexedPair(2,Marker.FIXED_R2_C2_MAIN,Marker.FIXED_R3_C2_SECOND),
      new IndexedPair(3,Marker.FIXED_R2_C3_MAIN,Marker.FIXED_R2_C3_SECOND),
      new IndexedPair(4,Marker.FIXED_R2_C4_MAIN,Marker.FIXED_R2_C4_SECOND),
    };



    // The flag affects only the second slot of column 3, which is COMPACT_R3_C3_SECOND when true
    // and NONE when false. The main marker is COMPACT_R3_C3_MAIN in both cases.
    boolean row3Key3Active = FeatureFlags.isActive();
    table[3] = new IndexedPair[] {
      new IndexedPair(0,Marker.FIXED_R3_C0_MAIN,Marker.FIXED_R3_C0_SECOND),
      new IndexedPair(1,Marker.COMPACT_R3_C1_MAIN,Marker.FIXED_R3_C1_SECOND),
      new IndexedPair(2,Marker.FIXED_R3_C2_MAIN,Marker.COMPACT_R3_C2_SECOND),
      new IndexedPair(3,row3Key3Active ? Marker.COMPACT_R3_C3_MAIN : Marker.COMPACT_R3_C3_MAIN,row3Key3Active ? Marker.COMPACT_R3_C3_SECOND : Marker.NONE),
      new IndexedPair(4,isModeK() ? Marker.FIXED_R3_C4_MAIN_K : Marker.FIXED_R3_C4_MAIN_DEFAULT,Marker.FIXED_R3_C4_SECOND),
    };



    return table;
  }

  /**
   * This override and the rest below return constants, so geometry and display settings stay the
   * same whatever FeatureFlags or the mode checks report; only the tables vary.
   */
  @Override
  public boolean isFixedWidth() {
    return true;
  }

  @Override
  public boolean isFixedHeight() {
    return true;
  }

  @Override
  public int getRightSpacing() {
    return 4;
  }

  @Override
  public int getTopSpacing() {
    return 5;
  }

  @Override
  public boolean isCompact() {
    return true;
  }

  /**
   * The vertical scale (5) and the horizontal scale (6) are independent constants.
   */
  @Override
  public int getVerticalScale() {
    return 5;
  }

  @Override
  public boolean isVisible() {
    return true;
  }

  @Override
  public int getHorizontalScale() {
    return 6;
  }

  @Override
  public boolean isEnabled() {
    return true;
  }

  /**
   * Returns true on every call; no flag or mode can turn it off.
   */
  @Override
  public boolean isLandscape() {
    return true;
  }

}
