package com.alnerio.beercrawler;

/**
 * Switch table for CrawlCommand ordinals.
 */
class CrawlCommandSwitchMap {
    /**
     * Case numbers follow this table, not declaration order: REJOIN is ordinal 0 but case 4.
     */
    static final int[] $SwitchMap$com$alnerio$beercrawler$CrawlCommand = new int[CrawlCommand.values().length];

    static 
	{
        // Each entry is guarded so a constant missing from CrawlCommand leaves its slot at 0.
        try
        {
        	$SwitchMap$com$alnerio$beercrawler$CrawlCommand[
        		CrawlCommand.CHECK_LOGIN.ordinal()] = 1;
        }
        catch (NoSuchFieldError localNoSuchFieldError1)
        {
        }
        try
        {
        	$SwitchMap$com$alnerio$beercrawler$CrawlCommand[
        		CrawlCommand.CHECK_DATE.ordinal()] = 2;
        }
        catch (NoSuchFieldError localNoSuchFieldError2)
        { 
        }
        try
        {
            $SwitchMap$com$alnerio$beercrawler$CrawlCommand[
        		CrawlCommand.SAVE_PROGRESS.ordinal()] = 3;
        }
        catch (NoSuchFieldError localNoSuchFieldError3)
        { 
        }
        
        try
        {
            $SwitchMap$com$alnerio$beercrawler$CrawlCommand[
        		CrawlCommand.REJOIN.ordinal()] = 4;
        }
        catch (NoSuchFieldError localNoSuchFieldError3)
        { 
        }
     }
}
