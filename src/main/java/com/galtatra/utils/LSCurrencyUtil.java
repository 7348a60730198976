package com.galtatra.utils;

import java.util.Currency;
import java.util.Locale;

public class LSCurrencyUtil {

    /**
     * The symbol of an ISO 4217 currency code, such as "€" for "EUR".
     */
    public static String getCurrencySymbol(String currencyCode) {
        return Currency.getInstance(currencyCode).getSymbol(Locale.getDefault());
    }
}
