/*
 * Wraps the branches array of a GetAllBranches response. It is Parcelable: it writes the list with
 * writeTypedList and rebuilds it with createTypedArrayList using SMBranchForMap.CREATOR.
 */
package com.dorvivia.ecfood.Communications.ServerMappings.Answers;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class SMAllBranchesAnswer implements Parcelable
{
    @SerializedName("branches")
    public ArrayList<SMBranchForMap> branches;

    ///////////////////////////////////////////////////////////////////////////////////////////////// Constructor
    protected SMAllBranchesAnswer(Parcel in)
    {
        // This must read exactly what writeToParcel wrote. Each element is rebuilt by the
        // SMBranchForMap Parcel constructor.
        branches               = in.createTypedArrayList(SMBranchForMap.CREATOR);
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////// PARCELABLE IMPLEMENTATION

    @Override
    public int describeContents()
    {
        // Returns 0 because none of the fields holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i)
    {
        parcel.writeTypedList(branches);
    }

    /**
     * This is the Android hook that turns a Parcel back into an instance through the protected
     * constructor.
     */
    public static final Creator<SMAllBranchesAnswer> CREATOR = new Creator<SMAllBranchesAnswer>()
    {
        @Override
        public SMAllBranchesAnswer createFromParcel(Parcel in) {
            return new SMAllBranchesAnswer(in);
        }

        @Override
        public SMAllBranchesAnswer[] newArray(int size) {
            return new SMAllBranchesAnswer[size];
        }
    };
}
