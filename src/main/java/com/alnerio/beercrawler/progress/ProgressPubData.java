/*
 * Holds one pub's progress entry: drinks as parallel name and size lists, plus quote, feeling,
 * drunk score, and reminder and check-in times. A score of -1 or a time of 0 marks the value as
 * unset. The entry travels between activities as a Parcelable and formats itself as summary text,
 * as a drink list, or as a percentage change in drunk score against a baseline. reset restores the
 * unset values and empties the drink lists.
 */
package com.alnerio.beercrawler.progress;

import android.os.Parcel;
import android.os.Parcelable;

import com.alnerio.beercrawler.Drink;

import java.util.ArrayList;

public class ProgressPubData implements Parcelable
{
    public static final android.os.Parcelable.Creator CREATOR = new ProgressPubDataCreator();
    public int drunkScore;
    public long checkinTime;
    public long reminderTime;
    public String quote;
    public String feeling;
    public ArrayList drinkNames;
    public ArrayList drinkSizes;
    public int pubId;

	public ProgressPubData()
    {
        drinkNames = new ArrayList();
        drinkSizes = new ArrayList();
        // The lists are created before reset, which clears them.
        reset();
    }

    ProgressPubData(Parcel parcel)
    {
        // this() supplies the empty lists that readStringList fills.
        this();
        readFromParcel(parcel);
    }

    private void readFromParcel(Parcel parcel)
    {
        // Fields are read in the exact order writeToParcel writes them; changing one order without
        // the other misreads every later field.
        quote = parcel.readString();
        feeling = parcel.readString();
        parcel.readStringList(drinkNames);
        parcel.readStringList(drinkSizes);
        pubId = parcel.readInt();
        drunkScore = parcel.readInt();
        reminderTime = parcel.readLong();
        checkinTime = parcel.readLong();
    }

    /**
     * Percent change from the baseline, truncated toward zero. For example, score 150 with baseline
     * 120 gives 25. A baseline below 1 gives 0.
     */
    public int calculatePercentChange(int baseline)
    {
        int percent;
        if(baseline < 1)
            percent = 0;
        else
            percent = (100 * (drunkScore - baseline)) / baseline;
        return percent;
    }

	public int describeContents()
    {
        return 0;
    }

    /**
     * Joins the drinks with commas, then appends the quote, the feeling and the formatted score
     * when each is present. The " - " separator is added only when there is at least one drink.
     * Example: one drink Lager with size Pint, quote Hi and no score give Lager (Pint) - "Hi".
     */
    public String describe(int baseline, int userLevel)
    {
        StringBuilder sb = new StringBuilder();
        int drinkCount = drinkNames.size();
        int index = 0;
        do
        {
            if(index >= drinkCount)
                break;
            if(index > 0)
                sb.append(", ");
            sb.append((String)drinkNames.get(index));
            if(drinkSizes.size() > index && ((String)drinkSizes.get(index)).length() > 0)
                sb.append(" (").append((String)drinkSizes.get(index)).append(")");
            index++;
        } while(true);
        if(quote != null && quote.length() > 0)
        {
            if(drinkCount > 0)
                sb.append(" - ");
            sb.append("\"").append(quote).append("\"");
        }
        if(feeling != null && feeling.length() > 0)
        {
            if(drinkCount > 0)
                sb.append(" - ");
            sb.append("Feeling \"").append(feeling).append("\"");
        }
        if(drunkScore != -1)
        {
            if(drinkCount > 0)
                sb.append(" - ");
            sb.append(formatDrunkScore(baseline, userLevel)).append(" Drunk");
        }
        return sb.toString();
    }

    /**
     * With html true, drinks are separated by an HTML line break plus indentation; with html
     * false, by commas. An empty size omits the parentheses.
     */
    public String drinkListText(boolean html)
    {
        StringBuilder sb = new StringBuilder();
        for(int i = 0; i < drinkNames.size(); i++)
        {
            if(i > 0)
                if(html)
                    sb.append("<br />&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;");
                else
                    sb.append(", ");
            sb.append((String)drinkNames.get(i));
            if(drinkSizes.size() > i && ((String)drinkSizes.get(i)).length() > 0)
                sb.append(" (").append((String)drinkSizes.get(i)).append(")");
        }

        return sb.toString();
    }

    public void reset()
    {
        pubId = -1;
        drunkScore = -1;
        reminderTime = 0L;
        quote = null;
        feeling = null;
        checkinTime = 0L;
        drinkNames.clear();
        drinkSizes.clear();
    }

    /**
     * Adding to both lists together keeps names and sizes the same length, which the index-based
     * readers rely on.
     */
    public void addDrink(String name, String size)
    {
        drinkNames.add(name);
        drinkSizes.add(size);
    }

    /**
     * Walks the drinks from last to first and adds each name and size pair that the list does not
     * already contain, so the newest drinks come first. Example: A added before B gives B, then A.
     * Equal list lengths are assumed.
     */
    public void addDrinksTo(ArrayList drinks)
    {
        for(int i = 0; i < drinkNames.size(); i++)
        {
            Drink drink = new Drink();
            drink.name = (String)drinkNames.get(-1 + drinkNames.size() - i);
            drink.size = (String)drinkSizes.get(-1 + drinkSizes.size() - i);
            if(!drinks.contains(drink))
                drinks.add(drink);
        }

    }

    /**
     * Same formula as calculatePercentChange, but negative results are clamped to 0. userLevel of 1 labels
     * the score as points, anything else as ms. For example, 100 against 120 gives "0% (100
     * points)".
     */
    public String formatDrunkScore(int baseline, int userLevel)
    {
        int percent;
        if(baseline < 1)
        {
            percent = 0;
        } else
        {
            percent = (100 * (drunkScore - baseline)) / baseline;
            if(percent < 0)
                percent = 0;
        }
        if(userLevel == 1)
            return String.format("%d%% (%d points)", new Object[] {
                Integer.valueOf(percent), Integer.valueOf(drunkScore)
            });
        else
            return String.format("%d%% (%d ms)", new Object[] {
                Integer.valueOf(percent), Integer.valueOf(drunkScore)
            });
    }

    /**
     * The write order must mirror readFromParcel.
     */
    public void writeToParcel(Parcel parcel, int i)
    {
        parcel.writeString(quote);
        parcel.writeString(feeling);
        parcel.writeStringList(drinkNames);
        parcel.writeStringList(drinkSizes);
        parcel.writeInt(pubId);
        parcel.writeInt(drunkScore);
        parcel.writeLong(reminderTime);
        parcel.writeLong(checkinTime);
    }
}
