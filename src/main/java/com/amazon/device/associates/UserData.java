/*
 * Parcelable holder for a user id and a marketplace string. writeToParcel writes userId then
 * marketplace, and the private Parcel constructor reads them back in that same order; CREATOR is
 * set in the static block. toJson feeds toString, which pretty-prints with an indent of four.
 */
package com.amazon.device.associates;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class UserData implements Parcelable
{
    public static final Parcelable.Creator CREATOR;
    private final String marketplace;
    private final String userId;
    
    @Override
    public int describeContents()
    {
        return this.hashCode();
    }
    
    final JSONObject toJson()
    {
        final JSONObject json = new JSONObject();
        try
        {
            // org.json's put with a null value removes the key, so a null field is simply absent
            // from the JSON.
            json.put("userId", (this.userId != null) ? this.userId : null);
            json.put("marketplace", (this.marketplace != null) ? this.marketplace : null);
            return json;
        }
        catch (JSONException ex) {}
        // On a JSONException the object is returned with whatever keys were already put.
        return json;
    }
     
    @Override
    public String toString()
    {
        try
        {
            return toJson().toString(4);
        }
        catch (JSONException e)
        {
            return null;
        }
    }
    
    UserData(final String userId, final String marketplace)
    {
        this.userId = userId;
        this.marketplace = marketplace;
    }
    
    static
    {
        CREATOR = new UserDataCreator();
    }
    
    @Override
    public void writeToParcel(final Parcel dest, final int flags)
    {
        dest.writeString(this.userId);
        dest.writeString(this.marketplace);
    }
    
    /**
     * The byte argument is ignored; this only delegates to the private Parcel constructor.
     */
    UserData(final Parcel in, final byte b)
    {
        this(in);
    }
    
    private UserData(final Parcel in)
    {
        // The read order must mirror writeToParcel, or the two values come back swapped.
        this.userId = in.readString();
        this.marketplace = in.readString();
    }
}
