/*
 * Empty abstract class that declares no fields, methods or constructors.
 */
package com.dalladex.passportphotomaker.activities;

public abstract class ActivityPlaceholderA {
}
