package com.alnerio.beercrawler;

/**
* Commands for operations on crawl data.
*/
enum CrawlCommand
{
	/**
	 * Reordering changes ordinals, which CrawlCommandSwitchMap indexes by.
	 */
	REJOIN,
	CHECK_LOGIN,
	CHECK_DATE,
	SAVE_PROGRESS,
}
