/*
 * Holds one film's catalogue details in public fields, filled by a single constructor. Getters
 * cover only the text fields and id; the thumbnail, view count and source list are read straight
 * from the fields.
 */
package com.soltefen.hyattziva.model.phone;

import java.net.URI;
import java.util.ArrayList;

public class Movie {
    public Integer mId;
    public String  mTitle;
    public String  mRating;
    public String  mRelease;
    public String  mDescription;
    public String  mCasting;
    public URI      mThumb;
    public String  mDirector;
    public String  mGenres;
    public String  mViews;
    /**
     * Not set by the constructor, so it stays null until a caller assigns it directly.
     */
    public ArrayList<URI> mSource;


    /**
     * The argument order differs from the field order: thumb comes after genres and before views,
     * so callers must match this order rather than the field list.
     */
    public Movie(Integer Id, String title, String rating, String release, String description, String casting, String director, String genres, URI thumb,String views){
        this.mId            = Id;
        this.mTitle         = title;
        this.mRating        = rating;
        this.mRelease       = release;
        this.mDescription   = description;
        this.mCasting       = casting;
        this.mDirector      = director;
        this.mGenres        = genres;
        this.mThumb         = thumb;
        this.mViews         = views;
    }
    public Integer getmId() {
        return mId;
    }

    public String getmTitle() {
        return mTitle;
    }

    public String getmRating() {
        return mRating;
    }

    public String getmRelease() {
        return mRelease;
    }

    public String getmCasting() {
        return mCasting;
    }

    public String getmDirector() {
        return mDirector;
    }

    public String getmGenres() {
        return mGenres;
    }

    public String getmDescription() {
        return mDescription;
    }
}
