/*
 * Checks CrawlData on its own: saving and loading by beerKey, how setPub numbers and orders stops,
 * and how BeerServer.toUtf8 turns text into request characters. Each round trip writes a crawl
 * built from exampleCrawl() and reads it back into a fresh CrawlData, so the stored file is the
 * only link between writer and reader.
 */
package com.alnerio.beercrawler;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CrawlDataTest extends BeerTestSupport {

	/**
	 * Builds a bare stop with only a name and arrival time; setPub gives it its pubId.
	 */
	static PubData pub(String name, long start) {
		PubData pub = new PubData();
		pub.name = name;
		pub.arrivalTime = start;
		return pub;
	}

	@Test
	public void aCrawlIsReadBackAsItWasWritten() throws Exception {
		CrawlData crawl = new CrawlData(exampleCrawl());
		crawl.beerKey = "roundtrip";
		crawl.publicCrawl = true;
		crawl.drinkCats.get(0).sizes.add("Schooner");
		crawl.save();
		CrawlData read = new CrawlData();
		read.beerKey = "roundtrip";
		read.load();
		// Comparing the JSON of both objects covers every field at once, and the asserts after it
		// pin single values from the example crawl and the edits above.
		assertEquals(crawl.toJsonString(), read.toJsonString());
		assertEquals(1339873200000L, read.crawlDate);
		assertEquals("10 River Lane", read.getPubById(2).address);
		assertEquals("Schooner", read.drinkCats.get(0).sizes.get(3));
		assertTrue(read.publicCrawl);

		// Text that fails to parse makes loadFromJson return false and leaves version at -1.
		assertFalse(read.loadFromJson("not json"));
		assertEquals(-1, read.version);
		CrawlData missing = new CrawlData();
		missing.beerKey = "nothing";
		// Loading a key with no saved file leaves the crawl at its defaults, so crawlDate stays 0.
		missing.load();
		assertEquals(0, missing.crawlDate);
	}

	@Test
	public void stopsKeepTheirIdsAndTheOrderOfArrival() throws Exception {
		CrawlData crawl = new CrawlData(exampleCrawl());
		long crown = crawl.pubs.get(0).arrivalTime;
		// An id of -1 appends a new stop with the next free id, so Late Bar gets 3 and Unset Start
		// gets 4. The list is kept in arrival order, so the zero time comes first and the stop
		// forty days on comes last.
		crawl.setPub(pub("Late Bar", crown + 40L * 86400000L), -1);
		crawl.setPub(pub("Unset Start", 0), -1);
		assertEquals("Unset Start", crawl.pubs.get(0).name);
		assertEquals(4, crawl.pubs.get(0).pubId);
		assertEquals("Late Bar", crawl.pubs.get(3).name);
		assertEquals(3, crawl.pubs.get(3).pubId);

		crawl.setPub(pub("The Crown Inn", crown), 1);
		assertEquals("The Crown Inn", crawl.getPubById(1).name);
		assertEquals("The Swan", crawl.getNextPub(1).name);
		assertNull(crawl.getNextPub(3));
		assertNull(crawl.getNextPub(99));
		assertEquals(-1, crawl.getPubType(99));
	}

	@Test
	public void nonAsciiDetailsAreSentWithoutPadding() throws Exception {
		String text = "{\"chat_msg\":\"Caf\u00e9 at 8 \u20ac\"}";
		String sent = new BeerServer(RuntimeEnvironment.getApplication(), null).toUtf8(text);
		// Each UTF-8 byte must arrive as exactly one char. Decoding the UTF-8 bytes as ISO-8859-1
		// therefore gives the expected string, with the multi-byte é and € each spread over
		// several chars.
		assertEquals(new String(text.getBytes("UTF-8"), "ISO-8859-1"), sent);
	}
}
