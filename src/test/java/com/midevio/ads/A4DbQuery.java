/*
 * Counts the install_info rows for a package by querying A4DataBase directly, closing the cursor
 * afterwards, so tests can check the install records the SDK keeps.
 */
package com.midevio.ads;

import android.content.Context;
import android.database.Cursor;

import com.midevio.ads.db.A4DataBase;

/**
 * Reads the install records straight from the table.
 */
public class A4DbQuery {
    public static int count(Context context, String pkgname) {
        try (Cursor cursor = A4DataBase.getInstance(context).query("SELECT * FROM install_info WHERE pkgname = ?", new Object[]{pkgname})) {
            return cursor.getCount();
        }
    }
}
