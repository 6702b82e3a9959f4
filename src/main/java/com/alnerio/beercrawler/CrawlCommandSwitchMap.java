/*
 * Gives each CrawlCommand a case number, stored by ordinal so a switch can branch on
 * commandOrdinals[cmd.ordinal()]. With the declared order REJOIN, CHECK_LOGIN, CHECK_DATE,
 * SAVE_PROGRESS, the array becomes {4, 1, 2, 3}.
 */
package com.alnerio.beercrawler;

/**
 * Switch table for CrawlCommand ordinals.
 */
class CrawlCommandSwitchMap {
    static final int[] commandOrdinals = new int[CrawlCommand.values().length];

    static 
	{
        // Each assignment has its own try, so a constant that cannot be resolved at run time
        // leaves only its own slot at the default 0.
        try
        {
        	commandOrdinals[
        		CrawlCommand.CHECK_LOGIN.ordinal()] = 1;
        }
        catch (NoSuchFieldError e)
        {
        }
        try
        {
        	commandOrdinals[
        		CrawlCommand.CHECK_DATE.ordinal()] = 2;
        }
        catch (NoSuchFieldError e)
        { 
        }
        try
        {
            commandOrdinals[
        		CrawlCommand.SAVE_PROGRESS.ordinal()] = 3;
        }
        catch (NoSuchFieldError e)
        { 
        }
        
        try
        {
            commandOrdinals[
        		CrawlCommand.REJOIN.ordinal()] = 4;
        }
        catch (NoSuchFieldError e)
        { 
        }
     }
}
