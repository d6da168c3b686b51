/*
 * Subclasses convert a Cursor row into a T, and a T into ContentValues.
 */
package com.evvanor.platform.download;

import android.content.ContentValues;
import android.database.Cursor;

public abstract class DatabaseBuilder<T> {

    public abstract T build(Cursor c);

    public abstract ContentValues deconstruct(T t);
}
