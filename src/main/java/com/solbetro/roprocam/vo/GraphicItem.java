package com.solbetro.roprocam.vo;

/**
 * A row of the live view's resolution list: its text and whether it is the selected one.
 */
public class GraphicItem {
	private String text;
	private boolean select;

	public GraphicItem(String text) {
		this.text = text;
	}

	public String getText() {
		return text;
	}

	public boolean isSelect() {
		return select;
	}

	public void setSelect(boolean select) {
		this.select = select;
	}
}
