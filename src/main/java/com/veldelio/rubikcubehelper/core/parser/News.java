/*
 * Holds one news record with fixed initial fields and prints them as a bracketed comma-separated
 * list.
 */
package com.veldelio.rubikcubehelper.core.parser;

class News {
	private int id = 0;
	private String title = "news title";
	private String url = "https://news.example";
	private boolean good = true;

	@Override
	public String toString() {
		return "[" + id + "," + title + "," + url + "," + good + "]";
	}
}
