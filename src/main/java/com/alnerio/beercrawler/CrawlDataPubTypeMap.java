package com.alnerio.beercrawler;

// Switch table for CrawlData.PubType ordinals
class CrawlDataPubTypeMap
{
	/**
	 * Maps each PubType ordinal to a case number: FOOD 1, WALK 2, OTHER 3, any other slot 0.
	 */
	static final int[] $SwitchMap$com$alnerio$beercrawler$CrawlData$PubType = new int[CrawlData.PubType.values().length];

	static
	{
		// NoSuchFieldError is ignored so a missing constant leaves its slot at 0.
		try
		{
			$SwitchMap$com$alnerio$beercrawler$CrawlData$PubType[CrawlData.PubType.FOOD.ordinal()] = 1;
		}
		catch (NoSuchFieldError e)
		{
		}
		try
		{
			$SwitchMap$com$alnerio$beercrawler$CrawlData$PubType[CrawlData.PubType.WALK.ordinal()] = 2;
		}
		catch (NoSuchFieldError e)
		{
		}
		try
		{
			$SwitchMap$com$alnerio$beercrawler$CrawlData$PubType[CrawlData.PubType.OTHER.ordinal()] = 3;
		}
		catch (NoSuchFieldError e)
		{
		}
	}
}
