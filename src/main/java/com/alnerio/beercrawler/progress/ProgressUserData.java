/*
 * Keeps one user's progress as a list of pub entries, looked up by pubId, with a lastUpdated
 * timestamp. Several queries pick a pub by check-in time: the latest entry, the latest feeling,
 * and the latest score compared with the earliest past score as a percentage. appendDrinkSummary
 * tallies identical drinks across all pubs.
 */
package com.alnerio.beercrawler.progress;

import java.util.ArrayList;
import java.util.Iterator;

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
     * Counts each name and size label across all pubs in first-seen order, using two parallel
     * lists. Example: two Lager (Pint) and one Cider give 2 x Lager (Pint), Cider. Each pub must
     * have a size for every name.
     */
    public StringBuilder appendDrinkSummary(StringBuilder sb)
    {
        ArrayList labels = new ArrayList();
        ArrayList counts = new ArrayList();
        Iterator pubIterator = pubs.iterator();
        do
        {
            if(!pubIterator.hasNext())
                break;
            ProgressPubData pub = (ProgressPubData)pubIterator.next();
            for(int i = 0; i < pub.drinkNames.size(); i++)
            {
                String label = (String)pub.drinkNames.get(i);
                if(((String)pub.drinkSizes.get(i)).length() > 0)
                    label = (new StringBuilder()).append(label).append(" (").append((String)pub.drinkSizes.get(i)).append(")").toString();
                int labelIndex = labels.indexOf(label);
                if(labelIndex == -1)
                {
                    labels.add(label);
                    counts.add(Integer.valueOf(1));
                } else
                {
                    counts.set(labelIndex, Integer.valueOf(1 + ((Integer)counts.get(labelIndex)).intValue()));
                }
            }

        } while(true);
        int index = 0;
        for(Iterator labelIterator = labels.iterator(); labelIterator.hasNext();)
        {
            String label = (String)labelIterator.next();
            if(index > 0)
                sb.append(", ");
            int count = ((Integer)counts.get(index)).intValue();
            if(count > 1)
                sb.append(count).append(" x ");
            sb.append(label);
            index++;
        }

        return sb;
    }

    public void reset()
    {
        userName = null;
        lastUpdated = 0L;
        pubs.clear();
        userId = null;
        // A new or reset user starts at level 1.
        userLevel = 1;
    }

    /**
     * lastUpdated is refreshed even if no pub matches, and only the first match is removed.
     */
    public void removePub(int pubId)
    {
        lastUpdated = System.currentTimeMillis();
        int index = 0;
        do
        {
            if(index >= pubs.size())
                break;
            if(pubId == ((ProgressPubData)pubs.get(index)).pubId)
            {
                pubs.remove(index);
                break;
            }
            index++;
        } while(true);
    }

    /**
     * Replaces the pub with the same pubId or appends it. The timestamp is updated only when updateTime
     * is true.
     */
    public void savePub(ProgressPubData pub, boolean updateTime)
    {
        if(updateTime)
            lastUpdated = System.currentTimeMillis();
        int index = 0;
        do
        {
            if(index >= pubs.size())
                break;
            if(pub.pubId == ((ProgressPubData)pubs.get(index)).pubId)
                break;
            index++;
        } while(true);
        if(index < pubs.size())
            pubs.set(index, pub);
        else
            pubs.add(pub);
    }

    /**
     * Picks the pub with the greatest check-in time, and while the best time is still 0, any later
     * pub replaces it. Example: times 0, 0, 5 pick the third, and times 0, 0 pick the second. Ties
     * above 0 keep the first, and an empty list gives -1.
     */
    public int getLatestPubId()
    {
        int latestIndex = -1;
        long latestTime = 0L;
        for(int j = 0; j < pubs.size(); j++)
        {
            if(latestTime != 0L && ((ProgressPubData)pubs.get(j)).checkinTime <= latestTime)
                continue;
            latestTime = ((ProgressPubData)pubs.get(j)).checkinTime;
            latestIndex = j;
        }

        int pubId;
        if(latestIndex != -1)
            pubId = ((ProgressPubData)pubs.get(latestIndex)).pubId;
        else
            pubId = -1;
        return pubId;
    }

    /**
     * Returns the first pub with this id, or null.
     */
    public ProgressPubData getPubById(int pubId)
    {
        ProgressPubData match = null;
        int index = 0;
        do
        {
            if(index >= pubs.size())
                break;
            if(pubId == ((ProgressPubData)pubs.get(index)).pubId)
            {
                match = (ProgressPubData)pubs.get(index);
                break;
            }
            index++;
        } while(true);
        return match;
    }

    /**
     * Uses the same selection as getLatestPubId but returns the entry itself, or null.
     */
    public ProgressPubData getLatestPub()
    {
        int latestIndex = -1;
        long latestTime = 0L;
        for(int j = 0; j < pubs.size(); j++)
        {
            if(latestTime != 0L && ((ProgressPubData)pubs.get(j)).checkinTime <= latestTime)
                continue;
            latestTime = ((ProgressPubData)pubs.get(j)).checkinTime;
            latestIndex = j;
        }

        ProgressPubData latest;
        if(latestIndex != -1)
            latest = (ProgressPubData)pubs.get(latestIndex);
        else
            latest = null;
        return latest;
    }

    /**
     * Applies the same latest rule to pubs with a non-empty feeling only, and returns an empty
     * string when none qualify.
     */
    public String getLatestFeeling()
    {
        String feeling = "";
        long latestTime = 0L;
        for(int i = 0; i < pubs.size(); i++)
            if((latestTime == 0L || ((ProgressPubData)pubs.get(i)).checkinTime > latestTime) && ((ProgressPubData)pubs.get(i)).feeling != null && ((ProgressPubData)pubs.get(i)).feeling.length() > 0)
            {
                latestTime = ((ProgressPubData)pubs.get(i)).checkinTime;
                feeling = ((ProgressPubData)pubs.get(i)).feeling;
            }

        return feeling;
    }

    public int countDrinks()
    {
        int total = 0;
        for(Iterator pubIterator = pubs.iterator(); pubIterator.hasNext();)
        {
            ProgressPubData pub = (ProgressPubData)pubIterator.next();
            total += pub.drinkNames.size();
        }

        return total;
    }

    /**
     * The bound starts at now, and each accepted pub lowers it, so the result is the score of the
     * scored pub with the earliest check-in before now. Example: past scores at 10:00 and 11:00
     * give the 10:00 score. Returns -1 when none qualify.
     */
    public int getUpcomingDrunkScore()
    {
        int score = -1;
        long earliestTime = System.currentTimeMillis();
        for(int j = 0; j < pubs.size(); j++)
        {
            if(((ProgressPubData)pubs.get(j)).checkinTime >= earliestTime || ((ProgressPubData)pubs.get(j)).drunkScore == -1)
                continue;
            earliestTime = ((ProgressPubData)pubs.get(j)).checkinTime;
            score = ((ProgressPubData)pubs.get(j)).drunkScore;
        }

        return score;
    }

    public String getLatestPercentChange()
    {
        int latestScore = -1;
        long latestTime = 0L;
        for(int j = 0; j < pubs.size(); j++)
        {
            // Takes the latest scored pub by check-in time, with no limit at now.
            if((latestTime == 0L || ((ProgressPubData)pubs.get(j)).checkinTime > latestTime) && ((ProgressPubData)pubs.get(j)).drunkScore != -1)
            {
                latestTime = ((ProgressPubData)pubs.get(j)).checkinTime;
                latestScore = ((ProgressPubData)pubs.get(j)).drunkScore;
            }
        }

        int startScore = getUpcomingDrunkScore();
        String result;
        // Unlike formatDrunkScore, the result can be negative. Example: a start of 200 and a
        // latest score of 150 give -25%.
        if(startScore < 1 || latestScore < 0)
            result = "0%";
        else
            result = (new StringBuilder()).append((100 * (latestScore - startScore)) / startScore).append("%").toString();
        return result;
    }
}
