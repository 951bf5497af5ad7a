/*
 * Contract for fragments that handle a back press and switch to a page chosen by index.
 */
package com.mimeza.gossiphub.inface;

public interface IFrag {


    void onBackPressFrag();

    void switchPage(int page);

}
