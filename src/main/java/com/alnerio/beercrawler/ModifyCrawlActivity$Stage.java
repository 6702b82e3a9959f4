/*
 * Crawl editor steps; the activity compares ordinals with its stage and uses them as flipper page
 * indices.
 */
package com.alnerio.beercrawler;

public enum ModifyCrawlActivity$Stage {
	BEERKEY,
	IMPORT,
	GENERAL,
	ITINERARY,
	DRINKS,
	SAVE,
	END,
	ADD_PUB
}
