/*
 * Single-action callback; ChangePasswordFrag gives one to its scroll-down touch listener so the
 * action closes the form.
 */
package com.mimeza.gossiphub.inface;

public interface IOnListenerTouch {

    public void onAction();
}
