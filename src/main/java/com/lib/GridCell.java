/*
 * Mutable holder for one grid cell: its id, column, column span, layout weight and style marker,
 * each with a getter.
 */
package com.lib;

public final class GridCell {
	public int id;
	public int column;
	public int span;
	public float weight;
	public Marker style;

	public int getColumn() {
		return column;
	}

	public GridCell(int id, int column, int span, float weight, Marker style) {
		this.id = id;
		this.column = column;
		this.span = span;
		this.weight = weight;
		this.style = style;
	}

	public float getWeight() {
		return weight;
	}

	public int getSpan() {
		return span;
	}

	public Marker getStyle() {
		return style;
	}

	/**
	 * Shorthand for a cell spanning one column with weight 1.0.
	 */
	public GridCell(int id, int column, Marker style) {
		this(id, column, 1, 1.0f, style);
	}

	public int getId() {
		return id;
	}
}
