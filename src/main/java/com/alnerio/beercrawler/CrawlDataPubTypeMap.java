/*
 * Maps each CrawlData.PubType ordinal to a case number for switching on pub types: FOOD 1, WALK 2,
 * OTHER 3. Any other constant, or one that cannot be resolved, keeps the default 0.
 */
package com.alnerio.beercrawler;

// Switch table for CrawlData.PubType ordinals
class CrawlDataPubTypeMap
{
	static final int[] pubTypeOrdinals = new int[CrawlData.PubType.values().length];

	static
	{
		try
		{
			pubTypeOrdinals[CrawlData.PubType.FOOD.ordinal()] = 1;
		}
		catch (NoSuchFieldError e)
		{
		}
		try
		{
			pubTypeOrdinals[CrawlData.PubType.WALK.ordinal()] = 2;
		}
		catch (NoSuchFieldError e)
		{
		}
		try
		{
			pubTypeOrdinals[CrawlData.PubType.OTHER.ordinal()] = 3;
		}
		catch (NoSuchFieldError e)
		{
		}
	}
}
