/*
 * Holds three default News records and joins their printed forms, each followed by two spaces.
 */
package com.veldelio.rubikcubehelper.core.parser;

public class NewsParser {
	News[] news = {new News(), new News(), new News()};

	@Override
	public String toString() {
		String s = "";
		for(News _news :news){
			s += _news.toString() + "  ";
		}
		return s;
	}
}
