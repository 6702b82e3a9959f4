package com.alnerio.beercrawler.progress;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Progress across all pubs, where each pub is identified by its pubId.
 */
public class ProgressUserData
{
    public long lastUpdated;
    public ArrayList pubs;
    public String userName;
    public String userId;
    public int userLevel;

	public ProgressUserData()
    {
        pubs = new ArrayList();
        reset();
    }

    /**
     * Counts identical "name (size)" labels across pubs in first-seen order. For example, two "A
     * (pint)" and one "B" give "2 x A (pint), B". drinkSizes must be at least as long as
     * drinkNames.
     */
    public StringBuilder appendDrinkSummary(StringBuilder stringbuilder)
    {
        ArrayList labels = new ArrayList();
        ArrayList counts = new ArrayList();
        Iterator iterator = pubs.iterator();
        do
        {
            if(!iterator.hasNext())
                break;
            ProgressPubData progresspubdata = (ProgressPubData)iterator.next();
            for(int i = 0; i < progresspubdata.drinkNames.size(); i++)
            {
                String s = (String)progresspubdata.drinkNames.get(i);
                if(((String)progresspubdata.drinkSizes.get(i)).length() > 0)
                    s = (new StringBuilder()).append(s).append(" (").append((String)progresspubdata.drinkSizes.get(i)).append(")").toString();
                int j = labels.indexOf(s);
                if(j == -1)
                {
                    labels.add(s);
                    counts.add(Integer.valueOf(1));
                } else
                {
                    counts.set(j, Integer.valueOf(1 + ((Integer)counts.get(j)).intValue()));
                }
            }

        } while(true);
        int k = 0;
        for(Iterator iterator1 = labels.iterator(); iterator1.hasNext();)
        {
            String s1 = (String)iterator1.next();
            if(k > 0)
                stringbuilder.append(", ");
            int l = ((Integer)counts.get(k)).intValue();
            if(l > 1)
                stringbuilder.append(l).append(" x ");
            stringbuilder.append(s1);
            k++;
        }

        return stringbuilder;
    }

    public void reset()
    {
        userName = null;
        lastUpdated = 0L;
        pubs.clear();
        userId = null;
        userLevel = 1;
    }

    /**
     * Removes the first pub with that id. lastUpdated changes even when no pub matches.
     */
    public void removePub(int i)
    {
        lastUpdated = System.currentTimeMillis();
        int j = 0;
        do
        {
            if(j >= pubs.size())
                break;
            if(i == ((ProgressPubData)pubs.get(j)).pubId)
            {
                pubs.remove(j);
                break;
            }
            j++;
        } while(true);
    }

    /**
     * Replaces the pub with the same pubId or appends it. The timestamp is updated only when flag
     * is true.
     */
    public void savePub(ProgressPubData progresspubdata, boolean flag)
    {
        if(flag)
            lastUpdated = System.currentTimeMillis();
        int i = 0;
        do
        {
            if(i >= pubs.size())
                break;
            if(progresspubdata.pubId == ((ProgressPubData)pubs.get(i)).pubId)
                break;
            i++;
        } while(true);
        if(i < pubs.size())
            pubs.set(i, progresspubdata);
        else
            pubs.add(progresspubdata);
    }

    /**
     * Finds the pub with the latest checkinTime, keeping the earlier index on ties. While the best
     * time is still 0, every pub is taken. Returns -1 when there are no pubs.
     */
    public int getLatestPubId()
    {
        int i = -1;
        long l = 0L;
        for(int j = 0; j < pubs.size(); j++)
        {
            if(l != 0L && ((ProgressPubData)pubs.get(j)).checkinTime <= l)
                continue;
            l = ((ProgressPubData)pubs.get(j)).checkinTime;
            i = j;
        }

        int k;
        if(i != -1)
            k = ((ProgressPubData)pubs.get(i)).pubId;
        else
            k = -1;
        return k;
    }

    public ProgressPubData getPubById(int i)
    {
        ProgressPubData progresspubdata = null;
        int j = 0;
        do
        {
            if(j >= pubs.size())
                break;
            if(i == ((ProgressPubData)pubs.get(j)).pubId)
            {
                progresspubdata = (ProgressPubData)pubs.get(j);
                break;
            }
            j++;
        } while(true);
        return progresspubdata;
    }

    /**
     * Same selection as getLatestPubId, but returns the record, or null when there are no pubs.
     */
    public ProgressPubData getLatestPub()
    {
        int i = -1;
        long l = 0L;
        for(int j = 0; j < pubs.size(); j++)
        {
            if(l != 0L && ((ProgressPubData)pubs.get(j)).checkinTime <= l)
                continue;
            l = ((ProgressPubData)pubs.get(j)).checkinTime;
            i = j;
        }

        ProgressPubData progresspubdata;
        if(i != -1)
            progresspubdata = (ProgressPubData)pubs.get(i);
        else
            progresspubdata = null;
        return progresspubdata;
    }

    /**
     * Returns the feeling from the latest check-in among pubs with a non-empty feeling, or "" if
     * there is none.
     */
    public String getLatestFeeling()
    {
        String s = "";
        long l = 0L;
        for(int i = 0; i < pubs.size(); i++)
            if((l == 0L || ((ProgressPubData)pubs.get(i)).checkinTime > l) && ((ProgressPubData)pubs.get(i)).feeling != null && ((ProgressPubData)pubs.get(i)).feeling.length() > 0)
            {
                l = ((ProgressPubData)pubs.get(i)).checkinTime;
                s = ((ProgressPubData)pubs.get(i)).feeling;
            }

        return s;
    }

    public int countDrinks()
    {
        int i = 0;
        for(Iterator iterator = pubs.iterator(); iterator.hasNext();)
        {
            ProgressPubData progresspubdata = (ProgressPubData)iterator.next();
            i += progresspubdata.drinkNames.size();
        }

        return i;
    }

    /**
     * Returns the score of the earliest check-in before now that has a score. Each accepted pub
     * must be earlier than the last one accepted, so the result is the minimum time. Returns -1 if
     * no pub qualifies.
     */
    public int getUpcomingDrunkScore()
    {
        int i = -1;
        long l = System.currentTimeMillis();
        for(int j = 0; j < pubs.size(); j++)
        {
            if(((ProgressPubData)pubs.get(j)).checkinTime >= l || ((ProgressPubData)pubs.get(j)).drunkScore == -1)
                continue;
            l = ((ProgressPubData)pubs.get(j)).checkinTime;
            i = ((ProgressPubData)pubs.get(j)).drunkScore;
        }

        return i;
    }

    /**
     * Compares the latest scored pub, which has no time filter, against the earliest scored past
     * pub. For example, 150 against 120 gives "25%". Returns "0%" if either score is missing.
     */
    public String getLatestPercentChange()
    {
        int i = -1;
        long l = 0L;
        for(int j = 0; j < pubs.size(); j++)
        {
            if((l == 0L || ((ProgressPubData)pubs.get(j)).checkinTime > l) && ((ProgressPubData)pubs.get(j)).drunkScore != -1)
            {
                l = ((ProgressPubData)pubs.get(j)).checkinTime;
                i = ((ProgressPubData)pubs.get(j)).drunkScore;
            }
        }

        int k = getUpcomingDrunkScore();
        String result;
        if(k < 1 || i < 0)
            result = "0%";
        else
            result = (new StringBuilder()).append((100 * (i - k)) / k).append("%").toString();
        return result;
    }
}
