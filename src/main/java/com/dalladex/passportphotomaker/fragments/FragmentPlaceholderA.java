package com.dalladex.passportphotomaker.fragments;

public abstract class FragmentPlaceholderA {
}
