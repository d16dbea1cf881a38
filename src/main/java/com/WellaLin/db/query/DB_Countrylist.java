package com.WellaLin.db.query;

/** The stored country list; only its type is named by the screens. */
public class DB_Countrylist {
}
