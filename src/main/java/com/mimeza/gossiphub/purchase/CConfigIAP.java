/*
 * Holds the product ID of the premium unlimited in-app purchase.
 */
package com.mimeza.gossiphub.purchase;

public class CConfigIAP {
    public static final String PREMIUM_UNLIMITED = "com.ixnorex.gossiphub.premium";
}
