/*
 * Callbacks for a completed or failed purchase, a layout reload and a dismissal.
 */
package com.mimeza.gossiphub.inface;

public interface IPurchase {

    void OnBuyCompleted();

    void OnFail(String msg);

    void OnReloadLayout();

    void OnDismiss();

}
