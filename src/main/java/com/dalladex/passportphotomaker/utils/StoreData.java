package com.dalladex.passportphotomaker.utils;

/**
 * Holds the scale of the last edited photo.
 */
public class StoreData {

    public static float factor = 1f;
}
